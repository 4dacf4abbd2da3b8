/*
 * Holds the outcome of loading a sent form, either the opened form or the exception that stopped
 * it.
 */
package com.teldaren.android;

import com.teldaren.app.common.SentForm;

final class LoadSentFormResult {
	public Exception error;
	public SentForm form;
}
