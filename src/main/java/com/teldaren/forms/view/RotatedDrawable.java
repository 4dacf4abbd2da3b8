/*
 * Wraps another drawable and shows it turned by a multiple of a quarter turn. Bounds given to this
 * drawable are mapped into the rotated frame and passed on. draw then rotates the canvas about its
 * origin before drawing the wrapped drawable, so the two transforms put it back on the given
 * bounds. Size and padding queries swap or rotate axes to match. State, level, alpha, filter and
 * visibility pass straight through, and the wrapped drawable's invalidation and scheduling
 * requests are re-issued as this drawable's own.
 */
package com.teldaren.forms.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

public final class RotatedDrawable extends Drawable
  implements android.graphics.drawable.Drawable.Callback
{
  private int rotation;
  private Drawable wrapped;
  
  /**
   * Accepts only -270 to 270 in steps of 90 and throws IllegalArgumentException otherwise. It
   * registers itself as the wrapped drawable's callback, so that drawable's redraw and scheduling
   * requests reach this drawable's host.
   */
  public RotatedDrawable(Drawable drawable, int _rotation)
  {
    switch (_rotation)
    {
    case -270:
    case -180:
    case -90:
    case 0:
    case 90:
    case 180:
    case 270:
      wrapped = drawable;
      rotation = _rotation;
      wrapped.setCallback(this);
      break;
 

    default:
      throw new IllegalArgumentException("Rotation must be a multiple of 90 in the range -270 to 270.");
    }
  }

  public final void draw(Canvas canvas)
  {
    // save, with restoreToCount in finally, undoes the rotation even if the wrapped draw throws,
    // so later drawing on this canvas is unaffected.
    int saveCount = canvas.save();
    try
    {
      canvas.rotate(rotation);
      wrapped.draw(canvas);
    }
    finally
    {
      canvas.restoreToCount(saveCount);
    }
  }

  public final int getChangingConfigurations()
  {
    return super.getChangingConfigurations() | wrapped.getChangingConfigurations();
  }

  public final int getIntrinsicHeight()
  {
    // For quarter and three-quarter turns, width and height trade places.
    if (rotation == 0 || rotation == 180 || rotation == -180)
    {
      return wrapped.getIntrinsicHeight();
    }
    else
    {
      return wrapped.getIntrinsicWidth();
    }
  }

  public final int getIntrinsicWidth()
  {
    if (rotation == 0 || rotation == 180 || rotation == -180)
    {
      return wrapped.getIntrinsicWidth();
    }
    else
    {
      return wrapped.getIntrinsicHeight();
    }
  }

  public final int getMinimumHeight()
  {
    if (rotation == 0 || rotation == 180 || rotation == -180)
    {
      return wrapped.getMinimumHeight();
    }
    else
    {
      return wrapped.getMinimumWidth();
    }
  }

  public final int getMinimumWidth()
  {
    if (rotation == 0 || rotation == 180 || rotation == -180)
    {
      return wrapped.getMinimumWidth();
    }
    else
    {
      return wrapped.getMinimumHeight();
    }
  }

  public final int getOpacity()
  {
    return wrapped.getOpacity();
  }

  public final boolean getPadding(Rect padding)
  {
    if (wrapped.getPadding(padding))
    {
      // Rotates the padding sides along with the image. For 90, the old bottom becomes left, the
      // old left becomes top, the old top becomes right and the old right becomes bottom, so
      // padding (1, 2, 3, 4) becomes (4, 1, 2, 3).
      switch (rotation)
      {
      case -270:
      case 90:
        int top = padding.top;
        int right = padding.right;
        int bottom = padding.bottom;
        int left = padding.left;
        padding.set(bottom, left, top, right);
        return true;

      case -180:
      case 180:
        int top2 = padding.top;
        int right2 = padding.right;
        int bottom2 = padding.bottom;
        int left2 = padding.left;
        padding.set(right2, bottom2, left2, top2);
        return true;

      case -90:
      case 270:
        int top3 = padding.top;
        int right3 = padding.right;
        int bottom3 = padding.bottom;
        int left3 = padding.left;
        padding.set(top3, right3, bottom3, left3);
        return true;

      case 0:
        return true;
      }
    }
    return false;
  }

  public final Region getTransparentRegion()
  {
	  // Reports no transparent region, whatever the wrapped drawable has.
	  return null;
  }

  public final void invalidateDrawable(Drawable who)
  {
    invalidateSelf();
  }

  public final boolean isStateful()
  {
    return wrapped.isStateful();
  }

  protected final void onBoundsChange(Rect bounds)
  {
    switch (rotation)
    {
    case -270:
    case 90:
      // Inverse-rotates the bounds so that after canvas.rotate they cover the requested area. For
      // 90, bounds (0, 0, 40, 20) give the wrapped drawable (0, -40, 20, 0), a 20 by 40 rect that
      // the turn maps back onto 0..40 by 0..20.
      wrapped.setBounds(bounds.top, -bounds.right, bounds.bottom, -bounds.left);
      return;

    case 0:
      wrapped.setBounds(bounds);
      return;

    case -180:
    case 180:
      wrapped.setBounds(-bounds.right, -bounds.bottom, -bounds.left, -bounds.top);
      return;

    case -90:
    case 270:
      wrapped.setBounds(-bounds.bottom, bounds.left, -bounds.top, bounds.right);
      return;
    }
  }

  protected final boolean onLevelChange(int level)
  {
    return wrapped.setLevel(level);
  }

  protected final boolean onStateChange(int state[])
  {
    return wrapped.setState(state);
  }

  public final void scheduleDrawable(Drawable who, Runnable what, long when)
  {
    scheduleSelf(what, when);
  }

  public final void setAlpha(int alpha)
  {
    wrapped.setAlpha(alpha);
  }

  public final void setColorFilter(ColorFilter cf)
  {
    wrapped.setColorFilter(cf);
  }

  public final void setDither(boolean dither)
  {
    wrapped.setDither(dither);
  }

  public final void setFilterBitmap(boolean filter)
  {
    wrapped.setFilterBitmap(filter);
  }

  public final boolean setVisible(boolean visible, boolean restart)
  {
    // Updates this drawable's own visibility as well, but returns whether the wrapped drawable's
    // visibility changed.
    super.setVisible(visible, restart);
    return wrapped.setVisible(visible, restart);
  }

  public final void unscheduleDrawable(Drawable who, Runnable what)
  {
    unscheduleSelf(what);
  }

}
