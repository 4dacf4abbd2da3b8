/*
 * A drawable that draws a square outline with a filled, downward-pointing triangle inside, both in
 * one colour and scaled to its bounds.
 */
package com.teldaren.forms.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

final class WarningIcon extends Drawable
{

  public void draw(Canvas canvas)
  {
    Paint paint = new Paint();
    Rect bounds = getBounds();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth((float) bounds.height() * 0.1F);
    paint.setColor(-8355585);
    canvas.drawRect(bounds, paint);
    // pad is a third of the width, so the triangle spans the middle third. For a 30 by 30 box at
    // the origin, its corners are (10, 10), (20, 10) and (15, 20).
    float pad = (float) bounds.width() / 3F;
    Path path = new Path();
    path.moveTo((float) bounds.left + pad, (float) bounds.top + pad);
    path.lineTo((float) bounds.right - pad, (float) bounds.top + pad);
    path.lineTo(bounds.centerX(), (float) bounds.bottom - pad);
    path.close();
    paint.setStyle(Paint.Style.FILL);
    canvas.drawPath(path, paint);
  }

  public int getOpacity()
  {
      return PixelFormat.TRANSLUCENT;
  }

  public void setAlpha(int i)
  {
  }

  public void setColorFilter(ColorFilter colorfilter)
  {
  }
}
