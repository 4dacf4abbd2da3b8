/*
 * Applies a project picked in the draft-list spinner. The chosen project becomes the activity's
 * `draftFilter`, is saved as the default project through `DataAccess`, and is set as the draft
 * adapter's filter. The drafts are then reloaded.
 */
package com.teldaren.android;

import android.view.View;
import android.widget.AdapterView;

import com.teldaren.app.common.DataAccess;

final class DraftSpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
	final DraftListActivity activity;

	DraftSpinnerSelectionListener(DraftListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The spinner position is turned into a project by `filterAdapter`.
		activity.draftFilter = activity.filterAdapter.getProject(position);

		DataAccess.getInstance(activity).setDefaultProject(activity.draftFilter);
		activity.draftAdapter.setProjectFilter(activity.draftFilter);

		// The reload comes after the filter is set, so the list is built with the new project.
		activity.reloadDrafts();
	}

	/**
	 * With no selection, `draftFilter` and the saved default keep their previous values.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Left intentionally blank
	}
}
