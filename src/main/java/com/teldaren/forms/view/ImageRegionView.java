/*
 * Shows the image of a camera or scan region and offers taking, choosing and erasing it. bindForm
 * must run once before anything else: it stores the FileRegion, its layout state and the file
 * store, and loads the picture. attachPage then supplies the page through which capture and pick
 * requests reach the pen settings. Clicks and the context menu act on the region's complete and
 * editing flags. The picture is reloaded from the region's data file on bind and in
 * onLayout(InkEvent).
 */
package com.teldaren.forms.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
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

/**
 * Shows the picture of a camera or scan region. Taking a photo and choosing an image go through
 * pen settings, keyed by the region's display id.
 */
public class ImageRegionView extends View implements MenuItem.OnMenuItemClickListener, View.OnClickListener,
    FormViewContract {
  /**
   * Null until attachPage runs; capturing and picking need it.
   */
  private FormPageView page;
  /**
   * Null until bindForm runs, and checked there to refuse a second bind.
   */
  private FileRegion region;
  private FormRegion regionState;
  private FileStore formContext;
  private Bitmap picture;

  public ImageRegionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOnClickListener(this);
  }

  /** Reads the region's data file; no file, or one that cannot be read, shows no picture. */
  private void loadPicture() {
    String fileName = region.getDataFile();
    // The file is looked up through the store's tempFile by the data file name; a null name skips
    // decoding. invalidate makes the change show on the next draw.
    picture = fileName != null ? BitmapFactory.decodeFile(formContext.tempFile(fileName).getPath()) : null;
    invalidate();
  }

  private void capturePhoto() {
    page.getPenSettings().capturePhoto(region.getDisplayId());
  }

  @Override
  public final Region2 init() {
    return region;
  }

  @Override
  public final void bindForm(Region2 region, FormRegion regionState, FileStore formContext) {
    if (this.region != null) {
      throw new IllegalStateException("This view has already been bound.");
    }
    // The cast requires a FileRegion; FormPageView creates this view only for CAMERA and SCAN
    // regions.
    this.region = (FileRegion) region;
    this.regionState = regionState;
    this.formContext = formContext;
    loadPicture();
  }

  @Override
  public final void attachPage(FormPageView parent) {
    this.page = parent;
  }

  @Override
  public final void layoutRegion(boolean sizeChanged, int left, int top, int right, int bottom, float scale) {
    // The scale is unused because the bitmap is scaled when it is drawn.
    layout(left, top, right, bottom);
  }

  @Override
  protected void onCreateContextMenu(ContextMenu menu) {
    super.onCreateContextMenu(menu);
    // Erase needs a picture and editing. Taking or choosing needs editing.
    if (region.isComplete()) {
      if (region.isEditing()) {
        menu.add(0, R.id.libformview_mediaErase, 0, R.string.libformview_media_menuErase).setOnMenuItemClickListener(this);
      }
    }
    if (region.isEditing()) {
      menu.add(0, R.id.libformview_imageCapture, 0, R.string.libformview_imageregion_menuCapture).setOnMenuItemClickListener(this);
      menu.add(0, R.id.libformview_imagePick, 0, R.string.libformview_imageregion_menuPick).setOnMenuItemClickListener(this);
    }
    menu.setHeaderTitle(R.string.libformview_imageregion_menuTitle);
  }

  @Override
  public boolean onMenuItemClick(MenuItem menuItem) {
    if (menuItem.getItemId() == R.id.libformview_imageCapture) {
      capturePhoto();
    } else if (menuItem.getItemId() == R.id.libformview_imagePick) {
      page.getPenSettings().pickImage(region.getDisplayId());
    } else if (menuItem.getItemId() == R.id.libformview_mediaErase) {
      // The file name is taken before clearValue clears it.
      String fileName = region.getDataFile();
      region.clearValue();
      formContext.delete(fileName);
    } else {
      // Any other id only logs an error; every item, handled or not, returns false.
      Log.e("FormPageView", "Unhandled menu item id " + menuItem.getItemId());
    }
    return false;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    Paint paint = new Paint();
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(Color.BLACK);
    // The border runs to width-1 and height-1 so its right and bottom lines fall inside the view.
    // With no picture only this border shows.
    canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
    if (picture == null) {
      return;
    }
    int width = getWidth();
    int height = getHeight();
    // A kept aspect fits the whole picture in the region, centred.
    if (regionState.isMaintainPhotoAspect()) {
      // Example: a 200 by 100 region and a 400 by 400 picture give ratio min(0.5, 0.25) = 0.25, so
      // the picture is drawn 100 by 100 at left 50, top 0. Without a kept aspect the picture is
      // stretched over the whole view.
      float ratio = Math.min((float) width / picture.getWidth(), (float) height / picture.getHeight());
      width = (int) (picture.getWidth() * ratio);
      height = (int) (picture.getHeight() * ratio);
    }
    int left = (getWidth() - width) / 2;
    int top = (getHeight() - height) / 2;
    canvas.drawBitmap(picture, null, new Rect(left, top, left + width, top + height), null);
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
    // Reloads the picture so that a changed data file shows.
    loadPicture();
  }

  @Override
  public void onClick(View v) {
    // A region with a picture opens the menu. An empty editable one takes a photo.
    if (region.isComplete()) {
      showContextMenu();
    } else if (region.isEditing()) {
      capturePhoto();
    }
  }

  @Override
  public final void updateZoom() {
    capturePhoto();
  }
}
