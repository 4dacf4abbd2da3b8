/*
 * Opens a sent form for read-only viewing by unpacking it into a fresh temp directory and loading
 * its schema, layout and data. open extracts the form's .eform package and reads the template id
 * from data.xml. It then extracts that template into the same directory and loads schema.xml, a
 * layout file and the data, releasing everything if any step throws. The loaded instance serves as
 * file store and form context, and its write operations throw. Callers must call release when
 * done, to stop schema events and delete the temp directory.
 */
package com.teldaren.app.common;

import android.content.Context;

import com.teldaren.android.R;
import com.teldaren.forms.model.DataException;
import com.teldaren.forms.model.FileStore;
import com.teldaren.forms.model.Form;
import com.teldaren.forms.model.FormContext;
import com.teldaren.forms.model.FormLayout;
import com.teldaren.forms.model.ValueReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public final class SentForm implements FileStore, FormContext, com.teldaren.forms.view.FileStore {

	private FormLayout layout;
	private File dir;
	private Form schema;

	private SentForm() {
	}

	public static SentForm open(final Context context, final UUID resourceKey, final byte[] cargoKey) throws EnvelopeException, DataException, IOException {
		SentForm form = new SentForm();
		boolean ok = false;
		try {
			// Create the temp directory
			form.dir = new File(FileUtils.getTempDir(context), UUID.randomUUID().toString());

			// Extract the form data
			form.extract(context, resourceKey, cargoKey);

			// Determine the template id
			UUID originalTemplateId = FormDraft.readTemplateId(new File(form.dir, "data.xml"));
			// A missing template resource surfaces as an IOException carrying a localized message,
			// with the FileNotFoundException as its cause.
			try {
				form.extract(context, originalTemplateId, cargoKey);
			} catch (FileNotFoundException e) {
				throw new IOException(context.getString(R.string.libf2butilities_sentform_missingTemplateResource), e);
			}

			// Load the schema
			File schemaFile = new File(form.dir, "schema.xml");
			ValueReader reader = null;
			try {
				reader = new XmlFormReader(schemaFile);
				form.schema = Form.load(reader, form);
			} finally {
				// close() runs even when loading throws.
				if (reader != null) reader.close();
			}

			// Select the layout file to use
			File layoutFile = new File(form.dir, "layout.Tablet.xml");
			// Prefers the tablet layout and falls back to the mobile one when no tablet file was
			// extracted.
			if (!layoutFile.exists()) layoutFile = new File(form.dir, "layout.Mobile.xml");

			// Load the layout
			reader = null;
			try {
				reader = new XmlFormReader(layoutFile);
				form.layout = FormLayout.load(reader, form.schema, form);
			} finally {
				if (reader != null) reader.close();
			}

			// Load the data
			File dataFile = new File(form.dir, "data.xml");
			reader = null;
			try {
				reader = new XmlFormReader(dataFile);
				// Data loads last because it fills the schema, which must already exist;
				// notifyPagesEntered then runs on the filled form.
				form.schema.loadData(reader);
				form.schema.notifyPagesEntered();
			} finally {
				if (reader != null) reader.close();
			}
			// ok is set only after every step succeeded; otherwise the finally clause releases the
			// partial form and deletes its directory before the exception propagates.
			ok = true;

		} finally {

			// Ensure everything is cleared up
			if (!ok) form.release();
		}

		return form;
	}

	private void extract(final Context context, final UUID resourceKey, final byte[] cargoKey) throws EnvelopeException, IOException {

		// Search the archive for a matching file
		ResourceHandle envelope = new ResourceHandle(context, resourceKey, cargoKey);
		try {
			File filterFile = envelope.findFile(new EformFileFilter(this));

			// Extract the zip
			FileUtils.unzip(filterFile, dir, false);
		} finally {
			// reset runs even when finding or unzipping the file throws.
			envelope.reset();
		}
	}

	@Override
	public void copyTo(final String fromFileName, final String toFileName) throws IOException {
		throw new IOException("Sent forms are readonly");
	}

	@Override
	public void delete(final String filename) {
		throw new RuntimeException("Sent forms are readonly");
	}

	public File getDataDir() {
		return new File(dir, "data");
	}

	public File getResourcesDir() {
		return new File(dir, "resources");
	}

	@Override
	public Form getDataSource() {
		return schema;
	}

	@Override
	public FormLayout getConfig() {
		return layout;
	}

	@Override
	public File resolveFile(final String fileName) {
		// Resolves names under the layout.Tablet folder of the temp directory, whichever layout
		// file was loaded.
		return new File(dir, "layout.Tablet" + File.separator + fileName);
	}

	@Override
	public File tempFile(final String fileName) {
		return new File(getDataDir(), fileName);
	}

	@Override
	public InputStream openInput(final String filename) throws FileNotFoundException {
		File file = new File(getDataDir(), filename);
		// A missing file yields null rather than an exception.
		if (!file.exists()) return null;
		return new FileInputStream(file);
	}

	@Override
	public OutputStream openOutput(final String filename) throws IOException {
		throw new IOException("Sent forms are readonly");
	}

	/**
	 * Clears the layout, stops schema events and deletes the temp directory; getDataSource and
	 * getConfig return null afterwards.
	 */
	public void release() {

		// Release the UI...
		layout = null;

		// ...and the schema
		if (schema != null) {
			schema.stopEvents();
			schema = null;
		}

		// Clean up the disk space
		if (dir != null && dir.exists()) {
			FileUtils.deleteRecursively(dir);
			dir = null;
		}
	}
}
