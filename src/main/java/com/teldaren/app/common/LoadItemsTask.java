package com.teldaren.app.common;

import android.os.AsyncTask;

import java.util.Collections;
import java.util.List;

/**
 * Loads the adapter's rows off the UI thread and swaps them in on the UI thread.
 */
final class LoadItemsTask extends AsyncTask {

private LoadItemsTask(ResourceListAdapter adapter) {
	this.adapter = adapter;
}

LoadItemsTask(ResourceListAdapter adapter, byte marker) {
	this(adapter);
}

final ResourceListAdapter adapter;

@Override
protected final Object doInBackground(Object[] params) {
	return loadItems((ProjectItem[])params);
}

@Override
protected final void onPostExecute(Object object) {
	if (object == null) {
		return;
	}
    List items = (List)object;
	// The list is replaced whole, not merged, before the adapter is told to redraw.
	adapter.items = items;
	adapter.notifyDataSetChanged();
}

private List loadItems(ProjectItem... items) {
	try {
		DataAccess da = DataAccess.getInstance(adapter.context);
		User user = da.getCurrentUser();
		
		// If user is not logged in then there is nothing to do.
		if (user == null) {
			return Collections.emptyList();
		}
		
		List resources;
		// With no argument or ALL_PROJECTS the user's drafts are loaded, otherwise only that
		// project's resources; adapter.orderBy is passed as the sort order in both cases.
		if (items.length == 0 || items[0] == ProjectItem.ALL_PROJECTS) {
			resources = da.getUserDrafts(user.userKey, adapter.orderBy);
		} else {
			resources = da.getDraftsByUserAndProject(user.userKey, items[0].getId(), adapter.orderBy);
		}
		return resources;
	} catch (AppException ex) {
		// Null is returned, so onPostExecute leaves the list alone and the adapter keeps
		// its old items.
		return null;
	}
}

}
