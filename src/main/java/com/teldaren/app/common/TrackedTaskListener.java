/*
 * Forwards task callbacks to a listener that may be null while keeping a ManagedTaskTracker's maps
 * current. Once its task has finished, it removes the task's entries from both the shared map and
 * the tracker's pending map.
 */
package com.teldaren.app.common;

import android.os.AsyncTask;

final class TrackedTaskListener implements TaskListener
{
	private String key;
	private TaskListener listener;
	final ManagedTaskTracker tracker;
	
	public TrackedTaskListener(ManagedTaskTracker tracker, String key, TaskListener listener)
	{
		this.tracker = tracker;
		this.key = key;
		this.listener = listener;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final void attach(ListenableAsyncTask task)
	{
		// Covers a task that finished while no tracked listener was attached, so its entries were
		// never cleared by onResult.
		if (task.getStatus() == AsyncTask.Status.FINISHED)
		{
			ManagedTaskTracker.removeTask(this.tracker.namespace, this.key);
			tracker.pendingTasks.remove(this.key);
		}
		
		if (this.listener != null)
			this.listener.attach(task);
	}

	@Override
	public final void onProgress(Object... progress)
	{
		if (this.listener != null)
			this.listener.onProgress(progress);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onResult(Object result)
	{
		ManagedTaskTracker.removeTask(this.tracker.namespace, this.key);
		tracker.pendingTasks.remove(this.key);
		
		if (this.listener != null)
			this.listener.onResult(result);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void detach()
	{
		if (this.listener != null)
			this.listener.detach();
	}

	@Override
	public final void onPreExecute()
	{
		if (this.listener != null)
			this.listener.onPreExecute();
	}
}
