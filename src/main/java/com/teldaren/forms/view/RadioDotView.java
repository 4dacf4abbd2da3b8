/*
 * A view that draws a white circle, filled or outlined, whose radius is given in dp. While
 * selected, it also draws a frame around the view. It carries an int value that can be read back
 * through getValue.
 */
package com.teldaren.forms.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

final class RadioDotView extends View
{
  private boolean filled;
  private int radius;
  private boolean selected;
  private int value;
  final PenOptionsDialog owner;

  public RadioDotView(PenOptionsDialog owner, Context context)
  {
    super(context);
    this.owner = owner;
  }

  public final int getValue()
  {
    return value;
  }

  public final void setRadius(int aRadius)
  {
    radius = aRadius;
  }

  public final void setFilled(boolean flag)
  {
    filled = flag;
  }

  public final void setValue(int aValue)
  {
    value = aValue;
  }

  @Override
  protected final void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    // The radius and both stroke widths are dp values converted with the owner's display metrics,
    // which must be set before drawing. For example, radius 4 at density 2 gives 8 px.
    float radiusPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, owner.displayMetrics);
    Paint paint = new Paint();
    paint.setColor(-1);
    Paint.Style paintStyle;
    if (filled)
    {
      paintStyle = Paint.Style.FILL_AND_STROKE;
    }
    else
    {
      paintStyle = Paint.Style.STROKE;
    }
    paint.setStyle(paintStyle);
    paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, owner.displayMetrics));
    // The 2 dp stroke is centred on the circle, so the drawn dot reaches one dp beyond the radius.
    canvas.drawCircle(getWidth() / 2.0F, getHeight() / 2.0F, radiusPixels, paint);
    if (selected)
    {
      paint = new Paint();
      paint.setColor(-4144960);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0F, owner.displayMetrics));
      canvas.drawRect(0.0F, 0.0F, getWidth(), getHeight(), paint);
    }
  }

  @Override
  public final void setSelected(boolean flag)
  {
    selected = flag;
    invalidate();
  }

}
