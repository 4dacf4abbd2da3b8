package com.teldaren.forms.view;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    final DatasourceRegionView owner;

    DialogDismissListener(DatasourceRegionView owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Same ending as the popup dismissal: access$200 instead of access$000, then access$100
        // last.
        DatasourceRegionView.access$200(owner);
        DatasourceRegionView.access$100(owner);
    }
}
