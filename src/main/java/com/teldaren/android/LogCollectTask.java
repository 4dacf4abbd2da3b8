/*
 * Gathers a diagnostic text report in the background for the log screen. The progress dialog is
 * shown before the work starts. The report begins with device, company and user details, followed
 * by the logcat dump and anything logcat wrote to stderr. The result is then put into the
 * activity's log view and the dialog is dismissed.
 */
package com.teldaren.android;

import android.os.AsyncTask;

import com.teldaren.app.common.AppException;
import com.teldaren.app.common.Company;
import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.Device;
import com.teldaren.app.common.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

// Background AsyncTask to create a string of the app logs
final class LogCollectTask extends AsyncTask {
    /*************************************************************************** Fields
     *************************************************************************/
    final LogActivity activity;

    /*************************************************************************** Methods
     *************************************************************************/

    LogCollectTask(LogActivity a){
        this.activity = a;
    }

    /**
     * Always returns a builder, never null. Failures are either dropped (missing account details)
     * or written into the text (an IO error).
     */
    private StringBuilder collectLogs(ArrayList<String>... params){
        final StringBuilder builder = new StringBuilder();

        final DataAccess da = DataAccess.getInstance(this.activity.getApplicationContext());
        // If data access throws, the lines added so far stay and the rest of the header, including
        // the two blank separator lines, is skipped. Log collection still runs.
        try {
            Device device = da.getDevice();
            if (device != null) {
                builder.append("DeviceKey: ").append(device.deviceKey).append("\n");
                builder.append("Serial: ").append(device.serial).append("\n");
            }
            Company s = da.getCompany();
            if (s != null) {
                builder.append("CompanyKey: ").append(s.companyId).append("\n");
                builder.append("Company Name: ").append(s.name).append("\n");
            }
            User u = da.getCurrentUser();
            if (u != null) {
                builder.append("UserKey: ").append(u.userKey).append("\n");
                builder.append("UserName: ").append(u.userName).append("\n");
            }

            builder.append("\n");
            builder.append("\n");
        } catch (AppException e) {
        }

        try {
            // retrieve the command
            final ArrayList<String> commandLine = new ArrayList<String>();
            commandLine.add("logcat");
            // With -d, logcat dumps the current buffer and exits, so the read loop below ends at
            // end of stream instead of waiting forever.
            commandLine.add("-d");

            // A null or empty array, or a null first element, means no extra arguments. Otherwise
            // every string in the first list is appended after -d.
            final ArrayList<String> extraParams = (params == null || params.length <= 0 ? null : params[0]);
            if (extraParams != null) {
                commandLine.addAll(extraParams);
            }

            // collect the logcat
            final Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[] {}));
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            // All of stdout is read before stderr, so any error output appears after the log lines
            // in the report.
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
                builder.append(System.getProperty("line.separator"));
            }
            // collect the stderr if any
            final BufferedReader bufferedErrReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            while ((line = bufferedErrReader.readLine()) != null) {
                builder.append(line);
                builder.append(System.getProperty("line.separator"));
            }

        } catch (final IOException e) {
            // On failure the exception text is appended to whatever was already collected, so the
            // user still sees a partial report and the cause.
            builder.append(e.toString()); // return error log to the user
        }

        return builder;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Only params[0] is used; the caller passes the extra logcat argument list as the single
        // execute argument.
        return this.collectLogs((ArrayList<String>) params[0]); // execute passes one argument list
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the UI thread after collection. The dialog is dismissed before the view is
        // filled.
        final StringBuilder builder = (StringBuilder) result;
        this.activity.dismissProgressDialog();
        if (builder != null) {
            this.activity.logView.setText(builder.toString());
        } else {
            this.activity.logView.setText(R.string.log_couldNotCollectLogs);
            this.activity.logView.setText("Could not collect logs");
        }
    }

    @Override
    protected final void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the dialog is up while the logs are
        // collected.
        this.activity.showProgressDialog(this.activity.getString(R.string.log_acquiringLogs));
    }
}
