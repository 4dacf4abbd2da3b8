/*
 * Single mutable slot that FormValue readers fill as an output parameter.
 */
package com.teldaren.forms.model;

public final class ValueHolder {
	private Object value;

	public final Object getValue() {
		return value;
	}

	public final void setValue(Object obj) {
		value = obj;
	}
}
