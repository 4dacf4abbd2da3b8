/*
 * Host hooks a ButtonStrip uses to post ticks, finish frames and report taps.
 */
package com.teldaren.forms.view;

public interface ButtonStripListener
{
  public abstract void scheduleTick(Runnable runnable);

  public abstract void onFrameFinished();

  public abstract boolean onButtonPressed(ButtonStrip buttonstrip, int i);
}
