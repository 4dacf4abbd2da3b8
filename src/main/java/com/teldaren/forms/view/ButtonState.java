/*
 * Holds one button's icon, its flags, and its current, start and end alpha and bounds, which the
 * strip's animation blends between.
 */
package com.teldaren.forms.view;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

final class ButtonState
{
  public int alpha;
  public Rect bounds;
  public boolean enabled;
  public int endAlpha;
  public Rect endBounds;
  public Drawable icon;
  public int startAlpha;
  public Rect startBounds;
  public boolean visible;

  public ButtonState(Drawable _icon) {
    icon = _icon;
  }
}
