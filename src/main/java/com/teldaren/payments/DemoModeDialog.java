package com.teldaren.payments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.teldaren.android.R;

/**
 * Dialog fragment just to inform the user at first display that some demo credit card processing
 * is going to happen.
 */
public final class DemoModeDialog extends android.support.v4.app.DialogFragment {

    public static DemoModeDialog newInstance() {
        DemoModeDialog dialog = new DemoModeDialog();
        return dialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The neutral button has no listener, so pressing it only dismisses the dialog.
        // PaymentLibraryActivity shows this only when no account was given.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.payment_library_demo_mode)
                .setMessage(R.string.payment_library_automatic_demo_mode_message)
                .setNeutralButton(R.string.payment_library_ok, null)
                .create();
    }
}
