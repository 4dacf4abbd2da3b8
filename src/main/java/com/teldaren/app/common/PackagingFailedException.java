/*
 * Checked exception with no message, thrown when form packaging does not succeed.
 */
package com.teldaren.app.common;

public final class PackagingFailedException extends Exception { }
