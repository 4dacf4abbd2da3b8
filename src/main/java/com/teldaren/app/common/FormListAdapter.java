/*
 * Base list adapter whose FormEntry items are reloaded asynchronously by refresh through
 * DraftLoadTask, filtered by the chosen project and ordered by sortColumn. The setters only store
 * values, which take effect on the next refresh call.
 */
package com.teldaren.app.common;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.List;

public abstract class FormListAdapter extends BaseAdapter {

	private ProjectItem cargoType;
	Context context;
	List items;

	/**
	 * Passed as the query's ORDER BY clause, so it must name a column of the joined result.
	 */
	String sortColumn = "FriendlyName";

	protected FormListAdapter(final Context context) {
		this.context = context;
		items = Collections.emptyList();
		cargoType = ProjectItem.ALL_PROJECTS;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(final int position) {
		return getEntry(position);
	}

	public final FormEntry getEntry(final int position) {
		return (FormEntry)items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	public final void refresh() {
		new DraftLoadTask(this).execute(new ProjectItem[] {cargoType});
	}

	public final void setCargoType(final ProjectItem projectItem) {
		cargoType = projectItem;
	}

	public final void setSortColumn(final String sortColumn) {
		this.sortColumn = sortColumn;
	}
}
