/*
 * Pairs a validation message with the regions it concerns and keeps its own copy of the region
 * list.
 */
package com.teldaren.forms.model;

import java.util.ArrayList;
import java.util.List;

public final class ValidationFailure {
	private List regions;
	private String message;

	public ValidationFailure(Region2 region, String value) {
		regions = new ArrayList();
		regions.add(region);
		message = value;
	}

	public ValidationFailure(List list, String value) {
		regions = new ArrayList(list);
		message = value;
	}

	public final String getMessage() {
		return message;
	}

	public final Region2 getRegion() {
		// Only the first region is returned; an empty list, possible through the list constructor,
		// gives null.
		if (regions.size() > 0)
			return (Region2) regions.get(0);
		else
			return null;
	}
}
