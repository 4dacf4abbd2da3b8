/*
 * Click handler for one color swatch that writes its stored color into the dialog's selected pen
 * and then refreshes which swatches look selected. It does nothing while no pen is selected.
 */
package com.teldaren.forms.view;

import android.view.View;

final class ColorClickListener implements View.OnClickListener {
  final PenOptionsDialog dialog;
  final int color;
  
  ColorClickListener(PenOptionsDialog penOptionsDialog, int color) {
    dialog = penOptionsDialog;
    this.color = color;
  }

  @Override
  public final void onClick(View v) {
    if (dialog.getSelectedPen() != null) {
      dialog.getSelectedPen().color = color;
      dialog.updateSelection();
    }
  }
}
