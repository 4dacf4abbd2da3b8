package com.teldaren.app.common;

/**
 * Plain holder for an envelope's crypto details: the algorithm, key and IV, and where the key
 * is kept.
 */
public final class ResourceRecord {

	public String algorithm;
	public String accessKeyName;
	public String accessKeyContainer;
	public byte[] iv;
	public byte[] key;	
	
}
