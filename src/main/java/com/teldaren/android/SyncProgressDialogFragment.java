/*
 * A non-cancelable horizontal progress dialog that stays indeterminate while showing a
 * synchronizing message.
 */
package com.teldaren.android;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

public final class SyncProgressDialogFragment extends DialogFragment {
    public SyncProgressDialogFragment() {
        setCancelable(false);
        // Retaining the instance keeps the same fragment when the activity is recreated, so the
        // dialog survives a configuration change.
        setRetainInstance(true);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final ProgressDialog progress = new ProgressDialog(getActivity());
        // Style 1 is the horizontal bar, shown here without a max or progress value.
        progress.setProgressStyle(1);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.setMessage(
                getResources().getString(R.string.editdraft_synchronizing));
        return progress;
    }

    public static SyncProgressDialogFragment newInstance() {
        return new SyncProgressDialogFragment();
    }
}
