/*
 * Accepts file names ending in .eform in any letter case; SentForm.extract uses it to pick the
 * file to unzip.
 */
package com.teldaren.app.common;

import java.io.File;
import java.io.FilenameFilter;

final class EformFileFilter implements FilenameFilter {

	final SentForm sentForm;

	EformFileFilter(final SentForm sentForm) {
		this.sentForm = sentForm;
	}

	@Override
	public boolean accept(final File dir, final String filename) {
		return filename.toLowerCase().endsWith(".eform");
	}
}
