/*
 * Pairs a task with the tracked listener added to it, so the listener can be removed later.
 */
package com.teldaren.app.common;

final class TaskEntry
{
	public ListenableAsyncTask task;
	public TrackedTaskListener listener;
	
	TaskEntry()
	{
		
	}
}
