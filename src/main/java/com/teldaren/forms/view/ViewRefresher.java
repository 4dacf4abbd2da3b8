package com.teldaren.forms.view;

public abstract interface ViewRefresher
{

	/**
	 * Called when inking has been idle for the save delay, so the implementer can store the ink.
	 */
	public abstract void onInkIdle();
}
