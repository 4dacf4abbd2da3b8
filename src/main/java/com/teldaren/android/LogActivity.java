/*
 * Shows collected log output in a text view and lets the user email it. Each onResume builds an
 * argument list from optional format, buffer and extra values, then starts a new LogCollectTask
 * with it. The task is kept so that cancelLogTask can stop it while it runs. The progress dialog
 * helpers show and dismiss a single dialog whose cancel goes to LogCancelListener. The send menu
 * item puts the view's current text into a mailto intent.
 */
package com.teldaren.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.ArrayList;

public class LogActivity extends Activity {

    TextView logView;

    private String format;
    private String buffer;
    private String[] extraArgs;

    ProgressDialog progressDialog;
    LogCollectTask logTask;

    /**
     * Cancels only a task in RUNNING state; a pending or finished task stays referenced.
     */
    void cancelLogTask() {
        if (this.logTask != null && this.logTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.logTask.cancel(true);
            this.logTask = null;
        }
    }

    void showProgressDialog(String message) {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setMessage(message);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setOnCancelListener(new LogCancelListener(this));
        this.progressDialog.show();
    }

    void dismissProgressDialog() {
        // Calls with no dialog showing do nothing, and the field is cleared so a repeat call is
        // harmless.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.log);

        this.logView = (TextView) this.findViewById(R.id.log_logview);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.log, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than send fall through to the default handling.
        if (item.getItemId() != R.id.log_menuSend)
            return super.onOptionsItemSelected(item);

        // ACTION_SENDTO with a mailto URI narrows the handlers to email clients. Recipient and
        // subject come from resources, and the body is whatever the view shows at that moment.
        final Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", this.getString(R.string.log_messageRecipient), null));
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.log_messageSubject));
        mailIntent.putExtra(Intent.EXTRA_TEXT, this.logView.getText());
        this.startActivity(mailIntent);

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With format f and buffer b set, the list is ["-v", f, "-b", b] followed by extraArgs in
        // order; when all three are null, the list is empty.
        final ArrayList commandList = new ArrayList();

        if (format != null) {
            commandList.add("-v");
            commandList.add(format);
        }

        if (buffer != null) {
            commandList.add("-b");
            commandList.add(buffer);
        }

        if (extraArgs != null) {
            for (String arg : extraArgs) {
                commandList.add(arg);
            }
        }

        // A new task starts on every resume, receiving the whole list as its single execute
        // argument.
        this.logTask = (LogCollectTask) new LogCollectTask(this).execute(commandList);
    }

}
