package com.teldaren.app.common;

import android.util.Xml;

import com.teldaren.forms.model.DataException;
import com.teldaren.forms.model.FieldWriter;
import com.teldaren.forms.model.RawWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Stack;

import org.xmlpull.v1.XmlSerializer;

/**
 * Provides a Form Wrtier implementation based on XML serialization.
 * This writer works in harmony with the {@link com.teldaren.app.common.XmlFormReader} class.
 * The writer acts as its own raw sink.
 */
public final class XmlFormWriter extends FieldWriter implements RawWriter {
	private XmlSerializer serializer;
	private FileOutputStream fileOut;
	private BufferedOutputStream buffered;
	/**
	 * Holds the names of open elements, so endBlock needs no key.
	 */
	private Stack tagStack = new Stack();

	/**
	 * Constructs a new writer that can write form data to an XML file.
	 * @param targetFile The file where the XML data will be saved.
	 * @throws IOException if there is a problem creating the file.
	 */
	public XmlFormWriter(final File targetFile) throws IOException {
		this.fileOut = new FileOutputStream(targetFile);
		this.buffered = new BufferedOutputStream(this.fileOut);
		this.serializer = Xml.newSerializer();
		this.serializer.setOutput(this.buffered, null);
		// sink is inherited; the writer serves as its own raw sink.
		this.sink = this;
	}

	/**
	 * Flushes all buffered output to disk and closes the file.
	 */
	@Override
	public void close() throws IOException {
		// Flushing runs from the outermost layer inward, then sync, so the bytes reach the disk
		// before the close. A reversed order would leave data behind in the upper layers.
		this.serializer.flush();
		this.buffered.flush();
		
		this.fileOut.flush();
		this.fileOut.getFD().sync();
		
		this.buffered.close();
		this.fileOut.close();
	}

	@Override
	public void beginBlock(final String key) throws IOException {
		this.serializer.startTag(null, key);
		this.tagStack.push(key);
	}

	@Override
	public void writeRaw(final String key, String value) throws DataException, IOException {
		// A null value is written as an empty element.
		if (value == null) { 
			value = ""; 
		}

		// when writing values to the file, we have to strip out invalid
		// characters so that the resulting xml document does not have a formatting exception
		final StringBuilder valueOut = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			final char ch = value.charAt(i);
			final boolean valid = 
				(ch >= 0x20 && ch <= 0xD7FF)
				|| (ch >= 0xE000 && ch <= 0xFFFD)
				|| ch == 0x0A || ch == 0x0D || ch == 0x09;
			if (valid) {
				valueOut.append(ch);
			}
		}

		this.beginBlock(key);
		this.serializer.text(valueOut.toString());
		this.endBlock();
	}

	@Override
	public void endBlock() throws DataException, IOException {
		// Rejects more endBlock calls than beginBlock calls.
		if (this.tagStack.size() == 0) {
			throw new DataException("Unbalanced call to end().");
		}

		this.serializer.endTag(null, (String) this.tagStack.pop());
	}

	@Override
	public void writeAttribute(final String name, final String value) throws IOException {
		// A null value writes no attribute at all, so the reader's getRaw returns null for it.
		if (value != null) {
			this.serializer.attribute(null, name, value);
		}
	}
}
