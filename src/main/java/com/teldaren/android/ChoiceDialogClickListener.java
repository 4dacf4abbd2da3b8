package com.teldaren.android;

import android.app.Activity;
import android.content.DialogInterface;

import com.teldaren.app.common.ProjectAdapter;
import com.teldaren.app.common.ProjectItem;

/**
 * Provides a parent activity for <code>ChoiceDialogFragment</code> with a valid
 * <code>ProjectItem</code> from the selected list item.
 */
final class ChoiceDialogClickListener implements DialogInterface.OnClickListener {
    final ChoiceDialogFragment host;
    final ProjectAdapter adapter;
    
    /**
     * Initializes a new instance of <code>ChoiceDialogClickListener</code>
     * class.
     * 
     * @param host The <code>ChoiceDialogFragment</code> to return the result to
     * @param adapter The <code>ProjectAdapter</code> to get items from
     */
    ChoiceDialogClickListener(ChoiceDialogFragment host, ProjectAdapter adapter) {
        super();
        
        this.host = host;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the position tapped in the adapter's list.
        ProjectItem item = adapter.getProject(which);
        
        Activity activity = host.getActivity();
        
        // If the fragment is detached (getActivity returns null) or the activity does not
        // implement ItemChoiceCallback, the click does nothing.
        if (activity instanceof ItemChoiceCallback) {
            ((ItemChoiceCallback) activity).onItemChosen(item);
        }
    }
}
