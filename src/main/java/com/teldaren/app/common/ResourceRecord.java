package com.teldaren.app.common;

/**
 * Plain holder for a named file's path, MIME type, content bytes and thumbnail bytes.
 */
public final class ResourceRecord {

	public String name;
	public String path;
	public String mimeType;
	public byte[] content;
	public byte[] thumbnail;	
	
}
