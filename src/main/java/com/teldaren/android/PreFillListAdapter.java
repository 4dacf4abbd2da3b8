package com.teldaren.android;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldaren.app.common.ContactListAdapter;
import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.FileUtils;
import com.teldaren.app.common.ProjectItem;
import com.teldaren.app.common.ResourceEntry;

import java.util.List;

/**
 * Caches submissions that a given user has access to and exposes them through a
 * ListAdapter.
 */
public final class PreFillListAdapter extends ContactListAdapter {
    // The list's host
    final PreFillListActivity activity;

    // True once the sort field has been loaded for the first time using
    // "loadItems()"
    private boolean loaded = false;

    /**
     * Initializes a new instance of the <code>PreFillListAdapter</code> class.
     * 
     * @param activity
     *            The host.
     */
    public PreFillListAdapter(PreFillListActivity activity) {
        // Until a stored setting is read, rows sort by "FriendlyName".
        super(activity);

        this.activity = activity;

        // Default to sorting by cell caption.
        // ------------------------------------------------------------------
        setSortField("FriendlyName");
    }

    @Override
    protected List loadItems(ProjectItem... projects) {
        // The stored sort is read only once per adapter, so later sort changes are not overwritten
        // by it on reload.
        if (!loaded) {
            // Read the sort order from the database if we haven't done so yet.
            // ----------------------------------------------------------------
            String sortOrder = DataAccess.getInstance(
                    activity)
                    .getStringSetting("PreFillSorting");

            // A missing or empty setting keeps the current sort field.
            if (sortOrder != null && sortOrder.length() > 0) {
                setSortField(sortOrder);
            }

            // Mark this as loaded.
            // --------------------------------------------------------------------
            loaded = true;
        }

        return super.loadItems(projects);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; a new row is inflated only when convertView
        // is null.
        View view = convertView;

        // If the view was not provided, create a new one.
        // ---------------------------------------------------------------------------------------
        if (view == null) {
            // Instantiate the layout for each list entry.
            // -----------------------------------------------------------------------------------
            LayoutInflater inflater = LayoutInflater.from(activity);

            view = inflater.inflate(R.layout.prefilllist_item, parent, false);
        }

        ResourceEntry resource = getContact(position);

        // Display the caption for the resource.
        // ------------------------------------------------------------------------------------------
        TextView label = (TextView) view.findViewById(R.id.prefilllist_itemLabel);
        TextView address = (TextView) view.findViewById(R.id.prefilllist_itemAddress);
        TextView timestamp = (TextView) view.findViewById(R.id.prefilllist_itemTimestamp);

        label.setText(resource.name);
        
        // different cell textview based on custom layout, if attachment is not null
        // then use address fields, assumed address AND friendlyname are required
        if (resource.attachment != null) {
        	// A row with an attachment shows its address line. Rows without one set the view to
        	// GONE, so a recycled row never keeps the previous row's address.
        	address.setText(resource.attachment.toDelimitedString());
        	address.setVisibility(View.VISIBLE);
        } else {
        	address.setVisibility(View.GONE);
        }
        // The relative submission date is inserted into the string resource's format.
        timestamp.setText(String.format(activity.getString(R.string.prefilllist_submittedFmt), 
        		FileUtils.formatRelativeDate(resource.date, activity.getApplicationContext())));

        return view;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.BaseAdapter#notifyDataSetChanged()
     */
    @Override
    public void notifyDataSetChanged() {
        // On tablets the tablet layout is refreshed before the usual listeners are notified.
        if (LayoutUtils.isTablet(activity)) {
        	activity.setUpSortSpinner();
        }

        super.notifyDataSetChanged();
    }
}
