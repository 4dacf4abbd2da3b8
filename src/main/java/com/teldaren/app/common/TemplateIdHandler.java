package com.teldaren.app.common;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Sax handler that uses the XML template information to parse out the
 * template resource id.
 */
public final class TemplateIdHandler extends DefaultHandler {
	/**
	 * Stays null until the element is seen, which makes getTemplateId return "".
	 */
	private StringBuilder templateId = null;
	private boolean inTemplateId = false;

	/**
	 * Retrieves the template id that was parsed from the XML file.
	 * @return The template resource id.
	 */
	public String getTemplateId() {
		return (this.templateId != null) ? this.templateId.toString() : "";
	}

	@Override
	public void characters(final char[] ch, final int start, final int length) {
		if (this.inTemplateId) {
			// A parser may deliver text in several chunks, so chunks are appended.
			this.templateId.append(ch, start, length);
		}
	}

	@Override
	public void endElement(final String uri, final String localName, final String name) {
		if (localName.equalsIgnoreCase("TemplateResourceId")) {
			this.inTemplateId = false;
		}
	}

	@Override
	public void startElement(final String uri, final String localName, final String name, final Attributes attributes) {
		if (localName.equalsIgnoreCase("TemplateResourceId")) {
			this.inTemplateId = true;
			// A fresh buffer per start tag means that, if the element occurs more than once, the
			// last occurrence wins.
			this.templateId = new StringBuilder();
		}
	}
}
