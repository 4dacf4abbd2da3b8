/*
 * A list adapter over the strings a DatasourceRegion returns, with a filterable visible list.
 * Counts, items and row views come from visibleItems, while getTotalCount reports the full list.
 * Each row uses the platform's single-line text item layout.
 */
package com.teldaren.forms.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.teldaren.forms.model.DatasourceRegion;

import java.util.ArrayList;
import java.util.List;

public final class StringListAdapter extends BaseAdapter
    implements Filterable
{
	private final Context context;
	private final int itemLayout;
	private final int textViewId;
	private final ListFilter filter;
	private final LayoutInflater inflater;
	final List<String> items;
	List visibleItems;

	public StringListAdapter(Context c, DatasourceRegion region)
	{
		filter = new ListFilter(this, (byte) 0);
		context = c;
		inflater = LayoutInflater.from(context);
		itemLayout = android.R.layout.simple_list_item_1;
		textViewId = 0;
		// A null result becomes an empty list. visibleItems starts as the same list object as
		// items.
		List list = region.getResult();
		if (list == null)
			list = new ArrayList();
		items = list;
		visibleItems = items;
	}

	public final int getTotalCount()
	{
		return items.size();
	}

	public final int indexOfItem(String item)
	{
		// Searches only the visible items and returns -1 when the string is absent.
		return visibleItems.indexOf(item);
	}

	public final String getItemText(int position)
	{
		return (String) visibleItems.get(position);
	}

	public final int getCount()
	{
		return visibleItems.size();
	}

	public final Filter getFilter()
	{
		return filter;
	}

	public final Object getItem(int position)
	{
		return getItemText(position);
	}

	public final long getItemId(int position)
	{
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// Reuses a recycled row when one is given. Because textViewId is 0, the row root itself is
		// cast to TextView.
		if (convertView == null)
			convertView = inflater.inflate(itemLayout, parent, false);
		TextView textView;
		if (textViewId == 0)
			textView = (TextView) convertView;
		else
		{
			textView = (TextView) convertView.findViewById(textViewId);
			if (textView == null)
				throw new RuntimeException("Failed to find view with ID "
						+ context.getResources().getResourceName(textViewId) + " in item layout");
		}
		textView.setText((CharSequence) visibleItems.get(position));
		return convertView;
	}

}
