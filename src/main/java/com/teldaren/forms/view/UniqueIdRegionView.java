/*
 * Text region view for a unique-id region that puts button 1 and clicks to a different use. When
 * the region has a non-empty unique-id queue, button 1 is lit, and a press, a click or updateZoom
 * asks the pen settings to show the unique-id error. Field messages are swallowed, and the text is
 * read-only unless the region lets the user override it.
 */
package com.teldaren.forms.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.teldaren.android.R;
import com.teldaren.forms.model.ElementSelectEvent;
import com.teldaren.forms.model.FormRegion;
import com.teldaren.forms.model.MessageEvent;
import com.teldaren.forms.model.Region2;
import com.teldaren.forms.model.UniqueIdRegion;

public class UniqueIdRegionView extends TextRegionView {

  public UniqueIdRegionView(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
  }

  public UniqueIdRegionView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  private void updateGenerateButton() {
    // Re-checked on bind and on each value change, so the button follows the queue.
    UniqueIdRegion uidRegion = (UniqueIdRegion)init();
    
    setGestureFlag(1, uidRegion.getUniqueIdQueue() != null && uidRegion.getUniqueIdQueue().length() > 0);
  }
  
  @Override
  public final void bindForm(Region2 region, FormRegion regionState, FileStore formContext) {
    super.bindForm(region, regionState, formContext);
    // Runs after super.bindForm, so it overrides whatever read-only setup the region type chose.
    if (!region.isUserCanOverride()) {
      setKeyListener(null);
      setBackgroundResource(R.drawable.libformview_textregion_default);
    }
    
    updateGenerateButton();
  }

  @Override
  public final boolean onButtonPressed(ButtonStrip strip, int button) {
    // Button 1 does not open the region menu here, and other buttons go to the base handling.
    if (button == 1) {
      page.getPenSettings().showUniqueIdError((UniqueIdRegion)init());
      return true;
    }
    return super.onButtonPressed(strip, button);
  }

  @Override
  public final boolean onFieldEvent(MessageEvent sender) {
    // Returns true without setting an error, so no field message is shown on this view.
    return true;
  }
  
  private void requestUniqueId() {
    // Shows the error only when the queue is non-empty, and otherwise does nothing.
    UniqueIdRegion uidRegion = (UniqueIdRegion)init();
    if (uidRegion.getUniqueIdQueue() != null && uidRegion.getUniqueIdQueue().length() > 0) {
      page.getPenSettings().showUniqueIdError(uidRegion);
    }
  }

  @Override
  public final void updateZoom() {
    // Focus is requested first, then the queue is checked.
    super.updateZoom();
    requestUniqueId();
  }

  @Override
  public final void onValueChanged(ElementSelectEvent sender) {
    super.onValueChanged(sender);
    updateGenerateButton();
  }

  @Override
  public void onClick(View button) {
    super.onClick(button);
    requestUniqueId();
  }
}
