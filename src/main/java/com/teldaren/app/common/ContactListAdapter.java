/*
 * Base list adapter for contacts whose rows come from a background search: reload starts a
 * ContactLoadTask, which calls loadItems on a worker thread and then swaps the items list and
 * refreshes the view. Search text, sort field and project filter are held here between reloads, so
 * the setters take effect only on the next reload. Subclasses supply the row views.
 */
package com.teldaren.app.common;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.List;

public abstract class ContactListAdapter extends BaseAdapter
{
	private String sortField = "FriendlyName";
	private String searchFilter = null;
	/**
	 * Written by ContactLoadTask after each load: true when any loaded contact has an attachment.
	 */
	boolean detailsPresent = false;
	
	private Context context;
	List items;
	private ProjectItem projectFilter;
	
	protected ContactListAdapter(Context context)
	{
		this.context = context;
		// Starts empty so getCount returns 0 before the first load finishes.
		this.items = Collections.emptyList();
		this.projectFilter = ProjectItem.ALL_PROJECTS;
	}
	
	public final ResourceEntry getContact(int position)
	{
		return (ResourceEntry)items.get(position);
	}
	
	protected List loadItems(ProjectItem... filters)
	{
		try
		{
			DataAccess database = DataAccess.getInstance(this.context);
			
			// With no current user the search is skipped and an empty list is returned.
			if (database.getCurrentUser() == null)
				return Collections.emptyList();
			
			// Only the first filter is used; no filter or ALL_PROJECTS passes a null project id.
			if (filters.length == 0 || filters[0] == ProjectItem.ALL_PROJECTS)
			{
				return database.searchPreFills(
					this.searchFilter, 
					null,
					this.sortField
				);
			}
			else
			{
				return database.searchPreFills(
					this.searchFilter,
					filters[0].getId(),
					this.sortField
				);
			}
		}
		catch (AppException ex)
		{
			// Wrapped as unchecked because this runs inside doInBackground, which cannot throw
			// checked exceptions.
			throw new RuntimeException(ex);
		}
	}
	
	@SuppressWarnings("unchecked")
	public final void reload()
	{
		// projectFilter is captured now, but searchFilter and sortField are read later on the
		// background thread.
		new ContactLoadTask(this).execute(new ProjectItem[]{this.projectFilter});
	}
	
	public final void setProjectFilter(ProjectItem filter)
	{
		this.projectFilter = filter;
	}
	
	public final void setSortField(String field)
	{
		this.sortField = field;
	}
	
	public final String getSortField()
	{
		return this.sortField;
	}
	
	public final void setSearchFilter(String filter)
	{
		this.searchFilter = filter;
	}
	
	public final String getSearchFilter()
	{
		return this.searchFilter;
	}
	
	public final boolean hasDetails()
	{
		return this.detailsPresent;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.getContact(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row position doubles as the id, so ids are not stable across reloads.
		return position;
	}
}
