/*
 * Shows a non-cancelable loading dialog while the about data loads, then handles the ResponseData
 * result on the AboutActivity. With no error, five preference summaries are filled from the
 * result; with an error, only an alert is shown.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.teldaren.app.common.DelayedDialogListener;

final class AboutInfoLoadTask extends DelayedDialogListener {
    private AboutInfoLoadTask(final AboutActivity activity) {
        this.activity = activity;
    }

    AboutInfoLoadTask(final AboutActivity activity, byte unused) {
        this(activity);
    }

    /**
     * Each key must name a preference on the activity, because the result of findPreference is
     * used without a check.
     */
    private void setPreferenceSummary(final String preferenceKey, final String summary) {
        activity
                .findPreference(preferenceKey).setSummary(summary);
    }

    @Override
    protected final Dialog createDialog() {
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setCancelable(false);
        progress.setMessage(
                activity.getResources().getString(R.string.main_msgLoading));
        return progress;
    }

    @Override
    public final void handleResult(final Object result) {
        // Any result that is not a ResponseData fails here with a ClassCastException.
        final ResponseData response = ((ResponseData)result);
        if (response.error == null) {
            // The mapping follows the code, not the field names: version from status, device from
            // message, company name from key, company id from serial and username from name.
            setPreferenceSummary("about_software_version",
                    response.status);
            setPreferenceSummary("about_device",
                    response.message);
            setPreferenceSummary("about_companyName",
                    response.key);
            setPreferenceSummary("about_companyId",
                    response.serial);
            setPreferenceSummary("about_username",
                    response.name);
        }
        else {
            // The exception message is placed into the common_errorFmt template, and no summary is
            // changed.
            new AlertDialog.Builder(activity)
                    .setMessage(
                            String.format(activity.getString(R.string.common_errorFmt),
                                    response.error.getMessage())).show();
        }

    }

    final AboutActivity activity;
}
