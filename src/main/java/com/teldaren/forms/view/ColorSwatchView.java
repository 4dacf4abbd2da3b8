/*
 * A view that paints a colour swatch inset by a margin and given a thin outline. While selected,
 * it also paints a thicker frame at its edges. The colour comes from setColor, and the frame is
 * toggled by setSelected.
 */
package com.teldaren.forms.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

final class ColorSwatchView extends View
{
  private boolean selected;
  private int color;
  final PenOptionsDialog owner;

  public ColorSwatchView(PenOptionsDialog owner, Context context) {
    super(context);
    this.owner = owner;
  }

  public final int getColor()
  {
    return color;
  }

  public final void setColor(int aColor)
  {
    color = aColor;
  }

  @Override
  protected final void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    // The margin is 3 units converted through the display metrics, and it insets both the fill and
    // its outline.
    float margin = TypedValue.applyDimension(1, 3.0F, getContext().getResources().getDisplayMetrics());
    Paint paint = new Paint();
    paint.setColor(color);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, paint);
    paint = new Paint();
    paint.setColor(-12566464);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(1.0F);
    canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, paint);
    if (selected)
    {
      paint = new Paint();
      paint.setColor(-4144960);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(margin);
      // The frame stroke is margin wide and centred on the view's edges.
      canvas.drawRect(0.0F, 0.0F, getWidth(), getHeight(), paint);
    }
  }

  @Override
  public final void setSelected(boolean flag)
  {
    selected = flag;
    // Invalidates so the frame change shows. setColor does not invalidate, so a new colour appears
    // at the next draw.
    invalidate();
  }

}
