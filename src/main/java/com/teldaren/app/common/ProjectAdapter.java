/*
 * Backs a project drop-down. refresh starts a ProjectLoadTask, which replaces items with an
 * all-projects entry followed by every stored project and then notifies the view. Until that
 * finishes, items is empty and nothing is shown. selectCurrent searches the current items, so it
 * only finds the default project after a load.
 */
package com.teldaren.app.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public final class ProjectAdapter extends BaseAdapter {
	/**
	 * Package-private so ProjectLoadTask can read the context and swap in the loaded list.
	 */
	Context context;
	List items;
	private int layoutResId;
	
	public ProjectAdapter(Context context) {
		this(context, android.R.layout.simple_dropdown_item_1line);
	}
	
	public ProjectAdapter(Context context, int dropDownResId) {
		this.context = context;
		this.layoutResId = dropDownResId;
		
		items = Collections.emptyList();
	}
	
	public ProjectItem getProject(int position) {
		return (ProjectItem)items.get(position);
	}
	
	public void refresh() {
		new ProjectLoadTask(this).execute();
	}
	
	public void selectCurrent(Spinner spinner) {
		// see if the default project is in the list.
		ProjectItem defaultProject = DataAccess.getInstance(context).getDefaultProject();
		int selectedIndex = -1;
		for (int i = 0; i < items.size(); i++) {
			if (((ProjectItem)items.get(i)).isSameProject(defaultProject)) {
				selectedIndex = i;
				break;
			}
		}
		
		// With no match, position 0 is selected, which after a load is the all-projects entry.
		spinner.setSelection((selectedIndex == -1) ? 0 : selectedIndex);
	}
	
	public boolean hasMultipleItems() {
		// After a load, the first item is the all-projects entry, so this is true only with two or
		// more real projects: 3 items gives true, 2 gives false.
		return items.size() > 2;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getProject(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids are not stable across refreshes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		// inflate the view
		if (convertView == null) {
			// Recycled views are reused as they are; the layout must contain a TextView with id
			// android.R.id.text1.
			convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
		}
		
		// get the project
		ProjectItem item = getProject(position);
		
		// populate the display
		TextView name = (TextView)convertView.findViewById(android.R.id.text1);
		name.setText(item.getDisplayName(context));
		
		return convertView;
	}
}
