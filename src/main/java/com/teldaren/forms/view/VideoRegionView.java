/*
 * Draws a framed camcorder icon for a file region and sends record, play and erase requests to the
 * page's pen settings by the region's display id. bindForm stores the region and file store once,
 * and attachPage must supply the page before any click or menu action. A click opens the context
 * menu when a value exists, or starts recording when the region is only editable. updateZoom
 * starts recording directly.
 */
package com.teldaren.forms.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.teldaren.android.R;
import com.teldaren.forms.model.ElementChangeEvent;
import com.teldaren.forms.model.ElementSelectEvent;
import com.teldaren.forms.model.FileRegion;
import com.teldaren.forms.model.FormRegion;
import com.teldaren.forms.model.InkEvent;
import com.teldaren.forms.model.ItemEvent;
import com.teldaren.forms.model.MessageEvent;
import com.teldaren.forms.model.Region2;

public class VideoRegionView extends View implements MenuItem.OnMenuItemClickListener, View.OnClickListener,
    FormViewContract {
  private FormPageView page;
  private FileRegion region;
  private FileStore formContext;
  
  private void recordMedia() {
    // Every action is looked up by the region's display id, not by the view.
    page.getPenSettings().recordVideo(region.getDisplayId());
  }
  
  @Override
  public final com.teldaren.forms.model.Region2 init() {
    return region;
  }

  public VideoRegionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOnClickListener(this);
  }
  
  @Override
  public final void bindForm(Region2 region, FormRegion regionState, FileStore formContext) {
    // Binding is one-time. The region must be a FileRegion, or the cast throws, and regionState is
    // not used.
    if (this.region != null) {
      throw new IllegalStateException("This view has already been bound.");
    }
    this.region = (FileRegion)region;
    this.formContext = formContext;
  }

  @Override
  public final void attachPage(FormPageView parent) {
    this.page = parent;
  }

  @Override
  public final void layoutRegion(boolean sizeChanged, int left, int top, int right, int bottom, float scale) {
    // The bounds are applied as they are, with no padding and no scale.
    layout(left, top, right, bottom);
  }

  @Override
  protected void onCreateContextMenu(ContextMenu menu) {
    super.onCreateContextMenu(menu);
    // Play is offered when a value exists, erase when a value exists and the region is editable,
    // and record whenever it is editable. The header title is always set, even when no item is
    // added.
    if (region.isComplete()) {
      menu.add(0, R.id.libformview_mediaPlay, 0, R.string.libformview_media_menuPlay).setOnMenuItemClickListener(this);
      if (region.isEditing()) {
        menu.add(0, R.id.libformview_mediaErase, 0, R.string.libformview_media_menuErase).setOnMenuItemClickListener(this);
      }
    }
    if (region.isEditing()) {
      menu.add(0, R.id.libformview_mediaRecord, 0, R.string.libformview_media_menuRecord).setOnMenuItemClickListener(this);
    }
    menu.setHeaderTitle(R.string.libformview_videoregion_menuTitle);
  }

  @Override
  public boolean onMenuItemClick(MenuItem menuItem) {
    if (menuItem.getItemId() == R.id.libformview_mediaRecord) {
      recordMedia();
      return false;
    }

    if (menuItem.getItemId() == R.id.libformview_mediaPlay) {
      // Each handled branch returns false, so the click is not marked consumed.
      page.getPenSettings().playVideo(region.getDisplayId());
      return false;
    }

    if (menuItem.getItemId() == R.id.libformview_mediaErase) {
      // The file name is taken before clearValue, so the file deleted is the one held before
      // the refresh.
      String fileName = region.getDataFile();
      region.clearValue();
      formContext.delete(fileName);
      return false;
    }
    
    // Any other id is only logged.
    Log.e("FormPageView", "Unhandled menu item id "+menuItem.getItemId());
    return false;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The frame is inset by one pixel on the right and bottom so it stays inside the view.
    Paint paint = new Paint();
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(Color.BLACK);
    canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
    
    Resources resources = getResources();
    Drawable drawable = resources.getDrawable(R.drawable.libformview_media_camcorder);
    int width = drawable.getIntrinsicWidth();
    int height = drawable.getIntrinsicHeight();
    // The icon is centered at its intrinsic size. A 200x100 view with a 48x48 icon gives left 76
    // and top 26, and an icon larger than the view gets negative offsets and spills past the
    // edges.
    int left = (getWidth() - width) / 2;
    int top = (getHeight() - height) / 2;

    drawable.setBounds(left, top, width + left, height + top);
    drawable.draw(canvas);
  }

  @Override
  public final boolean onFieldEvent(MessageEvent sender) {
    return false;
  }

  @Override
  public final void onDatasourceChanged(ItemEvent sender) {
  }

  @Override
  public final void onValueChanged(ElementSelectEvent sender) {
  }

  @Override
  public final void onEditModeChanged(ElementChangeEvent sender) {
  }

  @Override
  public final void onLayout(InkEvent sender) {
  }

  @Override
  public void onClick(View v) {
    // A region with a value opens the menu, an empty editable region starts recording, and
    // otherwise the click does nothing.
    if (region.isComplete()) {
      showContextMenu();
    } else if (region.isEditing()) {
      recordMedia();
    }
  }

  @Override
  public final void updateZoom() {
    // Starts recording without checking whether the region is editable.
    recordMedia();
  }
}
