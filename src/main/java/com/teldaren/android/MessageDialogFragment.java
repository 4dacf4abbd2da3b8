package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Displays a simple dialog with a message.
 */
public final class MessageDialogFragment extends DialogFragment {
    /**
     * Factory method for creating a new MessageDialogFragment.
     * 
     * @param message
     *            The message to show in the dialog.
     * @return The MessageDialogFragment instance.
     */
    public static MessageDialogFragment newInstance(String message) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        
        Bundle bundle = new Bundle();
        // Stored as an argument so the message survives recreation. The key must match the one
        // read in onCreateDialog.
        bundle.putString("ARG_MESSAGE", message);
        
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Unlike the waiting dialog, this one stays cancelable.
        String title = getArguments().getString("ARG_MESSAGE");
        return new AlertDialog.Builder(getActivity())
                .setMessage(title).create();
    }
}
