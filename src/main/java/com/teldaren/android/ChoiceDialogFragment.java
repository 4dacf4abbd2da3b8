/*
 * Builds an alert dialog that lists the projects from a ProjectAdapter. The same adapter instance
 * is handed to ChoiceDialogClickListener, so a tapped position is resolved against exactly the
 * rows that were shown.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.teldaren.app.common.ProjectAdapter;

/**
 * Lists the projects; the one tapped goes to the hosting activity's
 * <code>ItemChoiceCallback</code> through <code>ChoiceDialogClickListener</code>.
 */
public final class ChoiceDialogFragment extends DialogFragment {
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final ProjectAdapter adapter = new ProjectAdapter(getActivity());
        // The adapter is refreshed before it is attached, so the list is already loaded when the
        // dialog first appears.
        adapter.refresh();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.main_menuSelectProject)
                .setAdapter(adapter, new ChoiceDialogClickListener(this, adapter))
                .create();
    }
}
