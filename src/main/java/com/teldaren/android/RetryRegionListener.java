/*
 * Retry button handler that passes its stored region name on to the fragment's hosting activity.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class RetryRegionListener implements DialogInterface.OnClickListener {
	final RegionErrorDialogFragment fragment;
	final String regionName;
	RetryRegionListener(RegionErrorDialogFragment fragment, String regionName) {
		this.fragment = fragment;
		this.regionName = regionName;
	}
 
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// host is set in onAttach and cleared in onDetach, so this call needs the fragment to be
		// attached.
		fragment.host.retryRegion(this.regionName);
    }
}
