package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Displays a simple dialog notifying the user that processing is occurring on a
 * background thread and they are not free to move about the app just yet.
 */
public final class WaitingDialogFragment extends DialogFragment {
    /**
     * Initializes a new instance of the <code>WaitingDialogFragment</code>
     * class.
     */
    public WaitingDialogFragment() {
        super();

        // Non-cancelable on both the fragment and its dialog, so the user cannot dismiss it; the
        // code that shows it has to dismiss it when the work ends.
        setCancelable(false);
    }

    /**
     * Factory method for creating a new WaitingDialogFragment.
     * 
     * @return The <code>WaitingDialogFragment</code> instance.
     */
    public static WaitingDialogFragment newInstance() {
        return new WaitingDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage(
                R.string.runningformlogic_waitingMessage).setCancelable(false)
                .create();
    }
}
