/*
 * Loads the current user's form drafts on a background thread and hands them to a FormListAdapter.
 * doInBackground passes the project filter to queryDrafts, which reads the resource view
 * left-joined with Upload into FormEntry objects. onPostExecute then runs on the main thread,
 * replaces the adapter's items and notifies it. With no logged-in user the result is an empty
 * list.
 */
package com.teldaren.app.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

final class DraftLoadTask extends AsyncTask {

	final FormListAdapter adapter;

	DraftLoadTask(final FormListAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Only filters[0] is consulted. An empty array or ALL_PROJECTS lists every draft, while any
	 * other project lists its own drafts plus those with no ProjectKey.
	 */
	private List queryDrafts(final ProjectItem... filters) {

		List entries;

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {

			// Only show drafts if a user is logged in
			if (DataAccess.getInstance(adapter.context).getCurrentUser() == null) {
				entries = Collections.emptyList();
			} else {
				entries = new ArrayList();

				DatabaseHelper helper = new DatabaseHelper(adapter.context);
				db = helper.getReadableDatabase();
				String selection = "CargoType=?";
				String[] selectionArgs;
				if (filters.length == 0 || filters[0] == ProjectItem.ALL_PROJECTS) {
					selectionArgs = new String[] {"FormDraft" };
				} else {
					selectionArgs = new String[] {"FormDraft", filters[0].getId().toString() };
					selection += " AND (ProjectKey=? OR ProjectKey IS NULL)";
				}
				cursor = db.query("vw_CurrentAvailableResource left join Upload on Upload.ResourceKey = vw_CurrentAvailableResource.ResourceKey", null, selection, selectionArgs, null, null, adapter.sortColumn);
				while (cursor.moveToNext()) {
					FormEntry entry = new FormEntry();
					entry.resource = Resource.fromCursor(cursor);

					// With a null projection the view's columns come first, so the Upload columns
					// start right after the Resource columns; with 10 Resource columns,
					// Upload.ResourceKey is at 10 and lastError at 17.
					int index = Resource.COLUMNS.length;

					// Determine if we have upload data to read
					if (!cursor.isNull(index)) {
						entry.upload = new Upload();
						entry.upload.resourceKey = UUID.fromString(cursor.getString(index + 0));
						entry.upload.addedTime = new Date(cursor.getLong(index + 1));
						entry.upload.status = cursor.getString(index + 2);
						entry.upload.totalSize = cursor.getInt(index + 3);
						entry.upload.errorCount = cursor.getInt(index + 4);
						entry.upload.startedTime = cursor.isNull(index + 5) ? null : new Date(cursor.getLong(index + 5));
						entry.upload.bytesTransferred = cursor.isNull(index + 6) ? null : Integer.valueOf(cursor.getInt(index + 6));
						entry.upload.lastError = cursor.isNull(index + 7) ? null : cursor.getString(index + 7);
					}
					entries.add(entry);
				}
			}
		} catch (AppException e) {
			throw new RuntimeException(e);
		} finally {
			// The cursor and database are closed even when the query throws.
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return entries;
	}

	@Override
	protected Object doInBackground(final Object[] params) {
		return queryDrafts((ProjectItem[])params);
	}

	@Override
	protected void onPostExecute(final Object result) {
		adapter.items = (List)result;
		adapter.notifyDataSetChanged();
	}
}
