/*
 * Keeps RootFileSystem instances under lowercased identifiers and serves each FileSystem call on a
 * "root>resource" path. It splits off the root, checks that the root is mounted, and passes the
 * resource part to that root. A root must be mounted before paths that name it resolve, and root
 * names match case-insensitively.
 */
package com.teldaren.forms.model;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RootRegistry implements FileSystem {
	private HashMap roots = new HashMap();

	private RootFileSystem getRoot(String id) {return (RootFileSystem) this.roots.get(id.toLowerCase());}

	private VirtualFilePath resolvePath(String uri) throws IOException {
		VirtualFilePath vfp = null;
		if (uri != null && uri.length() != 0) {
			// Paths have the form "root>resource":
			Pattern pattern = Pattern.compile("^(?:(\\w+(?: \\w+)*)>)?(.*)$");
			Matcher matcher = pattern.matcher(uri);
			// For "Media Files>img/a.png", group 1 is "Media Files" and group 2 is "img/a.png".
			// For "img/a.png", group 1 is null, and for "docs>", group 2 is empty, so both leave
			// vfp null.
			if (matcher.matches())
				if (matcher.group(1) != null && matcher.group(1).length() != 0)
					if (matcher.group(2) != null && matcher.group(2).length() != 0)
						vfp = new VirtualFilePath(matcher.group(1), matcher.group(2));
		}

		// Null, empty or root-less input raises IOException, while a well-formed path to an
		// unmounted root raises FileNotFoundException.
		if (vfp == null) throw new IOException("Invalid path string " + uri);
		if (this.getRoot(vfp.getRoot()) == null)
			throw new FileNotFoundException("The requested root has not been mounted.");

		return vfp;
	}

	public final void mount(String id, RootFileSystem root) {
		if (!VirtualFilePath.isValidRoot(id))
			throw new IllegalArgumentException(
				String.format("The string '%s' is not a valid root identifier", id));
		// Keys are lowercased, so mounting "Docs" after "docs" is rejected as a duplicate.
		if (this.roots.containsKey(id.toLowerCase()))
			throw new IllegalArgumentException(String.format("There is already a root mounted with the name '%s'", id));
		else this.roots.put(id.toLowerCase(), root);
	}

	@Override public final boolean exists(String path) throws IOException {
		VirtualFilePath vfp = this.resolvePath(path);
		return this.getRoot(vfp.getRoot()).exists(vfp.getResource());
	}

	@Override public final InputStream openStream(String path) throws IOException {
		VirtualFilePath vfp = this.resolvePath(path);
		return this.getRoot(vfp.getRoot()).openStream(vfp.getResource());
	}

	@Override public final File getFile(String path) throws IOException {
		VirtualFilePath vfp = this.resolvePath(path);
		RootFileSystem root = this.getRoot(vfp.getRoot());
		return root != null ? root.getFile(vfp.getResource()) : null;
	}
}
