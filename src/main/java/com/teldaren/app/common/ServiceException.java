/*
 * Carries a sync-service failure: fromResponse keeps the HTTP status message, code and
 * X-F2B-ErrorCode header, while the public constructor wraps another exception as the cause.
 */
package com.teldaren.app.common;

import okhttp3.Response;

public final class ServiceException extends Exception {

	/**
	 * Stays -1, and errorCode stays null, when the exception only wraps a cause.
	 */
	private int statusCode = -1;
	private String errorCode = null;
	
	private ServiceException(String detailMessage, int statusCode, String errorCode) {
		super(detailMessage);
		this.statusCode = statusCode;
		this.errorCode = errorCode;
	}
	
	public ServiceException(java.lang.Exception ex) {
		super(ex);
	}
	
	public static ServiceException fromResponse(Response response) {
		return new ServiceException(response.message(), response.code(), response.header("X-F2B-ErrorCode"));
	}
	
	public final String getErrorCode() {
		return this.errorCode;
	}
}
