package com.teldaren.forms.model;

/**
 * Which pages a page search in FormLayout matches.
 */
public final class PageKind {
	/** Every page. */
	public static final int ANY = 0;
	/** Pages whose layout marks them visible. */
	public static final int VISIBLE = 1;
	/** Pages whose layout marks them visible to recipients. */
	public static final int RECIPIENT_VISIBLE = 2;
	/** The kind used to find the first page shown: visible pages. */
	public static final int DEFAULT = VISIBLE;

	private PageKind() {
	}
}
