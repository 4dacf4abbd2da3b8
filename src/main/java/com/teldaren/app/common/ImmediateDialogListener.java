/*
 * Shows a dialog as soon as the task starts, or at attach time if it is already running, and
 * dismisses it on result or detach. A dialog that failed to show or dismiss stops handleResult
 * from running.
 */
package com.teldaren.app.common;

import android.app.Dialog;
import android.util.Log;
import android.view.WindowManager;

public abstract class ImmediateDialogListener extends BaseTaskListener
{	
	private Dialog dialog;
	private boolean dialogFailed = false;
	
	protected abstract Dialog createDialog();
	
	private void dismissDialog()
	{	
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
			
			// Cleared even when dismiss throws, so later calls do not try to dismiss it again.
			dialog = null;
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
	public final void onStart()
	{
		super.onStart();
		
		// Prevents a second dialog if onStart fires again while one is already showing.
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

	@SuppressWarnings("unchecked")
	@Override
	public final void detach()
	{
		this.dismissDialog();
		super.detach();
	}
}
