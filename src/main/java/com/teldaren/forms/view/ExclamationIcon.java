/*
 * A drawable that draws a square outline with a centred exclamation mark, both in one fixed colour
 * and scaled to its bounds. ButtonStrip uses it as one of its button icons.
 */
package com.teldaren.forms.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

final class ExclamationIcon extends Drawable
{

  public void draw(Canvas canvas)
  {
    Paint paint = new Paint();
    Rect bounds = getBounds();
    paint.setAntiAlias(true);
    paint.setStyle(android.graphics.Paint.Style.STROKE);
    // Sizes scale with height. At height 32 the outline is 3.2 px, the glyph is 22.4 px, and the
    // baseline sits 9.6 px below the centre, which brings the glyph near the middle.
    paint.setStrokeWidth((float) bounds.height() * 0.1F);
    paint.setColor(-32640);
    canvas.drawRect(bounds, paint);
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(-32640);
    paint.setSubpixelText(true);
    paint.setTextSize((float) bounds.height() * 0.7F);
    paint.setTextAlign(android.graphics.Paint.Align.CENTER);
    paint.setTypeface(Typeface.create("Helvetica", 1));
    canvas.drawText("!", bounds.centerX(), (float) bounds.centerY() + (float) bounds.height() * 0.3F, paint);
  }

  public int getOpacity()
  {
    return -3;
  }

  public void setAlpha(int i)
  {
  }

  public void setColorFilter(ColorFilter colorfilter)
  {
  }
}
