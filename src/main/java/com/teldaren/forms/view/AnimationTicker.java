/*
 * Advances the ButtonStrip animation by one frame. It blends each visible button's alpha and
 * bounds from their start values to their end values using the strip's interpolator. Once the
 * duration has passed it snaps to the end state, and it reposts itself through the listener while
 * the strip is still animating. It works on the strip's fields directly, including its tickPending
 * flag.
 */
package com.teldaren.forms.view;

import android.view.animation.AnimationUtils;

final class AnimationTicker
  implements Runnable
{
  private ButtonStrip strip;
  
  public AnimationTicker(ButtonStrip aStrip) {
    strip = aStrip;
  }
  
  public final void run()
  {
    strip.tickPending = false;
    if (strip.listener != null) {
      if (strip.animating)
      {
        long currentTime = AnimationUtils.currentAnimationTimeMillis();
        // Reaching the duration calls reset, which clears animating, so no further tick is posted.
        if (currentTime - strip.startTime >= (long) strip.duration)
        {
          strip.reset();
        }
        else
        {
          float t = (currentTime - strip.startTime) / (float) strip.duration;
          float a = strip.interpolator.getInterpolation(t);
          ButtonState states[] = strip.buttons;
         
          for (ButtonState bs : states)
          {
            if (bs.visible)
            {
              // With startAlpha 0, endAlpha 255 and a = 0.5, the result is 127, because the cast
              // truncates.
              bs.alpha = bs.startAlpha + (int) ((float) (bs.endAlpha - bs.startAlpha) * a);
              bs.bounds.left = bs.startBounds.left + (int) ((float) (bs.endBounds.left - bs.startBounds.left) * a);
              bs.bounds.top = bs.startBounds.top + (int) ((float) (bs.endBounds.top - bs.startBounds.top) * a);
              bs.bounds.right = bs.startBounds.right + (int) ((float) (bs.endBounds.right - bs.startBounds.right) * a);
              bs.bounds.bottom = bs.startBounds.bottom + (int) ((float) (bs.endBounds.bottom - bs.startBounds.bottom) * a);
            }
          }
        }
      }
      if (strip.animating)
      {
        strip.listener.scheduleTick(this);
        strip.tickPending = true;
      }
      strip.listener.onFrameFinished();
    }
  }
}
