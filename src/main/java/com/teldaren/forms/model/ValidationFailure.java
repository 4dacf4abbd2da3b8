package com.teldaren.forms.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs a validation message with the regions it concerns; getRegion reports the first one, or
 * null if there are none.
 */
public final class ValidationFailure {
	private List message;
	private String regions;

	public ValidationFailure(Region2 region, String value) {
		message = new ArrayList();
		message.add(region);
		regions = value;
	}

	public ValidationFailure(List list, String value) {
		message = new ArrayList(list);
		regions = value;
	}

	public final String getMessage() {
		return regions;
	}

	public final Region2 getRegion() {
		if (message.size() > 0)
			return (Region2) message.get(0);
		else
			return null;
	}
}
