/*
 * Delayed show callback that does nothing once its listener has been detached.
 */
package com.teldaren.app.common;

final class DelayedDialogRunnable implements Runnable
{
	private DelayedDialogListener owner;
	
	DelayedDialogRunnable(DelayedDialogListener owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		if (!owner.attached)
			return;
		
		owner.showDialog();
	}
}
