/*
 * Builds a non-cancelable list dialog of the project names from DataAccess. A tap goes to
 * ProjectPickerClickListener, which reads the name back from the adapter.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.Project;

import java.util.ArrayList;
import java.util.List;

public final class ProjectPickerDialogFragment extends DialogFragment {
    public ProjectPickerDialogFragment() {
        // The no-argument constructor leaves activity null. onCreateDialog relies only on
        // getActivity(), not on this field.
        this(null);
    }

    public ProjectPickerDialogFragment(EditDraftActivity activity) {
        this.activity = activity;
        // Marking the fragment non-cancelable means back or an outside tap does not close the
        // dialog, so a project must be chosen.
        setCancelable(false);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<Project> projects = DataAccess.getInstance(getActivity().getApplicationContext()).getProjects();
        final List<String> projectNames = new ArrayList<String>();

        // Names keep the order of the list that getProjects returns.
        for (final Project project : projects) {
            projectNames.add(project.name);
        }

        final AlertDialog.Builder context = new AlertDialog.Builder(getActivity());
        context.setTitle(R.string.main_menuSelectProject)
                .setAdapter(new ArrayAdapter(context.getContext(), android.R.layout.simple_list_item_1, projectNames), new ProjectPickerClickListener(this));
        return context.create();
    }

    final EditDraftActivity activity;
}
