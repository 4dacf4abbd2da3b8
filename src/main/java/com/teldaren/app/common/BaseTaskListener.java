/*
 * Adapts task callbacks to two overridable hooks: onStart runs when the task begins or is already
 * running at attach, and handleResult receives the result, replayed at attach if the task has
 * already finished.
 */
package com.teldaren.app.common;

public class BaseTaskListener implements TaskListener
{
	private ListenableAsyncTask task;
	
	@SuppressWarnings("unchecked")
	@Override
	public void attach(ListenableAsyncTask task)
	{
		this.task = task;
		
		switch (task.getStatus())
		{
			case FINISHED:
				this.handleResult(task.getResult());
				break;
			case RUNNING:
				this.onStart();
				break;
		}
	}
	
	public void handleResult(Object result)
	{
		
	}
	
	@Override
	public void onProgress(Object... progress)
	{
		
	}
	
	@Override
	public void onResult(Object result)
	{
		this.handleResult(result);
	}
	
	public void onStart()
	{
		
	}
	
	@Override 
	public void detach()
	{
		this.task = null;
	}

	@Override
	public void onPreExecute()
	{
		this.onStart();
	}
}
