/*
 * Pairs a resource with its upload record, which is null when no upload exists.
 */
package com.teldaren.app.common;

public final class FormEntry {
	public Resource resource;
	public Upload upload;
}
