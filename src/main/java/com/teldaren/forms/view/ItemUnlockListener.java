/*
 * A click handler for one position. If the owner dialog has a selected pen, it sets that pen's
 * size to the position, turns eraser off and refreshes the selection.
 */
package com.teldaren.forms.view;

import android.view.View;

final class ItemUnlockListener implements View.OnClickListener
{
  final PenOptionsDialog owner;
  final int position;

  ItemUnlockListener(PenOptionsDialog owner, int _position)
  {
    this.owner = owner;
    position = _position;
  }

  public final void onClick(View v)
  {
    if (owner.selectedPen != null)
    {
      owner.selectedPen.size = position;
      owner.selectedPen.eraser = false;
      owner.updateSelection();
    }
  }

}
