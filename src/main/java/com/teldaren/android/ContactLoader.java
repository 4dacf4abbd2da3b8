/*
 * Loads one id's contacts on a background thread through DataAccess and returns a LoadResult
 * holding either the list or the thrown exception, so no exception leaves the loader.
 */
package com.teldaren.android;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.teldaren.app.common.DataAccess;

import java.util.UUID;

final class ContactLoader extends AsyncTaskLoader {

	private UUID contactId;
	
	public ContactLoader(Context context, UUID contactId) {
		super(context);
		
		this.contactId = contactId;
		// Marking content changed at construction makes the first onStartLoading see
		// takeContentChanged() as true and force a load.
		this.onContentChanged();
	}
	
	private final LoadResult loadContact() {
		LoadResult lr = new LoadResult();
		try {
			lr.items = DataAccess.getInstance(this.getContext()).getContactsForUser(contactId); // Gets the contacts for a given user
			
		} catch (Exception e) {
			lr.error = e;
		}
		
		return lr;
	}

	@Override
	public final Object loadInBackground() {
		return loadContact();
	}

	@Override
	protected final void onStartLoading() {
		if (this.takeContentChanged()) {
			this.forceLoad();
		}
		
	}

	@Override
	protected final void onStopLoading() {
		this.cancelLoad();
		
	}
}
