/*
 * Editable text view for one form region that keeps its text in step with the region's display
 * string in both directions. bindForm sets the input type, alignment, font and read-only state
 * from the region and its style, and attachPage links the owning page and reads the single-line
 * Done setting. Text typed by the user is written back through onTextChanged, and refreshText
 * reloads the region's formatted value when focus is lost or on layout events. A ButtonStrip draws
 * small buttons over the view: button 1 opens the region menu on the page and button 2 shows
 * region info. The flag updatingText stops the two sync paths from feeding each other.
 */
package com.teldaren.forms.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.teldaren.android.R;
import com.teldaren.forms.model.ElementSelectEvent;
import com.teldaren.forms.model.ElementChangeEvent;
import com.teldaren.forms.model.EmailValueMode;
import com.teldaren.forms.model.FormRegion;
import com.teldaren.forms.model.GpsPoint;
import com.teldaren.forms.model.GpsRegion;
import com.teldaren.forms.model.InkEvent;
import com.teldaren.forms.model.ItemEvent;
import com.teldaren.forms.model.LayoutKind;
import com.teldaren.forms.model.MessageEvent;
import com.teldaren.forms.model.Proximity;
import com.teldaren.forms.model.Region2;
import com.teldaren.forms.model.ScalarRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TextRegionView extends EditText implements MenuItem.OnMenuItemClickListener,
    ButtonStripListener, View.OnClickListener, FormViewContract {
  
  /**
   * Set in attachPage and used by the button handlers, attachPage itself and the Done action, so
   * attachPage has to run before those.
   */
  protected FormPageView page;
  private Region2 region;
  private FormRegion regionState;
  private FileStore formContext;
  private ButtonStrip gestures;
  private boolean singleLineDone;
  /**
   * refreshText calls setText, which fires onTextChanged, and onTextChanged may call refreshText.
   * While this flag is true both return early, so a programmatic setText is not written back into
   * the region.
   */
  private boolean updatingText;
  private boolean showBorder;
  
  /**
   * Returns the bound region, or null before bindForm.
   */
  @Override
  public final Region2 init() {
    return region;
  }
  
  protected final void setGestureFlag(int button, boolean flag) {
    gestures.setButtonChecked(button, flag);
  }
  
  public TextRegionView(Context context) {
    super(context);
    init2();
  }

  public TextRegionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init2();
  }

  public TextRegionView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init2();
  }
  
  // Maps horizontal and vertical alignment to Gravity flags.
  public static int gravityFromAlignment(Proximity horizontal, Proximity vertical) {
    int gravity;
    // An unmatched horizontal value leaves 0, so only a vertical flag is returned. For example,
    // NEAR with FAR gives LEFT|BOTTOM.
    switch (horizontal) {
      case NEAR:
        gravity = Gravity.LEFT;
        break;
      case CENTER:
        gravity = Gravity.CENTER_HORIZONTAL;
        break;
      case FAR:
        gravity = Gravity.RIGHT;
        break;
      default:
        gravity = 0;
        break;
    }
    switch (vertical) {
      case NEAR:
        return gravity | Gravity.TOP;
      case CENTER:
        return gravity | Gravity.CENTER_VERTICAL;
      case FAR:
        return gravity | Gravity.BOTTOM;
      default:
        return gravity;
    }
  }
  
  private void init2() {
    // The strip reports button presses back to this view through onButtonPressed.
    gestures = new ButtonStrip();
    gestures.setListener(this);
    setOnClickListener(this);
  }
  
  @Override
  public void bindForm(Region2 region, FormRegion regionState, FileStore formContext) {
    // A non-null region marks the view as bound. The region is assigned near the end, so a failure
    // earlier in the method leaves the view unbound.
    if (this.region != null) {
      throw new IllegalStateException("This view has already been bound.");
    }
    
    // Borders are only drawn in the mobile layout.
    showBorder = formContext.getConfig().getKind() == LayoutKind.MOBILE;
    
    // The input behavior is chosen from the region type. Read-only types drop the key listener and
    // use the default text region background.
    switch (region.getType()) {
      case DATE:
        int flags = InputType.TYPE_CLASS_DATETIME;
        flags |= InputType.TYPE_DATETIME_VARIATION_DATE;
        setInputType(flags);
        break;
      case EMAIL:
        if (region.getEmailRegionValueMode() == EmailValueMode.EDIT) {
          flags = InputType.TYPE_CLASS_TEXT;
          flags |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
          setInputType(flags);
        } else {
          this.setKeyListener(null);
          setBackgroundResource(R.drawable.libformview_textregion_default);
        }
        break;
      case GPS:
        this.setKeyListener(null);
        setBackgroundResource(R.drawable.libformview_textregion_default);
        break;
      // LABEL turns off the border and then falls through to the MIRROR and CALCULATION read-only
      // setup.
      case LABEL:
        showBorder = false;
        // pass-through
      case MIRROR:
      case CALCULATION:
        this.setKeyListener(null);
        setBackgroundResource(R.drawable.libformview_textregion_default);
        break;
      case NUMERIC:
        // Numbers may always be signed. The decimal point is allowed only when the region is not
        // integer-valued.
        flags = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
        if (!region.isIntegerValue()) {
          flags |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
        setInputType(flags);
        break;
      case TEXT:
        switch (region.getTextDataType()) {
          case DIGITS:
            setKeyListener(new android.text.method.DigitsKeyListener());
            break;
          default:
            break;
        }
        
        int maxLength = region.getMaxTextLength();
        // A negative maximum means no length limit. A maximum of 0 adds a LengthFilter(0), which
        // rejects any typed text.
        if (maxLength >= 0) {
          setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        }
        break;
      default:
        break;
    }
    
    int gravity = gravityFromAlignment(regionState.getAlignment(), regionState.getLineAlignment());
    setGravity(gravity);
    setTextColor(regionState.getFontColor().toArgb());
    
    setTypeface(Typeface.create(regionState.getFont(), FormPageView.toTypefaceStyle(regionState.getFontStyles())));
    
    // The fields are set only after the type setup, so any onTextChanged fired during that setup
    // finds region null and returns. refreshText then reads these fields.
    this.region = region;
    this.regionState = regionState;
    this.formContext = formContext;
    
    refreshText();
    // The view is enabled only while the region is in edit mode. onEditModeChanged keeps this in
    // step later.
    setEnabled(region.isEditing());
    // A non-empty tooltip lights button 2, the region info button.
    if (region.getToolTip() != null && region.getToolTip().length() > 0) {
      gestures.setButtonChecked(2, true);
    }
  }

  private void refreshText() {
    if (updatingText) {
      return;
    }
    try {
      updatingText = true;
      // The display string depends on the form config. A null value shows as empty text, and any
      // earlier error marker is cleared.
      String newText = region.getValueDisplayString(formContext.getConfig());
      if (newText == null) {
        newText = "";
      }
      setError(null);
      setText(newText);
    } finally {
      updatingText = false;
    }
  }
  
  @Override
  public void onDraw(Canvas canvas) {
    // The border is drawn around the content area inside the compound padding and is hidden while
    // the view has focus.
    if (showBorder) {
      if (!isFocused()) {
        getContext();
        FormPageView.drawRegionBorder(
            canvas,
            getCompoundPaddingLeft(), getCompoundPaddingTop(),
            getWidth() - getCompoundPaddingRight(), getHeight() - getCompoundPaddingBottom());
      }
    }
    // The buttons are drawn before super.onDraw, so the text is painted over them.
    gestures.drawButtons(canvas);
    super.onDraw(canvas);
  }

  // Button 1 opens the region menu, button 2 the region details.
  @Override
  public boolean onButtonPressed(ButtonStrip strip, int button) {
    switch (button) {
      // Subclasses add entries through addMenuItems. In this class the list stays empty when it
      // reaches page.showRegionMenu.
      case 1:
        FormPageView formPageView = page;
        List menuItems = new ArrayList();
        addMenuItems(menuItems);
        formPageView.showRegionMenu(menuItems);
        return true;
      case 2:
        page.showRegionInfo(this);
        return true;
    }
    return false;
  }
  
  @Override
  public boolean onMenuItemClick(MenuItem menuItem) {
    if (menuItem.getItemId() == R.id.libformview_mapLocation) {
      // The cast to GpsRegion relies on this item being added only for GPS regions that are
      // complete. Locale.US forces a '.' decimal point, and coordinates keep five decimals, so a
      // latitude of 47.123456 becomes 47.12346. The region name is URI-encoded in the label.
      if (!region.isComplete()) {
        return false;
      }
      GpsRegion gpsRegion = (GpsRegion)region;
      GpsPoint gpsPt = gpsRegion.getLocation();
      String debugStr = String.format(Locale.US, "geo:%1$.5f,%2$.5f?q=%1$.5f,%2$.5f(%3$s)",
          gpsPt.getLatitude(), gpsPt.getLongitude(), Uri.encode(region.getName()));
      Uri uri = Uri.parse(debugStr);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      // NEW_TASK is set because the view's context is used to start the activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      getContext().startActivity(intent);
      return false;
    }
    if (menuItem.getItemId() == R.id.libformview_startNavigation) {
      if (!region.isComplete()) {
        return false;
      }
      GpsRegion gpsRegion = (GpsRegion)region;
      GpsPoint gpsPt = gpsRegion.getLocation();
      String debugStr = String.format(Locale.US, "google.navigation:q=%1$.5f,%2$.5f",
          gpsPt.getLatitude(), gpsPt.getLongitude());
      Uri uri = Uri.parse(debugStr);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      getContext().startActivity(intent);
      return false;
    }
    // Each branch returns false, leaving the click unconsumed for the menu framework.
    if (menuItem.getItemId() == R.id.libformview_eraseRegionValue) {
      region.clearValue();
    }
    
    return false;
  }
  
  @Override
  protected void onCreateContextMenu(ContextMenu menu) {
    super.onCreateContextMenu(menu);
    // Erase is offered only when the config allows editing this region. The GPS map and navigation
    // items appear only once the region has a value.
    if (formContext.getConfig().isEditable(region)) {
      menu.add(0, R.id.libformview_eraseRegionValue, 0, R.string.libformview_textregionview_menuEraseValue).setOnMenuItemClickListener(this);
    }
    switch (region.getType()) {
      case GPS:
        if (!region.isComplete()) {
          return;
        }
        menu.add(0, R.id.libformview_mapLocation, 0, R.string.libformview_textregionview_menuMapLocation).setOnMenuItemClickListener(this);
        menu.add(0, R.id.libformview_startNavigation, 0, R.string.libformview_textregionview_menuStartNavigation).setOnMenuItemClickListener(this);
        return;
    }
  }
  
  protected void addMenuItems(List menuItems) {
    // Subclasses may override this to add to the contextual menu.
  }
  
  protected boolean isDirectInput() {
    return false;
  }

  @Override
  public boolean onFieldEvent(MessageEvent sender) {
    // A non-empty message is shown as the field error. It is cleared again on the next refresh or
    // text change.
    if (sender.getMessage() != null && sender.getMessage().length() > 0) {
      setError(sender.getMessage());
    }
    return false;
  }

  @Override
  public void onDatasourceChanged(ItemEvent sender) {
  }

  @Override
  public void onValueChanged(ElementSelectEvent sender) {
  }

  @Override
  public void onEditModeChanged(ElementChangeEvent sender) {
    // Disabling also clears focus, and losing focus triggers refreshText through onFocusChanged.
    if (region.isEditing()) {
      setEnabled(true);
    } else {
      setEnabled(false);
      clearFocus();
    }
  }

  @Override
  protected void onFocusChanged(boolean focused, int direction,
      Rect previouslyFocusedRect) {
    super.onFocusChanged(focused, direction, previouslyFocusedRect);
    // On blur the typed text is replaced by the region's formatted display string, so formatting
    // is applied once editing ends.
    if (!focused) {
      refreshText();
    }
  }
  
  @Override
  public void onLayout(InkEvent sender) {
    refreshText();
  }

  @Override
  public void onClick(View button) {
  }

  @Override
  public final void onFrameFinished() {
    invalidate();
  }
  
  /**
   * Returns null when the view is unbound or the region is not a ScalarRegion.
   */
  protected final ScalarRegion getEditableRegion() {
    if (region == null) {
      return null;
    }
    if (!(region instanceof ScalarRegion)) {
      return null;
    }
    return (ScalarRegion)region;
  }

  @Override
  public final void attachPage(FormPageView parent) {
    this.page = parent;
    // The pen settings are read once here, so a later change to SingleLineDoneFlag does not reach
    // this view.
    singleLineDone = page.getPenSettings().getBoolean("SingleLineDoneFlag");
  }

  @Override
  public final void scheduleTick(Runnable tickTock) {
    // Runs the task later on this view's message queue, the UI thread.
    this.post(tickTock);
  }

  protected final FormPageView getPage() {
    return page;
  }

  /**
   * The given bounds describe the content box. They are pushed outward by the compound padding so
   * the text area matches the region. With left 100 and padLeft 8, the view's left edge becomes
   * 92.
   */
  @Override
  public final void layoutRegion(boolean sizeChanged, int left, int top, int right, int bottom, float scale) {
    int w = right - left;
    int h = bottom - top;
    
    int padLeft = getCompoundPaddingLeft();
    int padTop = getCompoundPaddingTop();
    int padRight = getCompoundPaddingRight();
    int padBottom = getCompoundPaddingBottom();
    
    left -= padLeft;
    top -= padTop;
    right += padRight;
    bottom += padBottom;
    
    // When sizeChanged is false, the view is measured with exact specs of the padded size before
    // layout.
    if (!sizeChanged) {
      int viewWidth = MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY);
      int viewHeight = MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY);
      measure(viewWidth, viewHeight);
    }
    layout(left, top, right, bottom);

    // Font size is in points; scale it and convert to pixels at 96 dpi.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, regionState.getFontSize() * scale * 96f / 72f);
    // The strip gets view-local bounds: the unpadded w by h box offset by the padding, so it sits
    // over the text area.
    gestures.setLayoutBounds(padLeft, padTop, padLeft + w, padTop + h, scale);
  }
  
  @Override
  public void onTextChanged(CharSequence text, int start, int before,
      int count) {
    super.onTextChanged(text, start, before, count);
    // region is null during construction and before bindForm, and updatingText is set during
    // refreshText. In both cases the text is not written to the region.
    if (region == null) {
      return;
    }
    if (updatingText) {
      return;
    }
    try {
      updatingText = true;
      setError(null);
      region.setValueDisplayString(formContext.getConfig(), text.toString());
    } finally {
      updatingText = false;
    }
    
    // A change made without focus is written and then reformatted at once. A focused edit waits
    // for blur.
    if (!isFocused()) {
      refreshText();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The strip sees every touch before super does. The event counts as consumed if either of them
    // handles it.
    boolean eaten = gestures.handleTouch(event);
    return super.onTouchEvent(event) || eaten;
  }

  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    InputConnection ic = super.onCreateInputConnection(outAttrs);
    // The action bits are replaced with DONE and NO_ENTER_ACTION is cleared, so the keyboard's
    // Enter key acts as Done.
    if (singleLineDone) {
      outAttrs.imeOptions &= ~EditorInfo.IME_MASK_ACTION;
      outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
      outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
    }
    return ic;
  }
  
  @Override
  public void onEditorAction(int actionCode) {
    // Done clears focus on the page, which leads to the blur refresh. super still handles the
    // action afterward.
    if (actionCode == EditorInfo.IME_ACTION_DONE) {
      page.clearFocus();
    }
    super.onEditorAction(actionCode);
  }
  
  @Override
  public void updateZoom() {
    requestFocus();
  }
}
