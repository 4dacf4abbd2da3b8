/*
 * Builds one form page as a view group. The constructor makes a child view for each region the
 * layout places and a Button for each BUTTON page control, keeps each child's rectangle in layout
 * units in FormLayoutParams, and loads the background image. onMeasure derives one scale from the
 * offered width divided by the page's layout width, and onLayout multiplies every child rectangle
 * by it, so the page keeps its proportions at any width. Region views get the FileStore and this
 * page, through which they reach the flipper's pen settings and options. regionViews lets the page
 * find a region's view later.
 */
package com.teldaren.forms.view;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.teldaren.forms.model.ActionContext;
import com.teldaren.forms.model.FontStyle;
import com.teldaren.forms.model.FormLayout;
import com.teldaren.forms.model.FormPage;
import com.teldaren.forms.model.FormRegion;
import com.teldaren.forms.model.ImageFormat;
import com.teldaren.forms.model.LayoutKind;
import com.teldaren.forms.model.PageControl;
import com.teldaren.forms.model.PageControlType;
import com.teldaren.forms.model.Rectangle2;
import com.teldaren.forms.model.Region2;

import java.io.File;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lays out one page of a form: a view for each region with a layout control, a button for each
 * page control, and the page background. Layout units are display pixels at 96 dpi; the page is
 * scaled to the width it is given.
 */
public class FormPageView extends android.view.ViewGroup implements View.OnClickListener {

  /** Width of a page slot before its page is measured: 8.5 inches at 96 dpi. */
  public static int defaultWidth = 816;

  /**
   * Both paints are shared by every page and are created on the first call to drawRegionBorder or
   * drawGuide, then reused.
   */
  private static Paint borderPaint;
  private static Paint guidePaint;

  /**
   * Supplies the context, pen settings and pen options; the page keeps no pen state of its own.
   */
  private final FormPageFlipper flipper;
  private final FileStore source;
  private final FormPage formPage;
  /**
   * May be null: the page then measures zero height, uses scale 1 and loads no background.
   */
  private final com.teldaren.forms.model.PageInfo pageInfo;
  /**
   * Only regions that got a view are keys, so getRegionView returns null for a region the layout
   * does not place or whose type has no view.
   */
  private final Map<Region2, FormViewContract> regionViews = new HashMap<Region2, FormViewContract>();
  private Drawable background;
  /**
   * Set in onMeasure and read in onLayout, so layout uses the factor of the latest measure; it is
   * 1 until then.
   */
  private float scale = 1;

  public FormPageView(FormPageFlipper flipper, FileStore source, FormPage formPage) {
    super(flipper.getContext());
    this.flipper = flipper;
    this.source = source;
    this.formPage = formPage;
    FormLayout layout = source.getConfig();
    this.pageInfo = layout.getElement(formPage);
    setWillNotDraw(false);
    loadBackground();

    boolean mobile = layout.getKind() == LayoutKind.MOBILE;
    for (Iterator i = formPage.getRegions().iterator(); i.hasNext();) {
      Region2 region = (Region2) i.next();
      FormRegion control = layout.getControl(region);
      // Regions the layout does not place are not shown.
      if (control == null) {
        continue;
      }
      // Types without a view class give null and are skipped, so they get no child and no
      // regionViews entry.
      View view = createRegionView(region, mobile);
      if (view == null) {
        continue;
      }
      FormViewContract contract = (FormViewContract) view;
      // bindForm hands the view its region, state and file store; attachPage then links it to this
      // page, which ImageRegionView uses to reach pen settings.
      contract.bindForm(region, control, source);
      contract.attachPage(this);
      // A check mark places itself inside its rectangle by the display offset; the other views
      // take the offset rectangle.
      Rectangle2 rect = region.getType() == com.teldaren.forms.model.RegionType.CHECKBOX
          ? control.getRectangle() : control.getDisplayRectangle();
      // The params keep the rectangle in layout units; it is scaled only in onMeasure and
      // onLayout.
      addView(view, new FormLayoutParams(rect));
      regionViews.put(region, contract);
    }

    for (Iterator i = layout.getEntries(formPage).iterator(); i.hasNext();) {
      PageControl control = (PageControl) i.next();
      if (control.getType() != PageControlType.BUTTON) {
        continue;
      }
      Button button = new Button(getContext());
      button.setText(control.getText());
      if (control.getTextColor() != null) {
        button.setTextColor(control.getTextColor().toArgb());
      }
      // An empty font name keeps the button's default typeface, and the font style only applies
      // together with a font name.
      if (control.getFontName() != null && control.getFontName().length() > 0) {
        button.setTypeface(Typeface.create(control.getFontName(), toTypefaceStyle(control.getFontStyle())));
      }
      button.setTag(control);
      button.setOnClickListener(this);
      addView(button, new FormLayoutParams(control.getBounds()));
    }
  }

  /**
   * Returns a new, unbound view for the region type, or null for types it does not handle. Several
   * text-like types share TextRegionView, and CAMERA and SCAN share ImageRegionView.
   */
  private View createRegionView(Region2 region, boolean mobile) {
    android.content.Context context = getContext();
    switch (region.getType()) {
      case TEXT:
      case NUMERIC:
      case EMAIL:
      case GPS:
      case LABEL:
      case MIRROR:
      case CALCULATION:
        return new TextRegionView(context);
      case DATE:
        return new DateRegionView(context);
      case BARCODE:
        return new BarcodeRegionView(context);
      case UNIQUE_ID:
        return new UniqueIdRegionView(context, null);
      case DATASOURCE:
        return mobile ? new DatasourceRegionHandsetView(context) : new DatasourceRegionView(context);
      case CHECKBOX:
        return new CheckRegionView(context);
      case PEN:
        return new PenRegionView(context, null);
      case AUDIO:
        return new AudioRegionView(context, null);
      case VIDEO:
        return new VideoRegionView(context, null);
      case CAMERA:
      case SCAN:
        return new ImageRegionView(context, null);
      default:
        return null;
    }
  }

  /**
   * The background is an image file beside the layout, turned by the page's background rotation.
   * A missing or unreadable file leaves the page plain.
   */
  private void loadBackground() {
    // Only backgrounds of type ImageFormat.IMAGE are loaded; any other type, a missing name or
    // missing page info leaves background null.
    if (pageInfo == null || pageInfo.getBackgroundFileName() == null
        || pageInfo.getBackgroundFileType() != ImageFormat.IMAGE) {
      return;
    }
    File file = source.resolveFile(pageInfo.getBackgroundFileName());
    if (file == null || !file.exists()) {
      return;
    }
    // decodeFile returns null for a file it cannot decode, which also leaves background null.
    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
    if (bitmap == null) {
      return;
    }
    Drawable drawable = new BitmapDrawable(getResources(), bitmap);
    int rotation = pageInfo.getBackgroundRotation();
    // Rotation 0 uses the bitmap as is; any other value wraps it in RotatedDrawable with that
    // rotation.
    background = rotation == 0 ? drawable : new RotatedDrawable(drawable, rotation);
  }

  /**
   * A null or empty set gives NORMAL; {BOLD, ITALIC} gives BOLD_ITALIC and {ITALIC} gives ITALIC.
   * Other members of the set are ignored.
   */
  public static int toTypefaceStyle(EnumSet styles) {
    boolean bold = styles != null && styles.contains(FontStyle.BOLD);
    boolean italic = styles != null && styles.contains(FontStyle.ITALIC);
    if (bold && italic) {
      return Typeface.BOLD_ITALIC;
    }
    if (bold) {
      return Typeface.BOLD;
    }
    return italic ? Typeface.ITALIC : Typeface.NORMAL;
  }

  /** The frame of a region in the mobile layout: a thin grey line. */
  public static void drawRegionBorder(Canvas canvas, float left, float top, float right, float bottom) {
    if (borderPaint == null) {
      borderPaint = new Paint();
      borderPaint.setStyle(Paint.Style.STROKE);
      borderPaint.setStrokeWidth(1);
      borderPaint.setColor(0xFF9E9E9E);
    }
    canvas.drawRect(left, top, right, bottom, borderPaint);
  }

  /** The box a check mark goes in, in the mobile layout: a dark grey square. */
  public static void drawGuide(Canvas canvas, float left, float top, float right, float bottom) {
    if (guidePaint == null) {
      guidePaint = new Paint();
      guidePaint.setStyle(Paint.Style.STROKE);
      guidePaint.setStrokeWidth(2);
      guidePaint.setAntiAlias(true);
      guidePaint.setColor(0xFF616161);
    }
    canvas.drawRect(left, top, right, bottom, guidePaint);
  }

  public final FormPage getFormPage() {
    return formPage;
  }

  public final PenSettings getPenSettings() {
    return flipper.getPenSettings();
  }

  public final PenOptions getPenOptions() {
    return flipper.getPenOptions();
  }

  /** Pen sizes offered for ink regions, from the settings or the defaults. */
  public final int[] getPenSizes() {
    return getPenSettings().getIntArray("PenSizes", PenOptions.DEFAULT_PEN_SIZES);
  }

  /** Eraser sizes offered for ink regions, from the settings or the defaults. */
  public final int[] getEraserSizes() {
    return getPenSettings().getIntArray("EraserSizes", PenOptions.DEFAULT_ERASER_SIZES);
  }

  final FormViewContract getRegionView(Region2 region) {
    return regionViews.get(region);
  }

  /** Hands a new pen to the ink regions of this page. */
  final void applyPenOptions(PenOptions options) {
    // Only views that are SketchView receive the options; other region views are left as they are.
    for (FormViewContract view : regionViews.values()) {
      if (view instanceof SketchView) {
        ((SketchView) view).setPenOptions(options);
      }
    }
  }

  /** The top of the region's view in this page's pixels at the given page width. */
  final int getRegionTop(Region2 region, int width) {
    // Uses the layout rectangle, not the display rectangle, and scaleFor(width) rather than the
    // scale field, so it works before the page is measured. Example: y 408 on an 816-wide page at
    // width 408 gives 204. A region without a control gives 0.
    FormRegion control = source.getConfig().getControl(region);
    if (control == null) {
      return 0;
    }
    return (int) (control.getRectangle().y * scaleFor(width));
  }

  private float scaleFor(int width) {
    // A page width of 0, or no page info, gives scale 1 instead of dividing by zero.
    int pageWidth = pageInfo != null ? pageInfo.getPageSize().width : 0;
    return pageWidth > 0 ? (float) width / pageWidth : 1;
  }

  /** Lists the region's extra menu entries; an empty list shows nothing. */
  public final void showRegionMenu(List menuItems) {
    if (menuItems.isEmpty()) {
      return;
    }
    // Each label is String.valueOf of its item, so the list may hold any objects and a null item
    // shows as null.
    CharSequence[] labels = new CharSequence[menuItems.size()];
    for (int i = 0; i < labels.length; i++) {
      labels[i] = String.valueOf(menuItems.get(i));
    }
    new AlertDialog.Builder(getContext()).setItems(labels, null).show();
  }

  /** Shows the region's tool tip under its name. */
  public final void showRegionInfo(TextRegionView view) {
    Region2 region = view.init();
    new AlertDialog.Builder(getContext())
        .setTitle(region.getName())
        .setMessage(region.getToolTip())
        .setPositiveButton(android.R.string.ok, null)
        .show();
  }

  /** A page button runs its action with this page and the host's form callbacks. */
  @Override
  public void onClick(View button) {
    // Only page buttons register this listener, and each carries its PageControl as the tag set in
    // the constructor.
    PageControl control = (PageControl) button.getTag();
    control.perform(new ActionContext(formPage, control, getPenSettings().getFormHost()));
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // With no width constraint the page takes defaultWidth; in any other mode it takes the offered
    // size.
    int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
        ? defaultWidth : MeasureSpec.getSize(widthMeasureSpec);
    // Example: an 816-wide page offered 1632 px gets scale 2, so a 100 by 30 child is measured at
    // exactly 200 by 60. The height is also scaled, whatever height the parent offered.
    scale = scaleFor(width);
    int pageHeight = pageInfo != null ? pageInfo.getPageSize().height : 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      FormLayoutParams lp = (FormLayoutParams) child.getLayoutParams();
      child.measure(MeasureSpec.makeMeasureSpec((int) (lp.width * scale), MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec((int) (lp.height * scale), MeasureSpec.EXACTLY));
    }
    setMeasuredDimension(width, (int) (pageHeight * scale));
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      FormLayoutParams lp = (FormLayoutParams) child.getLayoutParams();
      // The layout params hold x in row and y in column.
      int left = (int) (lp.row * scale);
      int top = (int) (lp.column * scale);
      // Right and bottom are scaled from unscaled sums, so each edge is truncated on its own and
      // two regions that touch in layout units still touch in pixels.
      int right = (int) ((lp.row + lp.width) * scale);
      int bottom = (int) ((lp.column + lp.height) * scale);
      // PageBoundRegion children place themselves and also receive the scale.
      if (child instanceof PageBoundRegion) {
        ((PageBoundRegion) child).layoutRegion(false, left, top, right, bottom, scale);
      } else {
        child.layout(left, top, right, bottom);
        // Text size is reset on every layout so it follows the scale; the font size is in points,
        // turned into pixels by 96/72. Example: 12 pt at scale 1.5 gives 12 × 1.5 × 1.333 = 24 px.
        // A font size of 0 or less keeps the button's own size.
        if (child instanceof Button && ((PageControl) child.getTag()).getFontSize() > 0) {
          PageControl control = (PageControl) child.getTag();
          ((Button) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, control.getFontSize() * scale * 96f / 72f);
        }
      }
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (background != null) {
      // The background is stretched over the whole view, so its aspect follows the page, not the
      // image file.
      background.setBounds(0, 0, getWidth(), getHeight());
      background.draw(canvas);
    }
  }
}
