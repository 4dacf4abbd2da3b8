/*
 * Runs service requests on the handler's looper, where each message carries the Intent in obj and
 * the start id in arg1. The action extra selects between queueing every pending download from the
 * database and queueing one requested resource with its priority and result receiver. Once the
 * switch finishes, the start id is handed back to the service through onRequestHandled.
 */
package com.teldaren.app.common;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.List;
import java.util.UUID;

final class DownloadHandler extends Handler {

	public DownloadHandler(DownloadService service, Looper looper) {
		super(looper);
		this.service = service;
	}
	
	final DownloadService service;
	
	@Override
	public final void handleMessage(Message value) {
		Intent intent = (Intent)value.obj;
		int startId = ((Number)value.arg1).intValue();
		Log.d("DownloadService", String.format("handleMessage %d", ((Number)startId).intValue()));
		
		String str = intent.getStringExtra("INTENT_KEY_ACTION");  
		switch (str) {
		case "ACTION_DOWNLOAD_WAITING_RESOURCES":  {
			List<ResourceStore> pendingFiles = service.database.getPendingDownloads();
			for (ResourceStore record : pendingFiles) {
				// FormDraft records are queued at priority 1 and all others at 5, with no result
				// receiver attached.
				int priority = 5; 
				if ("FormDraft".equals(record.cargoType)) {
					priority = 1;
				}
				service.downloadResource(record.resourceKey, priority, null);
			}
			break;
		}
		case "ACTION_DOWNLOAD_RESOURCE":  {			
			UUID resourceKey = UUID.fromString(intent.getStringExtra("INTENT_KEY_RESOURCE_KEY"));
			// The priority falls back to 5 when the intent carries no priority extra.
			int priority = intent.getIntExtra("INTENT_KEY_PRIORITY", 5);
			ResultReceiver resultReceiver = intent.getParcelableExtra("INTENT_KEY_RESULT_RECEIVER");		
			service.downloadResource(resourceKey, priority, resultReceiver);	
			break;
		}
		}
		service.onRequestHandled(startId);
	}
}
