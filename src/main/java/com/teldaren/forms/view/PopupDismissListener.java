package com.teldaren.forms.view;

import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
    final DatasourceRegionView owner;

    PopupDismissListener(DatasourceRegionView owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss() {
        // Clears the popup, then runs the step shared with dialog dismissal.
        owner.clearPopup();
        owner.onEditorClosed();
    }
}
