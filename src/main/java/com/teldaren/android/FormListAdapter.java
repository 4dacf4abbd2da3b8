/*
 * Shows templates as two-line rows: the friendly name on the first line and a relative publish
 * time on the second. The base adapter supplies the items and is told which field to display.
 */
package com.teldaren.android;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldaren.app.common.FileUtils;
import com.teldaren.app.common.Resource;
import com.teldaren.app.common.TemplateListAdapter;

final class FormListAdapter extends TemplateListAdapter {
    /*************************************************************************** Fields
     *************************************************************************/
    private final FormListActivity activity;

    /*************************************************************************** Methods
     *************************************************************************/

    public FormListAdapter(FormListActivity a) {
        super(a);
        this.activity = a;
        // Sets the field the base adapter uses to display items; the rows built in getView read
        // friendlyName directly.
        this.setDisplayField("FriendlyName");
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Inflate the view if necessary.
        if (convertView == null) {
            // Rows are inflated only when there is no recycled view, and a reused view is simply
            // refilled. Passing false leaves attachment to the list.
            convertView = LayoutInflater.from(this.activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        }

        // Populate controls with correct data.
        TextView nameControl = (TextView) convertView.findViewById(android.R.id.text1);
        // Both ids come from the platform's simple_list_item_2 layout used above, so they are
        // always present in the view.
        TextView timestampControl = (TextView) convertView.findViewById(android.R.id.text2);
        final Resource r = this.getItemAt(position);

        nameControl.setText(r.friendlyName);
        final String formatString = this.activity.getString(R.string.formlist_publishedFmt);
        // The timestamp is first turned into relative text, which is then inserted into the
        // localized "published" format string.
        final String timestamp = FileUtils.formatRelativeDate(r.timestamp, this.activity.getApplicationContext());
        timestampControl.setText(String.format(formatString, timestamp));

        return convertView;
    }
}
