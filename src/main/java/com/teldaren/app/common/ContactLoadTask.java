/*
 * Background loader for a ContactListAdapter: it queries on a worker thread, then on the main
 * thread replaces the adapter's items, recomputes whether any contact has an attachment and
 * notifies the list.
 */
package com.teldaren.app.common;

import android.os.AsyncTask;

import java.util.List;

final class ContactLoadTask extends AsyncTask
{
	final ContactListAdapter adapter;
	
	ContactLoadTask(ContactListAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	@Override
	protected final Object doInBackground(Object[] params)
	{
		ProjectItem[] filters = (ProjectItem[])params;
		return ((ContactListAdapter)adapter).loadItems(filters);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected final void onPostExecute(Object result)
	{
		List contacts = (List)result;
		
		((ContactListAdapter)adapter).items = contacts;
		adapter.detailsPresent = false;
		
		for (ResourceEntry contact : (List<ResourceEntry>)contacts)
		{
			if (contact.attachment != null)
			{
				adapter.detailsPresent = true;
				break;
			}
		}
		
		adapter.notifyDataSetChanged();
	}
}
