/*
 * Runs draft synchronization on an IntentService worker thread, started through two static helpers
 * that hold a wake lock until the work ends. A general sync walks three lists from DataAccess in
 * turn: it downloads template drafts whose form resource is available, downloads content for
 * drafts needing sync, and deletes deleted drafts. Each draft is handled in its own try. A
 * specific sync syncs one draft and passes the controller's result back to an optional
 * ResultReceiver.
 */
package com.teldaren.app.common;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public class SynchronizeDraftService extends IntentService
{
	/*****************************************************************************************************
	 *************************************** STATIC FUNCTIONS ********************************************
	 ****************************************************************************************************/
	
	private static final String INTENT_KEY_ACTION = "INTENT_KEY_ACTION";
	private static final String INTENT_KEY_DRAFT_KEY = "INTENT_KEY_DRAFT_KEY";
	private static final String INTENT_KEY_RESULT_RECEIVER = "INTENT_KEY_RESULT_RECEIVER";
	public static final String RESULT_KEY_SYNC_RESULT = "RESULT_KEY_SYNC_RESULT";
	
	private static final String ACTION_GENERAL_SYNC = "ACTION_GENERAL_SYNC";
	private static final String ACTION_SPECIFIC_SYNC = "ACTION_SPECIFIC_SYNC";
	
	public static void startGeneralSync(Context ctx)
	{
		Intent intent = new Intent(ctx, SynchronizeDraftService.class);
		intent.putExtra(INTENT_KEY_ACTION, ACTION_GENERAL_SYNC);
		// The cast picks the Parcelable overload of putExtra; with a null receiver, a general sync
		// sends nothing back.
		intent.putExtra(INTENT_KEY_RESULT_RECEIVER, (Parcelable)null);
		// startWakefulService takes a wake lock that stays held until onHandleIntent calls
		// completeWakefulIntent.
		WakefulBroadcastReceiver.startWakefulService(ctx, intent);
	}
	
	public static void startSpecificSync(Context ctx, UUID draftKey, ResultReceiver receiver)
	{
		Intent intent = new Intent(ctx, SynchronizeDraftService.class);
		intent.putExtra(INTENT_KEY_ACTION, ACTION_SPECIFIC_SYNC);
		intent.putExtra(INTENT_KEY_DRAFT_KEY, draftKey);
		intent.putExtra(INTENT_KEY_RESULT_RECEIVER, receiver);
		WakefulBroadcastReceiver.startWakefulService(ctx, intent);
	}
	
	private static void sendResult(ResultReceiver receiver, SynchronizeDraftController$SyncResult result)
	{
		if (receiver != null) {
			Bundle b = new Bundle();
			b.putParcelable(RESULT_KEY_SYNC_RESULT, result);
			// The controller's status doubles as the result code, and the full result travels in
			// the bundle under RESULT_KEY_SYNC_RESULT; with no receiver the result is dropped.
			receiver.send(result.status, b);
		}
	}
	
	/*****************************************************************************************************
	 *************************************** INTENT SERVICE **********************************************
	 ****************************************************************************************************/
	
	public SynchronizeDraftService()
	{
		// The name labels the worker thread.
		super(SynchronizeDraftService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		ResultReceiver receiver = intent.getParcelableExtra(INTENT_KEY_RESULT_RECEIVER);
	
		try {
			final String action = intent.getStringExtra(INTENT_KEY_ACTION);
			
			// A missing action makes action null, and switching on a null String throws
			// NullPointerException, which the outer catch reports as a failure. An unknown action
			// matches no case and does nothing.
			switch (action) {
			case ACTION_GENERAL_SYNC:
			{
				DataAccess da = DataAccess.getInstance(this);
				List<Draft> unavailableDrafts = da.getUnavailableDrafts();
				for (Draft d : unavailableDrafts) {
					try {
						//Only handle drafts whose form template resource is available
						ResourceStore r = da.getResourceStoreById(d.formTemplateResourceKey);
						// Putting the constant first in equals tolerates a null status; a null r
						// throws, and that is caught for this draft alone.
						if ("Available".equals(r.status)) {
							SynchronizeDraftController ctl = new SynchronizeDraftController(SynchronizeDraftService.this);
							ctl.downloadTemplateDraft(d.draftKey);
						}
					} catch (Exception e) {
						Log.e("AppLog", "Unhandled exception", e);
						new ErrorReporter(this).report(e);
					}
				}
				
				List<Draft> drafts = da.getDraftsNeedingSync();
				for (Draft d : drafts) {
					try {
						SynchronizeDraftController ctl = new SynchronizeDraftController(SynchronizeDraftService.this);
						ctl.downloadDraftContent(d.draftKey);
					} catch (Exception e) {
						Log.e("AppLog", "Unhandled exception", e);
						new ErrorReporter(this).report(e);
					}
				}
				
				List<Draft> deletedDrafts = da.getDeletedDrafts();
				for (Draft d : deletedDrafts) {
					try {
						SynchronizeDraftController ctl = new SynchronizeDraftController(SynchronizeDraftService.this);
						ctl.deleteDraft(d.draftKey);
					} catch (Exception e) {
						Log.e("AppLog", "Unhandled exception", e);
						new ErrorReporter(this).report(e);
					}
				}
			}
				break;
				
			case ACTION_SPECIFIC_SYNC:
			{
				UUID draftKey = (UUID)intent.getSerializableExtra(INTENT_KEY_DRAFT_KEY);
				SynchronizeDraftController ctl = new SynchronizeDraftController(this);
				SynchronizeDraftController$SyncResult result = ctl.sync(draftKey);
				sendResult(receiver, result);
			}
				break;
			}
		} catch (Exception e) {
			Log.e("AppLog", "Unhandled exception", e);
			new ErrorReporter(this).report(e);

			//Report the failure
			SynchronizeDraftController$SyncResult result = new SynchronizeDraftController$SyncResult(2);
			result.message = e.toString();
			sendResult(receiver, result);
		}
		
		// Reached after both success and caught exceptions, releasing the wake lock taken by
		// startWakefulService; an Error thrown above would bypass this line.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}
}
