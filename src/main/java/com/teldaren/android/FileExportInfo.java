/*
 * A serializable pair: a form field name and the path of that field's exported data file.
 */
package com.teldaren.android;

import java.io.Serializable;

final class FileExportInfo implements Serializable {
	public String name, path;
}
