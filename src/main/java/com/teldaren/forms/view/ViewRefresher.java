package com.teldaren.forms.view;

public abstract interface ViewRefresher
{

	/**
	 * Called when the strokes change, so the implementer can refresh.
	 */
	public abstract void notifyStrokesChanged();
}
