package com.teldaren.app.common;

/**
 * Represents a UniqueIdResponse object returned from an HTTP request.
 */
public class UniqueIdResponse {
	/**
	 * Filled from the response text of fetchNextUniqueId.
	 */
	public String value;
}
