/*
 * Keeps the draft-filter spinner in step with its adapter. On each data change it shows the
 * spinner only when the adapter has multiple items. It then reapplies the current selection.
 */
package com.teldaren.android;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.Spinner;

final class SpinnerDataObserver2 extends DataSetObserver {
	final DraftListActivity activity;
	final Spinner spinner;

	SpinnerDataObserver2(DraftListActivity activity, Spinner spinner) {
		this.activity = activity;
		this.spinner = spinner;
	}

	@Override
	public void onChanged() {
		// `GONE` rather than `INVISIBLE` frees the spinner's layout space when there is at most
		// one item.
		spinner.setVisibility(activity.filterAdapter.hasMultipleItems() ? View.VISIBLE : View.GONE);

		activity.filterAdapter.selectCurrent(spinner);
	}
}
