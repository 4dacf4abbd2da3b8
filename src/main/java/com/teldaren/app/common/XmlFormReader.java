package com.teldaren.app.common;

import android.util.Xml;

import com.teldaren.forms.model.DataException;
import com.teldaren.forms.model.FieldReader;
import com.teldaren.forms.model.RawReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Provides a Raw Form Reader implementation based on XML serialization.
 * This reader works in harmony with the {@link com.teldaren.app.common.XmlFormWriter} class.
 * The reader acts as its own raw source.
 */
public final class XmlFormReader extends FieldReader implements RawReader {
	private XmlPullParser parser;
	private InputStream input;
	/**
	 * Holds the attributes of the block most recently opened by beginBlock. getRaw reads from
	 * here, even after a nested block has ended.
	 */
	private HashMap attributes;

	/**
	 * Creates a new reader for a source XML file.
	 * @param sourceFile the XML file from which to read.
	 * @throws IOException if there is a problem reading data from the file
	 * @throws DataException if the file is not valid XML.
	 */
	public XmlFormReader(final File sourceFile) throws DataException, IOException {
		// The outer catch closes the stream on any failure, including the DataException from the
		// inner catch, and then rethrows the original exception.
		try {
			try {
				this.attributes = new HashMap();
				this.input = new BufferedInputStream(new FileInputStream(sourceFile));
				this.parser = Xml.newPullParser();
				// A null encoding lets the parser take it from the XML declaration.
				this.parser.setInput(this.input, null);
				// source is inherited; the reader serves as its own raw source.
				this.source = this;
			} catch (final XmlPullParserException ex) {
				throw new DataException(ex);
			}
		} catch (final Throwable ex) {
			// if there was a failure above, then clean up
			if (this.input != null) {
				this.input.close();
				this.input = null;
				this.parser = null;
			}
			throw ex;
		}
	}

	/**
	 * Closes the underlying input stream.
	 */
	@Override
	public void close() throws IOException {
		// A second call does nothing.
		if (this.input != null) {
			this.input.close();
			this.input = null;
		}
	}

	@Override
	public void beginBlock(final String key) throws DataException, IOException {
		try {
			// ensure we have a start tag
			if (this.parser.getEventType() == XmlPullParser.START_DOCUMENT) {
				this.parser.nextTag();
			}

			this.parser.require(XmlPullParser.START_TAG, null, key);
			// A fresh map per block keeps an earlier block's attributes from showing through.
			this.attributes = new HashMap();
			int size = this.parser.getAttributeCount();
			for (int i = 0; i < size; i++) {
				this.attributes.put(this.parser.getAttributeName(i), this.parser.getAttributeValue(i));
			}
			// nextTag moves to the first child's start tag or to this block's end tag.
			// Non-whitespace text directly inside a block raises an error.
			this.parser.nextTag();
		} catch (final XmlPullParserException ex) {
			throw new DataException(ex);
		}
	}

	@Override
	public void endBlock(final String key) throws DataException, IOException {
		try {
			this.parser.require(XmlPullParser.END_TAG, null, key);
			// Advances past text and whitespace so the next call finds the parser on a tag or at
			// the end of the document.
			do {
				this.parser.next();
			} while (this.parser.getEventType() != XmlPullParser.START_TAG 
					&& this.parser.getEventType() != XmlPullParser.END_TAG
					&& this.parser.getEventType() != XmlPullParser.END_DOCUMENT);
		} catch (final XmlPullParserException ex) {
			throw new DataException(ex);
		}
	}

	@Override
	public String getRaw(final String key) {
		// Returns null when the attribute is absent.
		return (String) this.attributes.get(key);
	}

	@Override
	public boolean hasKey(final String key) throws DataException {
		try {
			// Only peeks at the current tag; nothing is consumed.
			return this.parser.getEventType() == XmlPullParser.START_TAG
					&& this.parser.getName().equals(key);
		} catch (final XmlPullParserException ex) {
			throw new DataException(ex);
		}
	}

	@Override
	public String getString(final String key) throws DataException, IOException {
		// An element with no text content yields "" rather than null.
		String value = "";
		try {
			this.parser.require(XmlPullParser.START_TAG, null, key);
			this.parser.next();
			if (this.parser.getEventType() == XmlPullParser.TEXT) {
				value = this.parser.getText();
				this.parser.next();
			}
			this.parser.require(XmlPullParser.END_TAG, null, key);
			this.parser.nextTag();
		} catch (final XmlPullParserException ex) {
			throw new DataException(ex);
		}
		return value;
	}

	/**
	 * Skips the element with the given name, including all nested elements.
	 */
	@Override
	public void skip(final String key) throws DataException, IOException {
		try {
			this.parser.require(XmlPullParser.START_TAG, null, key);
			
			// depth counts only nested elements with the same name; elements with other names are
			// simply walked past. For <a><b/><a/></a>, depth goes 1, 2 (inner a), 1, 0.
			int depth = 1;
			this.parser.next();
			while (depth > 0) {
				while (this.parser.getEventType() != XmlPullParser.START_TAG && 
						this.parser.getEventType() != XmlPullParser.END_TAG) {
					this.parser.next();
				}

				if (this.parser.getEventType() == XmlPullParser.START_TAG && this.parser.getName().equals(key)) {
					depth++;

				} else if (this.parser.getEventType() == XmlPullParser.END_TAG && this.parser.getName().equals(key)) {
					depth--;
				}

				this.parser.next();
			}
		
			// Leaves the parser on the next tag, matching the position the other methods leave.
			while (this.parser.getEventType() != XmlPullParser.START_TAG && 
					this.parser.getEventType() != XmlPullParser.END_TAG) {
				this.parser.next();
			}
		} catch (final XmlPullParserException ex) {
			throw new DataException(ex);
		}
	}
}
