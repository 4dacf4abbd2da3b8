package com.teldaren.app.common;

/**
 * Represents a DraftVersion object returned from an HTTP request.
 */
public class DraftVersion {
	/**
	 * Parsed from the response text of uploadDraftUpdate and uploadNewDraft.
	 */
	public int draftId;
	public int version;
}
