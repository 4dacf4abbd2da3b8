/*
 * Gives access to the files inside a stored resource by extracting its envelope into a working
 * directory. Each handle gets its own randomly named directory under the app temp directory.
 * getCargoFile, findFile and getSingleFile all call ensureExtracted first. reset deletes that
 * directory and clears the extracted flag.
 */
package com.teldaren.app.common;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.UUID;

public final class ResourceHandle {
	private DataAccess repository;
	private UUID resourceId;
	private File workDir;
	/**
	 * Optional key material passed to extractCargo in place of the resource store's key; the first
	 * constructor leaves it null.
	 */
	private byte[] data;

	private boolean extracted;
	private File cargoFile;

	public ResourceHandle(Context context, UUID resourceId) {
		this.resourceId = resourceId;
		this.repository = DataAccess.getInstance(context);
		this.data = null;
		this.workDir = new File(FileUtils.getTempDir(context), UUID.randomUUID().toString());
	}

	public ResourceHandle(Context context, UUID resourceId, byte[] data) {
		this.resourceId = resourceId;
		this.repository = DataAccess.getInstance(context);
		this.data = data;
		this.workDir = new File(FileUtils.getTempDir(context), UUID.randomUUID().toString());
	}

	/**
	 * Requires the stored resource file to exist; otherwise a FileNotFoundException names the
	 * resource id. The envelope is opened with workDir, and its cargo is written to workDir/cargo.
	 */
	private void ensureExtracted() throws EnvelopeException, FileNotFoundException {
		if (!extracted) {
			workDir.mkdirs();
			
			// get the path of the stored resource
			File resource = repository.getResourceFile(resourceId);
			if (!resource.exists()) {
				throw new FileNotFoundException(String.format("Requested resource %s is not available.", resourceId));
			}
			
			// load the envelope
			Envelope envelope = new Envelope(workDir);
			envelope.open(resource);
			
			// extract it somewhere and give back a file
			File destCargo = new File(workDir, "cargo");
			// Key choice: the constructor's data when given, else the store's cargoSymmetricKey,
			// else null when no store is recorded for this resource.
			if (data == null) {
				ResourceStore store = repository.findResourceStore(resourceId);
				if (store == null) {
					envelope.extractCargo(destCargo, null);
				} else {
					envelope.extractCargo(destCargo, store.cargoSymmetricKey);
				}
			} else {
				envelope.extractCargo(destCargo, data);
			}
			this.cargoFile = destCargo;

		}
	}

	/**
	 * The filter must match exactly one entry in the cargo directory: none gives
	 * FileNotFoundException, and two or more give IOException.
	 */
	public File findFile(FilenameFilter filter) throws EnvelopeException, IOException {
		ensureExtracted();
		
		File[] files = cargoFile.listFiles(filter);
		if (files.length == 0) {
			throw new FileNotFoundException("The resource does not contain any matching files.");
		}
		
		if (files.length > 1) {
			throw new IOException("The resource contains more than matching one file.");
		}
		
		return files[0];
	}

	public void reset() {
		this.extracted = false;
		// Removes everything extracted, so the next accessor extracts again into a recreated
		// workDir.
		FileUtils.deleteRecursively(workDir);
	}

	public File getCargoFile() throws EnvelopeException, FileNotFoundException {
		ensureExtracted();
		return cargoFile;
	}

	public File getSingleFile() throws EnvelopeException, IOException {
		ensureExtracted();
		
		// Applies the same single-entry rule as findFile to every entry in the cargo directory.
		File[] files = cargoFile.listFiles();
		if (files.length == 0) {
			throw new FileNotFoundException("The resource does not contain any files.");
		}
		
		if (files.length > 1) {
			throw new IOException("The resource contains more than one file.");
		}
		
		return files[0];
	}
}
