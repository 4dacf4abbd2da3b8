package com.teldaren.android;

import android.content.DialogInterface;

/**
 * Click handler for a dialog button that does nothing beyond the dialog's own dismissal.
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    NoOpClickListener(MainActivity a){
        this.activity = a;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
