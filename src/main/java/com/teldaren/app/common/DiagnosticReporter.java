/*
 * Sends a diagnostic report in the background. It builds an upload URL from the configured sync
 * service URI and adds platform, package, device, company and user details as query parameters. It
 * writes the throwable's cause chain to a temp file, packs that folder into a version 3 envelope
 * zip, and posts the zip with OkHttp. Every failure is logged rather than thrown, so the caller
 * never sees an error, and the task always returns null.
 */
package com.teldaren.app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.teldaren.android.R;

import java.io.File;
import java.io.PrintWriter;

final class DiagnosticReporter extends AsyncTask<ErrorReport, Void, Void> {

    private Context context;


    public DiagnosticReporter(Context context) {

        this.context = context;
    }

    @Override
    protected final Void doInBackground(ErrorReport... params) {

        return sendReport(params);
    }

    /**
     * Only params[0] is read, and extra reports are ignored. An empty array throws inside the
     * outer try, so it is only logged.
     */
    private Void sendReport(ErrorReport... params) {

        try {
            ErrorReport errorReport = params[0];

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
            Uri.Builder uriBuilder = Uri.parse(sharedPref.getString("sync_service_uri", this.context.getString(R.string.libf2butilities_dataservice_defaultUri))).buildUpon().appendPath("senddiagnostic.ashx");
            uriBuilder.appendQueryParameter("Platform", "Android");
            uriBuilder.appendQueryParameter("Patch", "6508");

            // This sits in its own try, so a failed package lookup drops only the package and
            // version parameters and the report is still sent.
            try {
                String packageName = this.context.getPackageName();
                PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(packageName, 0);
                uriBuilder.appendQueryParameter("PackageName", packageName);
                uriBuilder.appendQueryParameter("VersionCode", String.valueOf(pInfo.versionCode));
                uriBuilder.appendQueryParameter("VersionName", pInfo.versionName);

            } catch (Exception ex) {
                Log.e("DiagnosticReporter", "Exception retrieving package information", ex);
            }

            // One try covers device, company and user, so an exception from getDevice also skips
            // the company and user parameters. A null record skips only its own pair.
            try {
                DataAccess dataAccess = DataAccess.getInstance(this.context);

                Device localSettings = dataAccess.getDevice();
                if (localSettings != null) {
                    uriBuilder.appendQueryParameter("DeviceKey", localSettings.deviceKey.toString());
                    uriBuilder.appendQueryParameter("DeviceSerial", localSettings.serial);
                }

                Company company = dataAccess.getCompany();
                if (company != null) {
                    uriBuilder.appendQueryParameter("CompanyId", String.valueOf(company.companyId));
                    uriBuilder.appendQueryParameter("CompanyName", company.name);
                }

                User user = dataAccess.getCurrentUser();
                if (user != null) {
                    uriBuilder.appendQueryParameter("UserKey", user.userKey.toString());
                    uriBuilder.appendQueryParameter("UserName", user.userName);
                }

            } catch (Exception ex) {
                Log.e("DiagnosticReporter", "Exception retrieving application information", ex);
            }

            File tempDirectory = FileUtils.getTempDir(this.context);
            File diagnosticFolder = new File(tempDirectory, "diagnostic");
            diagnosticFolder.mkdir();

            File exceptionData = new File(diagnosticFolder, "exception.txt");
            // Without a throwable, no exception.txt is written and no Info parameter is added, but
            // the envelope is still built and posted.
            if (errorReport.throwable != null) {
                PrintWriter exceptionWriter = new PrintWriter(exceptionData);
                printCauseChain(errorReport.throwable, exceptionWriter);
                exceptionWriter.close();

                uriBuilder.appendQueryParameter("Info", errorReport.throwable.toString());
            }

            File diagnosticZip = new File(tempDirectory, "diagnostic.zip");
            ResourceDetails metadata = new ResourceDetails();
            Envelope envelope = new Envelope(tempDirectory);
            // This must be set before the v3 save calls, which throw unless version is 3.0.0. A
            // new Envelope defaults to 4.0.0.
            envelope.version = "3.0.0";
            envelope.saveV3Metadata(metadata);
            // Passing false selects the unencrypted branch. close then adds Postmark and Signature
            // to metadata.xml and zips everything into diagnosticZip.
            envelope.saveV3Cargo(diagnosticFolder, false);
            envelope.close(diagnosticZip);

            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(uriBuilder.build().toString())
                    .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/binary"), diagnosticZip))
                    .build();
            HttpClientFactory.getClient().newCall(request).execute();

            // Cleanup runs only after execute returns, and an earlier exception skips it. The
            // folder is deleted last because File.delete removes only empty directories.
            diagnosticZip.delete();
            exceptionData.delete();
            diagnosticFolder.delete();

        } catch (Exception ex) {
            Log.e("DiagnosticReporter", "Exception trying to send diagnostic", ex);
        }

        return null;
    }


    /**
     * Writes each throwable's stack trace, then a Caused By separator before the next cause, and
     * stops when getCause is null. For A caused by B, the file holds A's trace, the separator,
     * then B's trace.
     */
    private static void printCauseChain(Throwable t, PrintWriter p) {

        for (; ; ) {
            t.printStackTrace(p);
            Throwable cause = t.getCause();
            if (cause == null) {
                return;
            }
            t = cause;
            p.write("\n\nCaused By\n\n");
        }
    }
}
