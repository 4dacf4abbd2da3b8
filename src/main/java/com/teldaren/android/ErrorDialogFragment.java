/*
 * Builds an error alert whose text is carried in the fragment's arguments, so the message is
 * rebuilt from the arguments each time the dialog is created.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * DialogFragment that displays an error message passed in its arguments.
 */
public final class ErrorDialogFragment extends DialogFragment {
    public static ErrorDialogFragment newInstance(String errorMessage){
        final ErrorDialogFragment instance = new ErrorDialogFragment();

        // Construct arguments bundle.
        final Bundle args = new Bundle();
        // The message goes into the arguments bundle rather than a field, because Android keeps
        // arguments when it recreates a fragment.
        args.putString("ARG_ERROR_MESSAGE", errorMessage);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads back the same key that newInstance wrote.
        final String errorMessage = this.getArguments().getString("ARG_ERROR_MESSAGE");
        return new AlertDialog.Builder(this.getActivity()).setMessage(errorMessage).create();
    }
}
