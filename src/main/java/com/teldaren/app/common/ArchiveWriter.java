package com.teldaren.app.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * A convenience class for compressing multiple files into a single archive.
 * Files can either be added as an individual file or as an entire folder.
 */
public final class ArchiveWriter {
	/**
	 * Set only by open. Every other method relies on it being non-null.
	 */
	private org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream archive;

	/**
	 * Private constructor. To open an archive, call the static method:
	 * {@link #open(File)} .
	 */
	private ArchiveWriter() {
	}

	/**
	 * Opens an archive file for writing.
	 * 
	 * @param target the file where the archive should be written.
	 * @return an ArchiveWriter that can be used to add files and folders to the archive.
	 * @throws FileNotFoundException if the file could not be opened for writing.
	 */
	public static ArchiveWriter open(final File target) throws FileNotFoundException {
		// The archive target is opened here, so a target that cannot be opened fails before any
		// writer is handed out.
		final ArchiveWriter writer = new ArchiveWriter();
		writer.archive = new org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream(new java.io.FileOutputStream(target));
		return writer;
	}

	/**
	 * Adds everything in a directory to the archive.
	 * Subdirectories are added recursively.
	 * 
	 * @param directoryToAdd the directory that should be added to the archive.
	 * @return the original ArchiveWriter, so that other files can be chained together.
	 * @throws IOException if there is a problem creating the zip file or reading one of the files.
	 */
	public ArchiveWriter addDirectory(final File directoryToAdd) throws IOException {
		// Passing null includes every file.
		return addDirectoryFiltered(directoryToAdd, (FilenameFilter) null);
	}

	/**
	 * Adds everything in a directory to the archive.
	 * Subdirectories are added recursively.
	 * 
	 * @param directoryToAdd the directory that should be added to the archive.
	 * @param filter the filter that determines which files to include. Pass null to include
	 *   all files.
	 * @return the original ArchiveWriter, so that other files can be chained together.
	 * @throws IOException if there is a problem creating the zip file or reading one of the files.
	 */
	public ArchiveWriter addDirectoryFiltered(final File directoryToAdd, final FilenameFilter filter) throws IOException {
		// Entry names are relative to directoryToAdd, which itself gets no folder entry. Adding
		// two directories that hold the same relative path produces the same entry name twice.
		FileUtils.addToZip(directoryToAdd, this.archive, filter, "");
		return this;
	}

	/**
	 * Adds an individual file to the archive. A separate entry will be created for each file.
	 * 
	 * @param fileToAdd the file that will be added to the archive.
	 * @param entryName the name of the entry that represents the file.
	 * @return the original ArchiveWriter, so that other files can be chained together.
	 * @throws IOException if there is a problem creating the zip file or reading one of the files.
	 */
	public ArchiveWriter addFile(final File fileToAdd, final String entryName) throws IOException {
		// open the appropriate folder in the zip and fill it with the file's contents
		final org.apache.commons.compress.archivers.zip.ZipArchiveEntry entry = this.archive.createArchiveEntry(fileToAdd, entryName);
		this.archive.putArchiveEntry(entry);
		final FileInputStream in = new FileInputStream(fileToAdd);

		// copy the file into the zip stream and save the entry
		FileUtils.copyStream(in, this.archive, 10240);
		in.close();
		this.archive.closeArchiveEntry();
		return this;
	}

	/**
	 * Finishes writing the archive and closes it.
	 * 
	 * @throws IOException if the archive could not be created or there was a problem writing one of
	 *             its contents.
	 */
	public void finish() throws IOException {
		this.archive.finish();
		// After this the archive is closed, so the writer cannot take further files.
		this.archive.close();
	}
}
