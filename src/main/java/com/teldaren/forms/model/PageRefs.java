/*
 * Helpers for names prefixed "Page<n>@": moving a name to another page, reading a region's value
 * as text, and testing a name's page.
 */
package com.teldaren.forms.model;

public final class PageRefs {
	public static String renumber(String s, int i, int j) {
		if (s == null)
			return null;
		String s1 = "Page" + i + "@";
		String s2 = "Page" + j + "@";
		// Example: renumber("page2@Total", 2, 5) gives "Page5@Total"; other names return
		// unchanged.
		if (StringUtil.startsWithIgnoreCase(s, s1))
			return s2 + s.substring(s1.length());
		else
			return s;
	}

	public static String resolve(String s, Form cfg) {
		FormValue value;
		if (s == null) {
			value = null;
		} else {
			Region2 region = cfg.getFieldByName(s);
			if (region == null)
				throw new RuntimeException(String.format("Region %s not found.", new Object[] { s }));
			value = ((ScalarRegion) region).getValue();
		}
		return FormValue.toText(value);
	}

	public static boolean isOnPage(String s, int i) {
		if (s == null)
			return false;
		else
			return StringUtil.startsWithIgnoreCase(s, "Page" + i + "@");
	}
}
