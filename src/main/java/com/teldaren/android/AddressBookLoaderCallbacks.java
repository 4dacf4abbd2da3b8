package com.teldaren.android;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

final class AddressBookLoaderCallbacks implements LoaderManager.LoaderCallbacks<LoadResult> {
	
	final AddressBookActivity activity;
	
	AddressBookLoaderCallbacks(AddressBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public final Loader<LoadResult> onCreateLoader(int id, Bundle args) {
		// Loads contacts for the session's account. The id and args are not used.
		return new ContactLoader(activity, activity.contactSelection.getUserKey());
	}

	@Override
	public final void onLoadFinished(Loader<LoadResult> loader,	LoadResult result) {
		// On error the existing contacts and adapter are left unchanged.
		if (result.error != null) {
			// display the load error
			new AlertDialog.Builder(activity)
				.setMessage(String.format(activity.getString(R.string.common_errorFmt),
						result.error.getMessage())).show();
			return;
		}
		
		// save off the contacts
		activity.contacts = result.items;
		
		// create the list adapter, which will cause the UI to render 
		activity.setListAdapter(new AddressBookAdapter(activity));
	}

	@Override
	public final void onLoaderReset(Loader<LoadResult> loader) {
		// no op
	}
}
