/*
 * Keeps async tasks reachable across tracker instances that share a namespace. Tasks live in a
 * process-wide map keyed by namespace and task id, while each tracker holds its own id-to-entry
 * map of the listeners it attached. The namespace is saved to a Bundle and restored by fromBundle,
 * so a new tracker can call reattach and reconnect to tasks an earlier one started.
 */
package com.teldaren.app.common;

import android.os.Bundle;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class ManagedTaskTracker 
{
	String namespace;
	Map pendingTasks = new HashMap();
	
	/**
	 * Shared by every tracker and reached only through the synchronized static helpers, with keys
	 * of the form namespace + "." + id.
	 */
	private static Map tasks = new HashMap();
	
	@SuppressWarnings("unchecked")
	private static synchronized ListenableAsyncTask getTask(String scope, String id)
	{
		return (ListenableAsyncTask)tasks.get(scope + "." + id);
	}
	
	public static ManagedTaskTracker fromBundle(Bundle bundle)
	{
		// A null bundle, or one without the saved namespace, yields a fresh random namespace, so
		// reattach finds nothing.
		String namespace = bundle != null && 
			bundle.containsKey("com.teldaren.field2base.ManagedTaskTracker.namespace")
			?
			bundle.getString("com.teldaren.field2base.ManagedTaskTracker.namespace")
			:
			UUID.randomUUID().toString();

		return new ManagedTaskTracker(namespace);
	}
	
	@SuppressWarnings("unchecked")
	private static synchronized void putTask(String scope, String id, ListenableAsyncTask task)
	{
		tasks.put(scope + "." + id, task);
	}
	
	@SuppressWarnings("unchecked")
	static synchronized void removeTask(String scope, String id)
	{
		tasks.remove(scope + "." + id);
	}
	
	public ManagedTaskTracker()
	{
		this(UUID.randomUUID().toString());
	}
	
	private ManagedTaskTracker(String namespace)
	{
		this.namespace = namespace;
	}
	
	@SuppressWarnings("unchecked")
	public final void cancelAll()
	{
		// Only detaches this tracker's listeners and forgets them; the tasks keep running and stay
		// in the shared map until a tracked listener sees them finish.
		for (TaskEntry entry : (Collection<TaskEntry>)pendingTasks.values())
		{
			entry.task.removeListener(entry.listener);
		}
		
		pendingTasks.clear();
	}
	
	@SuppressWarnings("unchecked")
	public final <P> void execute(
			String taskId, 
			ListenableAsyncTask task,
			TaskListener listener,
			P... params
	)
	{
		TaskEntry entry = new TaskEntry();
		
		entry.task = task;
		entry.listener = new TrackedTaskListener(this, taskId, listener);
		entry.task.addListener(entry.listener);
		
		this.pendingTasks.put(taskId, entry);
		putTask(this.namespace, taskId, task);
		task.execute(params);
	}
	
	@SuppressWarnings("unchecked")
	public final boolean reattach(String taskId, TaskListener listener)
	{
		ListenableAsyncTask task = getTask(this.namespace, taskId);
		
		if (task == null)
			return false;
		
		TaskEntry entry = new TaskEntry();
		
		entry.task = task;
		entry.listener = new TrackedTaskListener(this, taskId, listener);
		entry.task.addListener(entry.listener);
		
		this.pendingTasks.put(taskId, entry);
		
		return true;
	}
	
	public final void saveState(Bundle bundle)
	{
		bundle.putString("com.teldaren.field2base.ManagedTaskTracker.namespace", this.namespace);
	}
}
