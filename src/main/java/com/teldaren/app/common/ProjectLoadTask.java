/*
 * Loads the project list for a ProjectAdapter. doInBackground reads all stored projects on a
 * worker thread. onPostExecute then runs on the UI thread, installs the list and refreshes the
 * view.
 */
package com.teldaren.app.common;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

final class ProjectLoadTask extends AsyncTask<Void, Void, ProjectLoadResult> {
	final ProjectAdapter adapter;
	
	ProjectLoadTask(ProjectAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	protected ProjectLoadResult doInBackground(Void... params) {
		// add a fixed entry to show all projects
		List results = new ArrayList();
		// The sentinel goes first so that position 0 means all projects, which selectCurrent and
		// hasMultipleItems rely on.
		results.add(ProjectItem.ALL_PROJECTS);
		
		// get all the stored projects
		DataAccess db = DataAccess.getInstance(adapter.context);
		for (Project project : (List<Project>) db.getProjects()) {
			results.add(new ProjectItem(project));
		}

		// store the result to be returned
		ProjectLoadResult result = new ProjectLoadResult();
		result.projects = results;
		return result;
	}

	@Override
	protected void onPostExecute(ProjectLoadResult result) {
		// build the new list of items in the drop-down
		adapter.items = result.projects;
		
		// update the view
		adapter.notifyDataSetChanged();
	}

}
