/*
 * Click handler that closes the pen options dialog it was built with.
 */
package com.teldaren.forms.view;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
  final PenOptionsDialog dialog;

  DismissClickListener(PenOptionsDialog penOptionsDialog) {
    dialog = penOptionsDialog;
  }

  @Override
  public final void onClick(View v) {
    dialog.dismiss();
  }
}
