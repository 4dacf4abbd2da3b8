package com.teldaren.android;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Reads the text of the tapped row from the dialog's list adapter and passes that project name to
 * the host activity.
 */
final class ProjectPickerClickListener implements DialogInterface.OnClickListener {
    ProjectPickerClickListener(ProjectPickerDialogFragment projectPickerDialogFragment) {
        fragment = projectPickerDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // The cast to String holds because ProjectPickerDialogFragment fills the adapter with
        // project names.
        final String projectName = (String)((AlertDialog)dialog).getListView().getAdapter().getItem(whichButton);
        // The host activity must be an EditDraftActivity, otherwise this cast fails.
        final EditDraftActivity activity = (EditDraftActivity)fragment.getActivity();
        activity.selectProject(projectName);
    }

    final ProjectPickerDialogFragment fragment;
}
