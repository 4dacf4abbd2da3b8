/*
 * AsyncTask that fans its main-thread callbacks out to any number of TaskListeners and remembers
 * its result, so a listener added after completion can still receive it through attach.
 */
package com.teldaren.app.common;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public abstract class ListenableAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
	/**
	 * Volatile so getResult sees the value stored in onPostExecute from any thread.
	 */
	private volatile Object result;
	private List listeners = new ArrayList();
	
	public final ListenableAsyncTask addListener(TaskListener listener)
	{
		listeners.add(listener);
		// Attaching right away lets the listener react to the task's current status, such as a
		// result that is already in.
		listener.attach(this);
		return this;
	}
	
	public final Object getResult()
	{
		return result;
	}
	
	final void reportProgress(Progress... values)
	{
		publishProgress(values);
	}
	
	public final ListenableAsyncTask removeListener(TaskListener listener)
	{
		listeners.remove(listener);
		listener.detach();
		return this;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected final void onPostExecute(Result result)
	{
		this.result = result;
		
		for (TaskListener listener : (List<TaskListener>)listeners)
		{
			listener.onResult(result);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected final void onPreExecute()
	{
		for (TaskListener listener : (List<TaskListener>)listeners)
		{
			listener.onPreExecute();
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected final void onProgressUpdate(Progress... values)
	{
		for (TaskListener listener : (List<TaskListener>)listeners)
			listener.onProgress(values);
	}
}
