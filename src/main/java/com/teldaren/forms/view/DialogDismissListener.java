package com.teldaren.forms.view;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    final DatasourceRegionView owner;

    DialogDismissListener(DatasourceRegionView owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Same ending as the popup dismissal: the dialog is cleared instead of the popup, then the
        // shared step runs last.
        owner.clearDialog();
        owner.onEditorClosed();
    }
}
