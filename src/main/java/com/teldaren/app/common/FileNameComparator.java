package com.teldaren.app.common;

import java.io.File;
import java.util.Comparator;

/**
 * Compares the filenames of two files by converting the filenames to
 * integers, ordering the files from the highest number to the lowest.
 */
/* package */final class FileNameComparator implements Comparator {
	@Override
	public final int compare(final Object o1, final Object o2) {
		final File f1 = (File) o1;
		final File f2 = (File) o2;

		// Both names must parse as int, or NumberFormatException is thrown. The order is numeric
		// and descending, so "10" sorts before "9".
		return Integer.parseInt(f2.getName()) - Integer.parseInt(f1.getName());
	}
}
