package com.teldaren.app.common;

import android.os.AsyncTask;

import java.util.Collections;
import java.util.List;

/**
 * Reloads the template list using a background thread.
 */
/* package */final class TemplateLoadTask extends AsyncTask {
	final TemplateListAdapter owner;

	/**
	 * Constructs a new template load task that fills in data for a template list adapter.
	 * 
	 * @param caller the template list adapter reloading itself with fresh data.
	 */
	TemplateLoadTask(final TemplateListAdapter caller) {
		this.owner = caller;
	}

	@Override
	protected Object doInBackground(final Object[] params) {
        // Runs on a background thread and only reads the owner's context and displayField.
        return loadTemplates((ProjectItem[]) params);
	}

	@Override
	protected void onPostExecute(final Object result) {
		// set the resources as the new template list
		final List list = (List) result;
		// onPostExecute runs on the UI thread and is the only place items is replaced, so the list
		// an adapter serves changes on the main thread.
		owner.items = list;
		owner.notifyDataSetChanged();
	}

    private List loadTemplates(final ProjectItem... params) {
        // An AppException is wrapped as unchecked because doInBackground cannot throw checked
        // exceptions.
        try {
            final DataAccess daq = DataAccess.getInstance(this.owner.context);

            // only display templates for an authenticated user
            if (daq.getCurrentUser() != null) {
                List resources;

                // ALL_PROJECTS is compared by reference. An empty argument list is treated the
                // same way.
                if (params.length == 0 || params[0] == ProjectItem.ALL_PROJECTS) {
                    // retrieve templates for all projects when the user selects the
                    // default 'all projects' value in the project filter list
                    resources = daq.getAvailableResourcesByCargoType("FormTemplate", this.owner.displayField);

                } else {
                    // retrieve resources for a specific project when the user has selected
                    // this option in the project filter list
                    final java.util.UUID projectId = params[0].getId();
                    resources = daq.getResourcesByProject(projectId, "FormTemplate", this.owner.displayField);
                }

                return resources;

            } else {
                // With no signed-in user the list is replaced by an empty one, which clears what
                // was shown.
                return Collections.emptyList();
            }

        } catch (final AppException ex) {
            // merely rethrow it and make the error handler deal with it.
            throw new RuntimeException(ex);
        }
    }
}
