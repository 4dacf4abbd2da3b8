/*
 * Shows a failed payment's error message in an alert dialog whose one neutral OK button only
 * closes it.
 */
package com.teldaren.payments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.teldaren.android.R;

/**
 * DialogFragment that displays the error message of a failed payment.
 */
public final class ErrorDialogFragment extends DialogFragment {
    private static final String ARG_ERROR_MESSAGE = "ARG_ERROR_MESSAGE";

    public static ErrorDialogFragment newInstance(PaymentResult result) {
        ErrorDialogFragment frag = new ErrorDialogFragment();
        Bundle args = new Bundle();
        // The message goes into the arguments bundle, so onCreateDialog reads it from there even
        // after the fragment is recreated.
        args.putString(ARG_ERROR_MESSAGE, result.getErrorMessage());
        frag.setArguments(args);
        return frag;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(ARG_ERROR_MESSAGE))
                .setNeutralButton(R.string.payment_library_ok, null)
                .create();
    }
}
