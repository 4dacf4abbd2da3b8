/*
 * Ordered list of ValidationFailure entries, appended with addRegion and read by index from 0 to
 * count() - 1.
 */
package com.teldaren.forms.model;

import java.util.ArrayList;
import java.util.List;

public final class RegionList {	
	private List regions;
	
	public RegionList() {
		regions = new ArrayList();
	}
	
	public final int count() {
		return regions.size();
	}
	
	public final ValidationFailure getRegion(int index) {
		return (ValidationFailure) regions.get(index);
	}
	
	public final void addRegion(ValidationFailure failure) {
		regions.add(failure);
	}
}
