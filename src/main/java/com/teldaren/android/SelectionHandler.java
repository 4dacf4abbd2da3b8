/*
 * Receives a chosen index together with the name of the field it was chosen for.
 */
package com.teldaren.android;

public interface SelectionHandler {
	
	public void handleSelection(String selectionFieldName, int selection);

}
