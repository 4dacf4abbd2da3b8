/*
 * Orders recipient entries by lowercased display name, using the email in place of an empty name.
 */
package com.teldaren.android;

import java.util.Comparator;

final class RecipientNameComparator implements Comparator {
	
	final LoadContactsTask owner;
	
	RecipientNameComparator(LoadContactsTask owner) {
		this.owner = owner;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		RecipientEntry re1 = (RecipientEntry)o1;
		RecipientEntry re2 = (RecipientEntry)o2;
		
		String name1 = re1.getDisplayName();
		String name2 = null;
		
		if (name1 == null || name1.length() == 0) {
			name1 = re1.email;
		}
		
		name2 = re2.getDisplayName();
		if (name2 == null || name2.length() == 0) {
			name2 = re2.email;
		}
		
		// Lowercasing makes the order ignore case: "alice" and "Alice" compare equal, and "ann"
		// sorts before "Bob".
		return name1.toLowerCase().compareTo(name2.toLowerCase());
		
		
	}

}
