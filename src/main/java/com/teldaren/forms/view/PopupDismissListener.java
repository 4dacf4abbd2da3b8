package com.teldaren.forms.view;

import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
    final DatasourceRegionView owner;

    PopupDismissListener(DatasourceRegionView owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss() {
        // Runs access$000, then the access$100 step shared with dialog dismissal.
        DatasourceRegionView.access$000(owner);
        DatasourceRegionView.access$100(owner);
    }
}
