/*
 * Maps the index of the item clicked in a list dialog onto the RegionList. When that entry has a
 * region, it shows the region's page in the activity's formView and then scrolls to the region.
 */
package com.teldaren.android;

import android.content.DialogInterface;

import com.teldaren.forms.model.RegionList;

final class EditDraftItemListener implements DialogInterface.OnClickListener {
    final EditDraftActivity activity;
    final RegionList items;

    EditDraftItemListener(EditDraftActivity editdraftactivity1, RegionList regionlist)
    {
        activity = editdraftactivity1;
        items = regionlist;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        com.teldaren.forms.model.Region2 region = items.getRegion(i).getRegion();
        // Entries with no region leave the form view where it is.
        if(region != null)
        {
            activity.formView.showPage(region.getPage());
            activity.formView.scrollToRegion(region);
        }
    }
}
