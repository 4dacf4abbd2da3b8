package com.teldaren.app.common;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filters file types for exporting forms. Files inside layout and resources
 * directories are excluded, and schema and layout files can optionally be excluded.
 */
public final class ExportFileFilter implements FilenameFilter {
	private boolean excludeSchemas;

	/**
	 * Constructs a new filter object.
	 * @param excludeSchemas if true, schema.xml, layout.Tablet.xml and layout.Mobile.xml are filtered out.
	 */
	public ExportFileFilter(final boolean excludeSchemas) { 
		this.excludeSchemas = excludeSchemas;
	}

	/**
	 * The checks are case-sensitive substring matches on the whole absolute path of the containing
	 * directory. Any ancestor whose name contains "resources" excludes the file. The file names
	 * further down are compared ignoring case.
	 */
	@Override
	public boolean accept(File dir, String filename) {
		// filter out files inside the layout directories
		if (dir.getAbsolutePath().contains("layout.Tablet")
				|| dir.getAbsolutePath().contains("layout.Mobile")) {
			return false;
		}
		// skip files in resources directories
		else if (dir.getAbsolutePath().contains("resources")) {
			return false;
		}
	
		// filter the schema and layout files when instructed to do so
		return !this.excludeSchemas || !(filename.equalsIgnoreCase("schema.xml")
				|| filename.equalsIgnoreCase("layout.Tablet.xml")
				|| filename.equalsIgnoreCase("layout.Mobile.xml"));
	}
}
