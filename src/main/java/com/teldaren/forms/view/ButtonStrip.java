/*
 * Keeps three icon buttons in a row at the bottom-right of a layout rectangle and animates each
 * one in or out as its enabled flag changes. setLayoutBounds places them at once. setButtonChecked
 * recomputes the targets and starts a 200 ms animation that AnimationTicker advances through the
 * listener. handleTouch reports a button only when a touch starts and ends on it.
 */
package com.teldaren.forms.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public final class ButtonStrip
{
  boolean animating;
  private Rect bounds;
  ButtonState buttons[] = {
      new ButtonState(new WarningIcon()), new ButtonState(new ExclamationIcon()), new ButtonState(new QuestionIcon())
  };
  int duration;
  Interpolator interpolator;
  ButtonStripListener listener;
  private int pressedIndex;
  private float scale;
  long startTime;
  private AnimationTicker ticker = new AnimationTicker(this);
  boolean tickPending;
  
  public ButtonStrip()
  {
    pressedIndex = -1;
  }

  /**
   * Returns the first enabled, visible button that contains the point, or -1. The flags are tested
   * first because bounds stays null until a button has been laid out.
   */
  private int buttonAt(int x, int y)
  {
    for (int i = 0; i < buttons.length; i++)
      if (buttons[i].enabled && buttons[i].visible && buttons[i].bounds.contains(x, y))
        return i;
    return -1;
  }

  /**
   * Stops animating and snaps to the targets. The condition assigns enabled to visible, so
   * disabled buttons vanish and enabled ones copy endAlpha and endBounds.
   */
  final void reset()
  {
    animating = false;
    ButtonState states[] = buttons;
    for (ButtonState b : states)
    {
      if (b.visible = b.enabled)
      {
        b.alpha = b.endAlpha;
        b.bounds = new Rect(b.endBounds);
      }
    }

  }

  private void layoutButtons()
  {
    // b is the button side and g the gap. With scale 2, right 400 and bottom 300, the first
    // enabled button gets (368, 268, 400, 300) and the next gets (328, 268, 360, 300).
    int b = (int) (16F * scale);
    int g = (int) (4F * scale);
    int y0 = bounds.bottom - b;
    int xRight = bounds.right;
    xRight -= b;
    for (ButtonState buttonState : buttons)
    {
      if (buttonState.enabled)
      {
        buttonState.endBounds = new Rect(xRight, y0, xRight + b, y0 + b);
        buttonState.endAlpha = 255;
        if (!buttonState.visible)
        {
          // A newly shown button starts as a zero-size rect at the centre of its slot, with alpha
          // 0.
          buttonState.bounds = new Rect(xRight + b / 2, y0 + b / 2, xRight + b / 2, y0 + b / 2);
          buttonState.alpha = 0;
          buttonState.visible = true;
        }
        xRight -= b + g;
      }
      else if (buttonState.visible)
      {
        // A hidden button shrinks to its current centre and fades out, and it stays visible until
        // reset.
        buttonState.endBounds = new Rect(buttonState.bounds.centerX(), buttonState.bounds.centerY(), buttonState.bounds.centerX(), buttonState.bounds.centerY());
        buttonState.endAlpha = 0;
      }
    }

  }

  public final void setLayoutBounds(int left, int top, int right, int bottom, float aScale)
  {
    bounds = new Rect(left, top, right, bottom);
    scale = aScale;
    layoutButtons();
    reset();
  }

  public final void setButtonChecked(int buttonIndex, boolean checked)
  {
    if (buttons[buttonIndex].enabled != checked)
    {
      buttons[buttonIndex].enabled = checked;
      if (bounds != null)
      {
        // Layout runs before the start values are captured, so new buttons start collapsed.
        // Capturing the current state lets a toggle made mid-animation continue from where the
        // buttons are.
        layoutButtons();
        animating = true;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        duration = 200;
        interpolator = new AccelerateDecelerateInterpolator();
        for (ButtonState buttonState : buttons)
        {
          if (buttonState.visible)
          {
            buttonState.startAlpha = buttonState.alpha;
            buttonState.startBounds = new Rect(buttonState.bounds);
          }
        }

        // Posts the ticker only if none is queued, so there is a single chain of ticks.
        if (listener != null && !tickPending)
        {
          listener.scheduleTick(ticker);
          tickPending = true;
        }
      }
    }
  }

  public final void drawButtons(Canvas canvas)
  {
    for (ButtonState buttonState : buttons)
    {
      if (buttonState.visible)
      {
        buttonState.icon.setBounds(buttonState.bounds);
        buttonState.icon.setAlpha(buttonState.alpha);
        buttonState.icon.draw(canvas);
      }
    }

  }

  public final void setListener(ButtonStripListener aListener)
  {
    listener = aListener;
  }

  public final boolean handleTouch(MotionEvent event)
  {
    switch (event.getActionMasked())
    {
    case 0:
      pressedIndex = buttonAt((int) event.getX(), (int) event.getY());
      break;

    case 1:
      int buttonIndex = buttonAt((int) event.getX(), (int) event.getY());
      if (buttonIndex != -1 && buttonIndex == pressedIndex && listener != null)
        return listener.onButtonPressed(this, buttonIndex);
      break;
    }
    return false;
  }
}
