package com.teldaren.forms.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class HostVfsRoot implements RootFileSystem {
	private String rootPath;

	/**
	 * Creates a file system resolver that resolves resources using the host file system.
	 */
	public HostVfsRoot() {
	}

	/**
	 * Creates a file system resolver that resolves resources using the host file system starting from the specified
	 * root path.
	 *
	 * @param rootNode
	 *            a fully qualified path to folder to use as root.
	 */
	public HostVfsRoot(String rootNode) {
		// resolvePath puts its own '/' between rootPath and the name.
		rootPath = rootNode;

		if ((rootNode != null) && ((rootNode.length() == 0) || (rootNode.charAt(rootNode.length() - 1) != '/')))
			rootNode += '/';
	}

	/**
	 * Resolves name into a fully qualified path.
	 */
	private String resolvePath(String name) {
		// find if there any root defined
		if (rootPath == null)
			return name;

		// Names are checked only when a root is set; with no root the name is used unchanged.
		if ((name == null) || (name.length() == 0))
			throw new IllegalArgumentException(Messages.getMessage("HostVfsRoot.invalidResourceName"));

		// normalize resource part of path
		if (name.charAt(0) == '/')
			name = name.substring(1);

		String resolved = rootPath + "/" + name;

		// the resolved resource must stay within the root folder
		Path base = Paths.get(rootPath + "/").toAbsolutePath().normalize();
		// Normalizing collapses "..", so with root /data the name "../etc/x" becomes /etc/x and is
		// rejected. Path.startsWith compares whole segments, so /data2 does not count as inside
		// /data.
		Path target = Paths.get(resolved).toAbsolutePath().normalize();
		if (!target.startsWith(base))
			throw new IllegalArgumentException(Messages.getMessage("HostVfsRoot.invalidResourceName"));

		return resolved;
	}

	@Override
	public final InputStream openStream(String resourceId) throws FileNotFoundException {
		return new FileInputStream(resolvePath(resourceId));
	}

	@Override
	public final boolean exists(String resourceId) {
		// A null or empty id gives false instead of throwing.
		if ((resourceId == null) || (resourceId.length() == 0))
			return false;

		boolean result = false;
		File file = new File(resolvePath(resourceId));
		if (file.exists() && file.isFile())
			result = true;

		return result;
	}

	@Override
	public final File getFile(String resourceId) {
		File file = new File(resolvePath(resourceId));
		// Gives null for a missing path or a directory.
		return (file.exists() && file.isFile()) ? file : null;
	}
}
