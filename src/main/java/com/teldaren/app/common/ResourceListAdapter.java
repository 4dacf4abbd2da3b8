/*
 * Base list adapter for Draft rows, which LoadItemsTask loads in the background. The task reads
 * the context and orderBy fields and replaces items when it finishes. Changing the order or
 * project filter has no effect on the list until reload is called.
 */
package com.teldaren.app.common;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.List;

public abstract class ResourceListAdapter extends BaseAdapter {

	protected ResourceListAdapter(Context context0) {
		this.context = context0;
		this.orderBy = "Title";
		this.projectFilter = ProjectItem.ALL_PROJECTS;
		// Starting with an empty list means getCount returns 0 before the first load completes.
		this.items = Collections.emptyList();
	}
	
	Context context;
	List items;
	String orderBy;
	private ProjectItem projectFilter;
	
	public final Draft getItemAt(int position) {
		// The cast assumes every loaded item is a Draft.
		return (Draft)items.get(position);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public long getItemId(int position) {
		// The row position is used as the id.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	
	public final void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}
	
	public final void setProjectFilter(ProjectItem projectFilter) {
		this.projectFilter = projectFilter;
	}
	
	public final void reload() {
		LoadItemsTask task = new LoadItemsTask(this, (byte)0);
		// The project filter is captured here, while orderBy is read only when the task runs in
		// the background.
		task.execute(new ProjectItem[] { this.projectFilter });
	}
	
}
