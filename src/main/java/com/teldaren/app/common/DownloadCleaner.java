package com.teldaren.app.common;

import android.content.Context;

import java.io.File;
import java.util.UUID;

/**
 * Removes downloaded resource files (files/resources/{resourceKey}) that no ResourceStore row
 * refers to any more, such as files left behind by resources the server deleted.
 */
final class DownloadCleaner {

	private DownloadCleaner() {
	}

	static void startCleanup(Context context) {
		DataAccess database = DataAccess.getInstance(context);
		File[] files = new File(context.getFilesDir(), "resources").listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			UUID resourceKey;
			try {
				resourceKey = UUID.fromString(file.getName());
			} catch (IllegalArgumentException e) {
				continue;
			}
			if (database.findResourceStore(resourceKey) == null) {
				FileUtils.deleteRecursively(file);
			}
		}
	}
}
