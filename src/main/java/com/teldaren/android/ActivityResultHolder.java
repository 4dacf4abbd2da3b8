/*
 * Holds a result code together with the EditDraftActivity it belongs to.
 */
package com.teldaren.android;

public final class ActivityResultHolder {
    public ActivityResultHolder(EditDraftActivity activity) {
        this.activity = activity;
    }

    final EditDraftActivity activity;
    public int resultCode;
}
