package com.teldaren.app.common;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Provides a base implementation of an {@link BaseAdapter} that lists form templates.
 */
public abstract class TemplateListAdapter extends BaseAdapter {
	Context context;
	List items;
	/**
	 * Passed to the data queries each time the background load runs.
	 */
	String displayField = "FriendlyName";
	private ProjectItem query;

	protected TemplateListAdapter(final Context context) {
		this.context = context;
		// Empty until the first reload completes.
		this.items = Collections.emptyList();
		this.query = ProjectItem.ALL_PROJECTS;
	}

	@Override
	public int getCount() {
		return this.items.size(); 
	}

	@Override
	public Object getItem(final int pos) { 
		return this.getItemAt(pos); 
	}

	@Override
	public long getItemId(final int pos) { 
		// The id is the position, so it does not stay tied to a template across reloads.
		return pos; 
	}

	public final Resource getItemAt(final int pos) {
		// Items must all be Resource instances.
		return (Resource) this.items.get(pos);
	}

	/**
	 * Reloads the adapter with the latest template information from the
	 * local store.
	 */
	public final void reload() {
		// Loading is asynchronous. The query is taken at this moment, while displayField is read
		// later by the background work.
		new TemplateLoadTask(this).execute(new ProjectItem[] { this.query });
	}

	/**
	 * Specifies which project's forms should be shown. This will be either
	 * {@link ProjectItem#ALL_PROJECTS}, indicating that the forms of all projects should be shown,
	 * or a value that specifies the selected project.
	 * 
	 * @param project the project to be shown.
	 */
	public final void setQuery(final ProjectItem project) {
		this.query = project;
	}

	/**
	 * Sets the resource field that will be displayed in the list view.
	 * @param fieldName the name of the field to be displayed.
	 */
	public final void setDisplayField(final String fieldName) {
		this.displayField = fieldName;
	}
}
