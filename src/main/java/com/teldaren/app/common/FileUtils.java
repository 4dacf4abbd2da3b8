package com.teldaren.app.common;

import android.content.Context;

import com.teldaren.android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An assortment of file-related utility functions.
 */
public final class FileUtils {
	/**
	 * Computes the total size of all files in the specified directory.
	 * 
	 * @param directoryOrZip The directory whose size should be computed.
	 * @param filter A filter that determines which files should be included in the compuation.
	 *   Pass null to include all files as they are.
	 * @return The total size of the directory, in bytes.
	 */
	public static long getDirectorySize(final File directoryOrZip, final FilenameFilter filter) {
		// A path that does not exist, or is a regular file rather than a directory, yields 0 and
		// not its own length.
		long total = 0;
		if (directoryOrZip.exists() && directoryOrZip.isDirectory()) {
			for (final File f : directoryOrZip.listFiles()) {
				// if the current value is a directory, then check the contents to figure out
				// the right total size of the directory.
				if (f.isDirectory()) {
					// Subdirectories are always descended into. The filter only judges files, and
					// it receives the directory that directly holds each file.
					total += getDirectorySize(f, filter);

				} else {
					// when the current value is a file, then check if the file
					// should be filtered, or if we should use its full size
					if (filter == null || filter.accept(directoryOrZip, f.getName())) {
						total += f.length();
					}
				}
			}
		}
		return total;
	}

	/**
	 * Retrieves an application-specific location for temporary files.
	 * 
	 * @param context the context in which the method is called
	 * @return File which is a directory for temporary files
	 */
	public static File getTempDir(final Context context) {
		// The directory is created on each call if needed. The result of mkdirs is ignored, so the
		// File is returned even when creation fails.
		File dir = new File(context.getFilesDir(), "temp");
		dir.mkdirs();
		return dir;
	}

	/**
	 * Given a file name, sanitizes the name and returns an equivalent name that is safe
	 * for use in the file system. Every character that is not an ASCII letter or digit
	 * is replaced with an underscore, and the name is truncated to at most 60 characters.
	 * 
	 * @param filenameCandidate the name that should be sanitized.
	 * @return a sanitized file name.
	 */
	public static String sanitizeFileName(final String filenameCandidate) {
		// truncate inputs that are longer than 60 characters
		String data = filenameCandidate;
		// Truncation happens before replacement, so the result never exceeds 60 chars. An empty
		// input gives an empty string.
		if (data.length() > 60) {
			data = data.substring(0, 60);
		}

		final StringBuilder builder = new StringBuilder(data);
		for (int i = 0; i < builder.length(); i++) {
			char ch = builder.charAt(i);
			// The test works per UTF-16 char, so a non-ASCII letter becomes one underscore and a
			// surrogate pair becomes two. The dot is replaced too: "Site Report #3.pdf" becomes
			// "Site_Report__3_pdf".
			boolean valid = (ch >= 'a' && ch <= 'z')
				|| (ch >= 'A' && ch <= 'Z')
				|| (ch >= '0' && ch <= '9');
			if (!valid) {
				builder.setCharAt(i, '_');
			}
		}
		return builder.toString();
	}

	/**
	 * Formats a date relative to the current date.
	 * If the specified date is today, it is formatted as "Today" followed by the short time.
	 * If the date is yesterday, it is formatted as "Yesterday" followed by the short time.
	 * Otherwise, the date is formatted in the long date style.
	 * <p/>
	 * The resulting string will be a different translation depending on the
	 * translation set for the application. 
	 * 
	 * @param date The date to format.
	 * @param context The context used to get the format strings.
	 * @return A string containing the formatted date.
	 */
	public static String formatRelativeDate(final Date date, final Context context) {
		// Both calendars use the device's default time zone, so "today" follows the local clock.
		final Calendar dateCal = Calendar.getInstance();
		dateCal.setTime(date);

		// if the specified date and current date both have the same date,
		// then format the date as "Today <time>",
		// where "Today" is translated into the user's language
		final Calendar nowCal = Calendar.getInstance();
		// Calendar days are compared, not elapsed time. A date at 23:59 seen at 00:01 counts as
		// yesterday even though only two minutes apart.
		if (dateCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)
			&& dateCal.get(Calendar.DAY_OF_YEAR) == nowCal.get(Calendar.DAY_OF_YEAR)) {
			return context.getString(R.string.libf2butilities_common_today)
				+ " "
				+ DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
		}

		// if the specified date is yesterday, then format it as "Yesterday <time>",
		// where "Yesterday" is based on the user's language
		nowCal.add(Calendar.DATE, -1);
		// Stepping back with Calendar.add crosses year boundaries. On the first day of a year, the
		// previous day has the prior YEAR and that year's last DAY_OF_YEAR.
		if (dateCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)
			&& dateCal.get(Calendar.DAY_OF_YEAR) == nowCal.get(Calendar.DAY_OF_YEAR)) {
			return  context.getString(R.string.libf2butilities_common_yesterday)
				+ " "
				+ DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
		}

		// Future dates and anything before yesterday land here, with no time part.
		return DateFormat.getDateInstance(DateFormat.LONG).format(date);
	}

	/**
	 * Copies a file to a different file location.
	 *
	 * @param sourceFile the file to copy.
	 * @param targetFile the location where the file should be copied.
	 * @throws IOException if there is an error while copying the file. 
	 */
	public static void copyFile(final File sourceFile, final File targetFile) throws IOException {
		// Declared outside the try so the finally block closes whichever stream was opened. When
		// the target cannot be opened, the source is still closed.
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(sourceFile);

			// get the total size of the file, so that we can check it after the copying
			final long totalSize = sourceFile.length();
			long size = 0;

			out = new FileOutputStream(targetFile);

			// copy the source file into the outputstream
			final byte[] buf = new byte[10000];
			int len = in.read(buf);
			while (len > 0) {
				out.write(buf, 0, len);
				size += len;
				len = in.read(buf);
			}
			// Data is flushed and synced before the size check. A copy found to be short has
			// therefore already been written, and the partial target file stays in place.
			out.flush();
			
			// sync the file descriptor before closing the stream so that the data reaches the disk
			out.getFD().sync();

			// now check if some of the expected data did not make it to the file, if yes throw exception
			if (size != totalSize) {
				// The length was read before copying, so a source that grows or shrinks during the
				// copy also ends up here.
				throw new IOException("Incomplete file copy.");
			}

		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Compresses the files in a directory into a zip file.
	 * 
	 * @param targetDirectory The directory to compress.
	 * @param zipFile the file that will be created as a result of the compression.
	 * @throws IOException if there is a problem reading a file or saving an entry in the zip.
	 */
	public static void zipDirectory(final File targetDirectory, final File zipFile) throws IOException {
		// call sister method
		zipDirectory(targetDirectory, zipFile, null);
	}

	/**
	 * Compresses the files in a directory into a zip file.
	 * 
	 * @param targetDirectory The directory to compress.
	 * @param zipFile the file that will be created as a result of the compression.
	 * @param filter A file filter that lets us limit which files are included in the zip.
	 *   Pass null if you want to include all files in the folder.
	 * @throws IOException if there is a problem reading a file or saving an entry in the zip.
	 */
	public static void zipDirectory(final File targetDirectory, final File zipFile, final FilenameFilter filter)
	    throws IOException {
		final org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream zip = new org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream(zipFile);
		// Entry names are relative to targetDirectory. The directory itself gets no entry.
		addToZip(targetDirectory, zip, filter, "");
		zip.finish();
		zip.close();
	}

	/**
	 * Extracts a zip file into a given output folder.
	 * Existing files in the output folder are only overwritten when requested.
	 * 
	 * @param zipFile The Zip file to use for the extraction.
	 * @param outputTarget the folder where you want the files to be extracted.
	 * @param overwriteFiles whether existing files in the output folder are overwritten.
	 * @throws IOException if there is a problem creating a file or reading a file from the zip stream.
	 */
	public static void unzip(final File zipFile, final File outputTarget, final boolean overwriteFiles) throws IOException {
		// open the zip file
		ZipFile zipData = null;
		try  {
			zipData = new ZipFile(zipFile);
			// The canonical form resolves ".." and symbolic links in outputTarget once, before any
			// entry is compared against it.
			final String basePath = new File(outputTarget, "").getCanonicalPath();
			final Enumeration<? extends ZipEntry> zipEntries = zipData.entries();
			while (zipEntries.hasMoreElements()) {
				final ZipEntry entry = zipEntries.nextElement();
				final File file = new File(outputTarget, entry.getName());
				// Every entry is checked before anything is written for it. A name such as
				// "../../x" aborts the whole extraction, and entries extracted before it remain on
				// disk.
				if (!isWithinDirectory(basePath, file)) {
					throw new IOException("Zip entry is outside of the target folder: " + entry.getName());
				}

				// if the file exists, only overwrite it when requested
				if (overwriteFiles || !file.exists()) {
					if (entry.isDirectory()) {
						// if the entry is a directory, create the directory
						file.mkdirs();

					} else {
						// make sure the parent directory exists
						if (file.getParentFile() != null) {
							// The parent is created even when no directory entry precedes the
							// file, because archives need not list directories first.
							file.getParentFile().mkdirs();
						}

						// copy the entry to the file
						FileOutputStream out = null;
						InputStream in = null;
						try {
							in = zipData.getInputStream(entry);
							out = new FileOutputStream(file);
							copyStream(in, out, 8192);
							out.flush();
							
							// sync the file descriptor before closing the stream so that the data reaches the disk
							out.getFD().sync();

						} finally {
							if (in != null) {
								in.close();
							}
							if (out != null) {
								out.close();
							}
						}
					}
				}
			}

		} finally {
			// for safety's sake, we close off the zipfile no matter what
			if (zipData != null) {
				zipData.close();
			}
		}
	}

	/**
	 * Extracts a zip file into a given output folder, overwriting any existing files in the process.
	 * 
	 * @param zipFile The Zip file to use for the extraction.
	 * @param outputTarget the folder where you want the files to be extracted.
	 * @throws IOException if there is a problem creating a file or reading a file from the zip
	 *            stream.
	 */
	public static void unzipOverwrite(final File zipFile, final File outputTarget) throws IOException {
		unzip(zipFile, outputTarget, true);
	}

	/**
	 * Checks whether a file resolves to a location inside the given canonical directory path.
	 *
	 * @param basePath the canonical path of the directory.
	 * @param file the file to check.
	 * @return true if the file is the directory itself or lies below it.
	 * @throws IOException if the canonical path of the file cannot be determined.
	 */
	private static boolean isWithinDirectory(final String basePath, final File file) throws IOException {
		final String filePath = file.getCanonicalPath();
		// The separator is appended so that a sibling sharing the prefix is rejected. With base
		// "/x/out", "/x/output/f" fails while "/x/out/f" passes.
		final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		// An equal path is an entry that names the folder itself, such as "./".
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	/**
	 * Copies data from an input stream into an output stream.
	 * 
	 * @param in the stream from which data is read.
	 * @param out the stream where that data is written.
	 * @param bufferSize The size of the buffer used for the copy.
	 * @throws IOException if there is a problem reading or writing the data.
	 */
	public static void copyStream(final InputStream in, final OutputStream out, final int bufferSize) throws IOException {
		// Transfer bytes from in to out
		final byte[] buf = new byte[bufferSize];
		int len;
		// Only -1 ends the loop. Neither stream is flushed or closed here; the caller owns both.
		while ((len = in.read(buf, 0, buf.length)) != -1) {
			out.write(buf, 0, len);
		}
	}

	/**
	 * Recursively deletes a directory and its contents.
	 * 
	 * @param file The file or directoy to delete.
	 * @return true if the directory and all contents were deleted, and false if there
	 *   was a problem deleting one or more files along the way.
	 */
	public static boolean deleteRecursively(final File file) {
		// A null or missing file counts as a successful delete.
		boolean success = true;
		if (file != null) {
			if (!file.exists()) {
				success = true;

			} else {
				// when the current value is a directory, we delete all of the entries inside it
				// before removing the directory itself
				final File[] listed = file.listFiles();
				final File[] files = listed != null ? listed : new File[0];
				for (final File f : files) {
					if (f.isDirectory()) {
						// The delete call comes before "&& success" so that it still runs after an
						// earlier failure. Swapping the operands would short-circuit and stop
						// deleting at the first failure.
						success = deleteRecursively(f) && success;

					} else {
						success = f.delete() && success;
					}
				}

				// The directory goes last because File.delete fails on a directory that is not
				// empty.
				success = file.delete() && success;
			}
		}

		return success;
	}

	/**
	 * Retrieves an application-specific location on the file system where arbitrary
	 * files can be stored.
	 *
	 * @param context the context in which this method is called.
	 * @return a File object that references the directory where files can be stored.
	 */
	public static File getDataStorageDir(final Context context) {
		// Same pattern as getTempDir: the directory is created if needed, and a creation failure
		// is not reported.
		final File dir = new File(context.getFilesDir(), "datastorage");
		dir.mkdirs();
		return dir;
	}

	/**
	 * Returns a unique filename based on the file name and path of the specified file object.
	 * This unique file name works by appending a digit to the file name, in case we have to
	 * make filenames up.
	 *
	 * @param originalFile A file object whose location we wish to use for the file name.
	 * @returns a File object where no file with the specificed name exists.
	 */
	public static File uniqueFile(final File originalFile) {
		// This is what our filename and extension looks like (possibly with a path before it):
		// Hello World.jpg
		int suffix = 1;
		// Returns originalFile itself when nothing exists at that path.
		File possible = originalFile;

		// grab the file name and break it into name + extension
		String fullfile = originalFile.getAbsolutePath();
		// The last dot in the file name is used; a name without one gets an empty extension. With
		// "/x/Hello World.jpg", candidates
		// are "/x/Hello World_1.jpg", then "_2", and so on. The suffix is always added to the base
		// name, never to the previous candidate.
		int extensionstart = fullfile.lastIndexOf(".");
		if (extensionstart <= fullfile.lastIndexOf(File.separatorChar)) {
			extensionstart = fullfile.length();
		}
		String extension = fullfile.substring(extensionstart, fullfile.length());
		String filename = fullfile.substring(0, fullfile.length() - extension.length());

		// now iterate through to find a possible filename that is not used
		while (possible.exists()) {
			// add the next digit and extension back to the file and recheck
			String newname = filename + "_" + suffix + extension;
			possible = new File(newname);
			suffix++;
		}

		// The name is only checked, not created, so it is free only at the moment of the check.
		return possible;
	}

	/**
	 * Moves all files (but not subdirectories) from one directory into another.
	 *
	 * @param sourcedir the directory containing the files to be moved.
	 * @param targetdir the directory where the files should be moved.
	 */
	public static void moveFiles(final File sourcedir, final File targetdir) {
		// Files whose rename fails stay in sourcedir with no error reported.
		targetdir.mkdirs();
		for (final File f : sourcedir.listFiles()) {
			if (f.isFile()) {
				f.renameTo(new File(targetdir, f.getName()));
			}
		}
	}

	/**
	 * Helper routine that recursively loops through all of the files in a directory and puts each
	 * one into a folder inside the zip file. Entry names are determined by appending each file
	 * name to the prefix.
	 * 
	 * @param directory the directory from which files will be added.
	 * @param zip the zip object into which the files will be added.
	 * @param filter a file filter to decide which files are to be put in the zip, pass null if you want all files included.
	 * @param prefix the prefix to add to each file name (use "" or the empty string if you want to leave the file names as is).
	 * @throws IOException if there is a problem creating or reading a file
	 */
	/* package */static void addToZip(final File directory, final org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream zip, final FilenameFilter filter, final String prefix) throws IOException {
		// put every file in the directory into the archive. Recursively invoke this function
		// if we find a directory
		FileInputStream in = null;
		// Entry names always use "/" whatever the platform separator. Directories produce no
		// entries of their own, so empty ones do not appear in the archive.
		for (final File f : directory.listFiles()) {
			if (f.isDirectory()) {
				// if the current value is a directory, add its contents, passing the
				// directory name as the new prefix to all of the files in the folder.
				addToZip(f, zip, filter, prefix + f.getName() + "/");

			} else if (filter == null || filter.accept(directory, f.getName())) {
				// when the current value is a file, then we add the file to the zip file
				final org.apache.commons.compress.archivers.zip.ZipArchiveEntry entry = zip.createArchiveEntry(f, prefix + f.getName());
				zip.putArchiveEntry(entry);
				in = new FileInputStream(f);

				// copy the file into the zip stream and save the entry
				copyStream(in, zip, 10240);
				in.close();
				zip.closeArchiveEntry();
			}
		}
	}
}
