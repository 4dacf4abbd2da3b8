/*
 * A Handler whose message 1 calls the view's notifyInkIdle; other message codes are ignored.
 */
package com.teldaren.forms.view;

import android.os.Handler;
import android.os.Message;

final class SketchViewHandler extends Handler
{
  final SketchView view;

  private SketchViewHandler(SketchView sketchview)
  {
    view = sketchview;
  }

  SketchViewHandler(SketchView sketchview, byte ignored)
  {
    this(sketchview);
  }

  public final void restartDelayed()
  {
    // Pushes back an already pending message 1 by the view's saveDelayMillis. When none is
    // pending, it posts nothing.
    if (hasMessages(1))
    {
      removeMessages(1);
      sendEmptyMessageDelayed(1, view.saveDelayMillis);
    }
  }

  public final void handleMessage(Message message)
  {
    switch (message.what)
    {
      case 1: 
        view.notifyInkIdle();
        break;
    }
  }

}
