/*
 * A click handler for one position. If the owner dialog has a selected pen, it sets that pen's
 * size to the position, turns eraser on and refreshes the selection.
 */
package com.teldaren.forms.view;

import android.view.View;

final class ItemLockListener implements android.view.View.OnClickListener
{
  final PenOptionsDialog owner;
  final int position;

  ItemLockListener(PenOptionsDialog _owner, int _position)
  {
    owner = _owner;
    position = _position;
  }

  public final void onClick(View v)
  {
    if (owner.selectedPen != null)
    {
      owner.selectedPen.size = position;
      owner.selectedPen.eraser = true;
      owner.updateSelection();
    }
  }
  
}
