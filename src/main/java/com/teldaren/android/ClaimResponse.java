/*
 * Holds the claim API's JSON reply as Gson parses it. Result carries one of the codes below, and
 * ReturnForEditPreFillResourceUUID carries the prefill resource key.
 */
package com.teldaren.android;

public class ClaimResponse {
	/**
	 * Gson fills these fields by matching field names to JSON keys, so renaming them breaks
	 * parsing.
	 */
	public int Result;
	/**
	 * Read with UUID.fromString only after Result is RESULT_SUCCESS.
	 */
	public String ReturnForEditPreFillResourceUUID;

    // A successful response.
	public static final int RESULT_SUCCESS = 0;

	public static final int WORKFLOW_NOT_IN_PAUSE_FOR_REVIEW = 1;

	public static final int PREFILL_FAILED_TO_REASSIGN = 2;

	public static final int PREFILL_NOT_FOUND = 3;

	public static final int WORKFLOW_NOT_FOUND = 4;

	public static final int ORIGINAL_OWNER_NOT_FOUND = 5;

	public static final int NEW_OWNER_NOT_FOUND = 6;

	public static final int NOT_AUTHORIZED = 7;

	public static final int WORKFLOW_DEFINITION_DOES_NOT_ALLOW_CLAIM = 8;

	public static final int TARGET_USER_NOT_FOUND = 9;

    // An unknown error occurred.
	public static final int UNKNOWN_ERROR = 10;
}
