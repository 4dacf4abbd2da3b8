/*
 * Filters the adapter's full item list by a case-insensitive substring and publishes the matches
 * as the adapter's visible items.
 */
package com.teldaren.forms.view;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

final class ListFilter extends Filter {
    final StringListAdapter adapter;

    private ListFilter(StringListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    ListFilter(StringListAdapter adapter, byte b) {
        this(adapter);
    }

    @Override
    protected final FilterResults performFiltering(CharSequence prefix) {
        int count;
        FilterResults result = new FilterResults();
        List<String> allItems = adapter.items;
        if (prefix == null || prefix.length() == 0) {
            result.values = allItems;
            count = allItems.size();
        } else {
            String prefixString = prefix.toString().toLowerCase();
            List<String> values = new ArrayList<>();
            for (String item : allItems) {
                String value = item.toLowerCase();
                if (value.contains(prefixString)) {
                    // The item is added unchanged, not in its lowercased form.
                    values.add(item);
                }
            }
            result.values = values;
            count = values.size();
        }
        result.count = count;
        return result;
    }

    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {
        // Runs on the UI thread; a zero count invalidates the list rather than just refreshing it.
        adapter.visibleItems = (List) results.values;
        if (results.count > 0) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }
}
