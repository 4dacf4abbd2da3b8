package com.teldaren.forms.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.PopupWindow;

import com.teldaren.forms.model.DatasourceRegion;
import com.teldaren.forms.model.ElementChangeEvent;
import com.teldaren.forms.model.FormRegion;
import com.teldaren.forms.model.InkEvent;
import com.teldaren.forms.model.ItemEvent;
import com.teldaren.forms.model.Region2;

import java.util.List;

/**
 * The tablet view of a datasource region: a text region whose value is picked from the region's
 * result list in a searchable editor. The editor drops down under the region when it fits on the
 * screen below it, and opens as a dialog otherwise.
 */
public class DatasourceRegionView extends TextRegionView {

  /** At most this many items are measured to size the editor's list. */
  private static final int MEASURED_ITEMS = 20;

  private PopupWindow popup;
  private Dialog dialog;

  public DatasourceRegionView(Context context) {
    super(context);
  }

  public final DatasourceRegion getRegion() {
    return (DatasourceRegion) getEditableRegion();
  }

  /** The choice button shows while editing when the region has results to pick from. */
  private void refreshChoices() {
    DatasourceRegion region = getRegion();
    List items = region.getResult();
    setGestureFlag(0, region.isEditing() && items != null && items.size() > 0);
  }

  private void openEditor() {
    closeEditor();
    page.clearFocus();
    DatasourceRegionEditor editor = new DatasourceRegionEditor(getContext());
    View content = editor.inflateView();
    editor.bindData(getRegion());
    editor.setListener(new ValueSelectedHandler(this));

    Rect frame = new Rect();
    getWindowVisibleDisplayFrame(frame);
    int[] location = new int[2];
    getLocationOnScreen(location);
    int below = frame.bottom - (location[1] + getHeight());
    editor.adjustWidth(MeasureSpec.makeMeasureSpec(frame.width(), MeasureSpec.AT_MOST),
        MeasureSpec.makeMeasureSpec(frame.height(), MeasureSpec.AT_MOST), MEASURED_ITEMS);
    if (getWindowToken() != null && content.getMeasuredHeight() <= below) {
      popup = new PopupWindow(content, content.getMeasuredWidth(), content.getMeasuredHeight(), true);
      popup.setOnDismissListener(new PopupDismissListener(this));
      popup.showAsDropDown(this);
    } else {
      dialog = new Dialog(getContext());
      dialog.setContentView(content);
      dialog.setOnDismissListener(new DialogDismissListener(this));
      dialog.show();
    }
  }

  /** Closes the open editor; its dismiss listener then clears it. */
  final void closeEditor() {
    if (popup != null) {
      popup.dismiss();
    }
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  final void clearPopup() {
    popup = null;
  }

  final void clearDialog() {
    dialog = null;
  }

  /** The step shared by both ways of closing: the choice button is refreshed. */
  final void onEditorClosed() {
    refreshChoices();
  }

  @Override
  public final void bindForm(Region2 bind, FormRegion binder, FileStore fileStore) {
    super.bindForm(bind, binder, fileStore);
    refreshChoices();
    // Typing is allowed only if the region lets the user override.
    setFocusableInTouchMode(bind.isUserCanOverride());
  }

  @Override
  public final void onDatasourceChanged(ItemEvent event) {
    super.onDatasourceChanged(event);
    refreshChoices();
  }

  @Override
  public final void onEditModeChanged(ElementChangeEvent event) {
    super.onEditModeChanged(event);
    refreshChoices();
  }

  @Override
  public final void onLayout(InkEvent event) {
    super.onLayout(event);
    refreshChoices();
  }

  @Override
  public final boolean onButtonPressed(ButtonStrip strip, int buttonId) {
    if (buttonId == 0) {
      openEditor();
      return true;
    }
    return super.onButtonPressed(strip, buttonId);
  }

  @Override
  public void onClick(View view) {
    super.onClick(view);
    if (init().isEditing()) {
      openEditor();
    }
  }

  @Override
  public void onDetachedFromWindow() {
    closeEditor();
    super.onDetachedFromWindow();
  }
}
