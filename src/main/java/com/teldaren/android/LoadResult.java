/*
 * Holds a loader's outcome: the loaded items, or the exception that stopped loading.
 */
package com.teldaren.android;

import java.util.List;

final class LoadResult {
	public Exception error;
	public List items;
	LoadResult() {}
}
