/*
 * Shared receiver that activities register while resumed. Through the local broadcast manager it
 * hears that a form failed packaging, then asks the user whether to edit the draft. register
 * stores the session and subscribes to that single action, and unregister must be paired with it,
 * which the activities do in onPause.
 */
package com.teldaren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.teldaren.app.common.UserSession;

public class CommonLocalBroadcastReceiver extends BroadcastReceiver
{
    Activity activity;
    UserSession contactSelection;
    
    public CommonLocalBroadcastReceiver(Activity activity)
    {
        this.activity = activity;
    }
    
    public final void unregister()
    {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
    }
    
    public final void register(UserSession contactSelection)
    {
        this.contactSelection = contactSelection;
        
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.teldaren.android.intent.action.ACTION_FORM_PACKAGING_FAILED");
        LocalBroadcastManager.getInstance(activity).registerReceiver(this, iFilter);
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if ("com.teldaren.android.intent.action.ACTION_FORM_PACKAGING_FAILED".equals(intent.getAction()))
        {
            final String subject = intent.getStringExtra("com.teldaren.app.common.SendFormTask.KEY_DRAFT_SUBJECT");
            // The draft subject taken from the broadcast extra is substituted into the localized
            // failure message.
            String message = String.format(activity.getResources().getString(R.string.common_formSendingFailed), subject);

            // Yes hands this receiver and the original intent to the edit listener; No passes a
            // null listener, so it only dismisses the dialog.
            new AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.dialog_yes, new EditDraftClickListener(this, intent))
            .setNegativeButton(R.string.dialog_no, null)
            .show();
        }
    }
}
