package com.teldaren.app.common;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Processes updates to the user's location from the Android location service.
 */
final class LocationUpdateListener implements LocationListener {
	final FormDraft owner;

	/**
	 * Construct a new location update listener reference an instance of the
	 * FormDraft class. This allows location updates to be saved to the form's
	 * meta data.
	 * 
	 * @param owner the containing FormDraft instance.
	 */
	LocationUpdateListener(final FormDraft owner) {
		this.owner = owner;
	}

	@Override
	public void onLocationChanged(final Location location) {
		final Location current = this.owner.lastLocation;
		
		// this is an update worth accepting if ...
		boolean accepted = false;

		// if we have never received a valid location before, this is automatically accepted
		if (current == null) { 
			accepted = true; 
		} else {
			// if the current result is more than 10 minutes older, automatically accept this one
			final long timeDiff = location.getTime() - current.getTime();
			// 600000 ms is 10 minutes.
			if (timeDiff > 600000) {
				accepted = true;
			}

			// if this result has better accuracy than the current one, use it
			float accuracyDiff = 0.0f;
			// Smaller getAccuracy is better, so a negative difference means improvement. Only the
			// sign and zero matter below, so ±200 simply mark gained or lost accuracy. When
			// neither fix has accuracy, the difference stays 0.
			if (location.hasAccuracy() && current.hasAccuracy()) {
				// if both result sets have accuracy info, then calculate the difference
				accuracyDiff = location.getAccuracy() - current.getAccuracy();

			} else if (location.hasAccuracy()) {
				// if only the new result has accuracy, then we have gained accuracy
				accuracyDiff = -200.0f;

			} else if (current.hasAccuracy()) {
				// if only the current result has accuracy, then we have lost accuracy
				accuracyDiff = 200.0f;
			}

			// Example: current fix 50, new fix 20 and five minutes older gives -30 and -300000, so
			// it is accepted. A less accurate fix gets in only through the ten-minute rule.
			if (accuracyDiff < 0.0f && timeDiff > -600000) {
				// if we have more accurate information now that is not more than 10 minutes older, accept it
				accepted = true;

			} else if (accuracyDiff == 0.0f && timeDiff >= 0) {
				// we have neither gained nor lost accuracy, but we have a more recent result
				accepted = true;
			}
		}

		if (accepted) {
			// update the location without changing the form's dirty state
			final boolean dirty = this.owner.dirty;
			this.owner.recordLocation(location);
			this.owner.dirty = dirty;
		}
	}

	@Override
	public void onProviderDisabled(final String provider) {
	}

	@Override
	public void onProviderEnabled(final String provider) {
	}

	@Override
	public void onStatusChanged(final String provider, final int status, final Bundle extras) {
	}
}
