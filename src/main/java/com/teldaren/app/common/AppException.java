/*
 * Checked exception carrying only a message, with no cause attached.
 */
package com.teldaren.app.common;

public final class AppException extends Exception
{
	public AppException(String message)
	{
		super(message);
	}
}
