/*
 * Shows a dialog for a task only if the task is still running 500 ms after it starts, so short
 * tasks end without a dialog appearing. A Handler posts the delayed show, while attaching to an
 * already running task shows it at once. Dismissal cancels any pending show, and a failure to show
 * or dismiss makes the listener skip the result.
 */
package com.teldaren.app.common;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

public abstract class DelayedDialogListener extends BaseTaskListener
{
	boolean attached;
	private Dialog dialog;
	private boolean dialogFailed = false;
	private Handler handler;
	private Runnable showRunnable;
	
	public DelayedDialogListener()
	{
		this.showRunnable = new DelayedDialogRunnable(this);
		// Handler() binds to the calling thread's Looper, so the listener must be built on a
		// thread that has one, such as the main thread.
		this.handler = new Handler();
	}
	
	protected abstract Dialog createDialog();
	
	private void dismissDialog()
	{
		// Cancels a delayed show that has not fired yet: if a task ends after 300 ms, the dialog
		// scheduled for 500 ms never appears.
		this.handler.removeCallbacks(this.showRunnable);
		
		if (this.dialog != null)
		{
			try
			{
				dialog.dismiss();
			}
			catch (IllegalArgumentException ex)
			{
				Log.e("FormsApp", "Ignoring IllegalArgumentException while dismissing a dialog for an async task.", ex);
				this.dialogFailed = true;
			}
			
			dialog = null;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final void attach(ListenableAsyncTask task)
	{
		super.attach(task);
		
		this.attached = true;
		
		if (task.getStatus() == AsyncTask.Status.RUNNING)
			this.showDialog();
	}
	
	protected final void showDialog()
	{
		this.handler.removeCallbacks(this.showRunnable);
		
		if (this.dialog == null)
		{
			this.dialog = this.createDialog();
			
			try
			{
				dialog.show();
			}
			catch (WindowManager.BadTokenException ex)
			{
				//the dialog's window could not be shown; skip it and drop the later result
				this.dialogFailed = true;
				this.dialog = null;
				Log.e("FormsApp", "Ignoring BadTokenException while showing a dialog for an async task.", ex);
			}
		}
	}
	
	@Override
	public final void onResult(Object result)
	{
		this.dismissDialog();
		
		if (this.dialogFailed)
			return;
		
		super.onResult(result);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void detach()
	{
		this.dismissDialog();
		super.detach();
		this.attached = false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onPreExecute()
	{
		super.onPreExecute();
		
		if (this.dialog == null)
		{
			//set or reset the timer to display the dialog after 500ms.
			this.handler.removeCallbacks(this.showRunnable);
			this.handler.postDelayed(this.showRunnable, 500);
		}
	}
}
