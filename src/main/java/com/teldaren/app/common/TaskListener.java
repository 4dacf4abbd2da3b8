/*
 * Callbacks a ListenableAsyncTask delivers to each registered listener.
 */
package com.teldaren.app.common;

public interface TaskListener
{
	void attach(ListenableAsyncTask task);
	void onProgress(Object... progress);
	void onResult(Object result);
	void detach();
	void onPreExecute();
}
