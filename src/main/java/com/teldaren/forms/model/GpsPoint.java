package com.teldaren.forms.model;

import java.util.Date;

/**
 * A type that represents a measured global position.
 *
 */
public final class GpsPoint {
	/**
	 * Zero is a valid reading, so elevation has its own flag, and time uses null for absent.
	 */
	private double latitude = 0;
	private double longitude = 0;
	private boolean hasElevation = false;
	private double elevation = 0;
	private Date time = null;

	public GpsPoint() {
	}

	/**
	 * Gets the elevation. If the value does not exist, it is 0.
	 *
	 * @return the elevation.
	 */
	public final double getElevation() {
		return elevation;
	}

	/**
	 * Any set marks elevation present. Nothing here clears the flag again.
	 */
	public final void setElevation(double value) {
		elevation = value;
		hasElevation = true;
	}

	/**
	 * Passing null makes hasTime false.
	 */
	public final void setTime(Date value) {
		time = value;
	}

	/**
	 * Gets the latitude.
	 *
	 * @return the latitude.
	 */
	public final double getLatitude() {
		return latitude;
	}

	/**
	 * Sets the latitude.
	 *
	 * @param value
	 *            the latitude.
	 */
	public final void setLatitude(double value) {
		latitude = value;
	}

	/**
	 * Gets the longitude.
	 *
	 * @return the longitude.
	 */
	public final double getLongitude() {
		return longitude;
	}

	/**
	 * Sets the longitude.
	 *
	 * @param value
	 *            the longitude.
	 */
	public final void setLongitude(double value) {
		longitude = value;
	}

	/**
	 * Gets the time the value was measured.
	 *
	 * @return the time the value was measured.
	 */
	public final Date getTime() {
		return time;
	}

	/**
	 * Indicates whether elevation data exists.
	 *
	 * @return true if elevation data exists; otherwise, false.
	 */
	public final boolean hasElevation() {
		return hasElevation;
	}

	/**
	 * Indicates whether time data exists.
	 *
	 * @return true if time data exists; otherwise, false.
	 */
	public final boolean hasTime() {
		return (time != null);
	}
}
