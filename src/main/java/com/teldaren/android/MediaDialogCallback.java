package com.teldaren.android;

/**
 * The activity hosting MediaDialogFragment must implement this; onAttach casts the activity to it.
 */
public interface MediaDialogCallback {
    /**
     * When the parent activity of a <code>MediaDialogFragment</code> implements
     * this interface it will be notified when done is pressed.
     */
    void onDone();
}
