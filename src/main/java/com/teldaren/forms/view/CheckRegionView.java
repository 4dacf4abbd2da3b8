/*
 * Draws a checkbox field and toggles it on tap. All instances share a set of static shapes: a
 * stroked ellipse, a filled ellipse and a check-mark path, and the circle is the same object as
 * the stroked ellipse. bindForm picks one shape, a base size and a stroke width from the region's
 * display type. layoutRegion then turns the scaled display offset into draw bounds and a stroke
 * width for that zoom, and onDraw paints the shape only while the box is checked. On mobile
 * layouts it also draws a guide.
 */
package com.teldaren.forms.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.View;

import com.teldaren.forms.model.CheckboxRegion;
import com.teldaren.forms.model.DisplayOffset;
import com.teldaren.forms.model.ElementChangeEvent;
import com.teldaren.forms.model.ElementSelectEvent;
import com.teldaren.forms.model.FormRegion;
import com.teldaren.forms.model.InkEvent;
import com.teldaren.forms.model.ItemEvent;
import com.teldaren.forms.model.LayoutKind;
import com.teldaren.forms.model.MessageEvent;
import com.teldaren.forms.model.Region2;

public class CheckRegionView extends View implements android.view.View.OnClickListener, FormViewContract {

    /**
     * The shapes are built once, by the first instance, and then reused by every later view.
     */
    private static boolean initialized = false;

    private static ShapeDrawable outlineEllipse;

    private static ShapeDrawable filledEllipse;

    /**
     * A polyline drawn on a 20-by-20 viewport, so it scales to whatever bounds it is given.
     */
    private static ShapeDrawable checkMark;

    private static ShapeDrawable circleOutline;

    private Rect bounds;

    /**
     * When true, the shape fills the offset bounds. When false, it is a square of size scaled by
     * zoom.
     */
    private boolean fitBounds;

    /**
     * Base edge length in layout units. It is used when bounds are not fitted, and as the
     * reference size for the scalable check.
     */
    private int size;

    private int strokeWidth;

    /**
     * When true, the stroke grows with zoom. When false, strokeWidth is used as is.
     */
    private boolean scaleStroke;

    private float currentStroke;

    private float zoom;

    private ShapeDrawable drawable;

    private CheckboxRegion region;

    private FormRegion formRegion;

    private boolean scalable;

    private boolean mobile;

    public CheckRegionView(Context context) {
        super(context);
        setupDrawables();
    }

    public CheckRegionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupDrawables();
    }

    public CheckRegionView(Context context, AttributeSet attributeSet, int styleRes) {
        super(context, attributeSet, styleRes);
        setupDrawables();
    }

    private void setupDrawables() {
        if (!initialized) {
            initialized = true;
            outlineEllipse = new ShapeDrawable(new OvalShape());
            outlineEllipse.getPaint().setStyle(android.graphics.Paint.Style.STROKE);
            outlineEllipse.getPaint().setAntiAlias(true);
            filledEllipse = new ShapeDrawable(new OvalShape());
            filledEllipse.getPaint().setStyle(android.graphics.Paint.Style.FILL);
            filledEllipse.getPaint().setAntiAlias(true);
            // The circle is the same drawable as the outline ellipse. The two share one Paint, so
            // the stroke width is set again before every draw.
            circleOutline = outlineEllipse;
            Path path = new Path();
            path.moveTo(1.0F, 12.0F);
            path.lineTo(7.0F, 16.0F);
            path.lineTo(17.0F, 1.0F);
            PathShape shape = new PathShape(path, 20.0F, 20.0F);
            checkMark = new ShapeDrawable(shape);
            checkMark.getPaint().setStyle(android.graphics.Paint.Style.STROKE);
            checkMark.getPaint().setAntiAlias(true);
        }
        setOnClickListener(this);
    }

    @Override
    public final Region2 init() {
        return region;
    }

    @Override
    public final void bindForm(Region2 bind, FormRegion formRegion, FileStore formStore) {
        if (region != null) {
            throw new IllegalStateException("This view has already been bound.");
        }
        region = (CheckboxRegion)bind;
        this.formRegion = formRegion;
        // Mobile layouts add a drawn guide in onDraw.
        mobile = formStore.getConfig().getKind() == LayoutKind.MOBILE;
        // Cases that do not set scaleStroke or scalable keep their default of false. This holds
        // because bindForm can run only once per view.
        switch(this.formRegion.getCheckDisplayType()) {
        case FILLED_ELLIPSE:
            drawable = filledEllipse;
            strokeWidth = 0;
            scaleStroke = false;
            fitBounds = true;
            break;
        case ELLIPSE:
            drawable = outlineEllipse;
            strokeWidth = 3;
            fitBounds = true;
            break;
        case RESOURCE:
            // Resource names are matched without regard to case. "$CHECK" and any unrecognised
            // name both use the check mark; only "$CIRCLE" uses the circle with a scaled stroke.
            if (this.formRegion.getCheckedResource().equalsIgnoreCase("$CHECK")) {
                drawable = checkMark;
                size = 20;
                strokeWidth = 3;
                fitBounds = false;
            } else if (this.formRegion.getCheckedResource().equalsIgnoreCase("$CIRCLE")) {
                drawable = circleOutline;
                size = 25;
                strokeWidth = 3;
                scaleStroke = true;
                fitBounds = false;
            } else {
                drawable = checkMark;
                size = 20;
                strokeWidth = 3;
                fitBounds = false;
            }
            break;
        case SCALABLE_CHECK:
            drawable = checkMark;
            size = 20;
            strokeWidth = 3;
            scalable = true;
            fitBounds = true;
            break;
        default:
            drawable = checkMark;
            size = 20;
            strokeWidth = 3;
            fitBounds = false;
            break;
        }
    }

    @Override
    public final void onDatasourceChanged(ItemEvent event) {
    }

    @Override
    public final void onValueChanged(ElementSelectEvent event) {
    }

    @Override
    public final void onEditModeChanged(ElementChangeEvent event) {
    }

    @Override
    public final void onLayout(InkEvent event) {
        invalidate();
    }

    @Override
    public final void attachPage(FormPageView fieldView) {
    }

    @Override
    public final void layoutRegion(boolean sizeChanged, int left, int top, int right, int bottom, float scale) {
        layout(left, top, right, bottom);
        zoom = scale;
        if (formRegion != null) {
            DisplayOffset offset = formRegion.getDisplayOffset();
            // The offset is scaled and added to the view's own size. For example, a 40-by-40 view
            // with a zero offset gives bounds of 0,0 to 40,40.
            bounds = new Rect((int)(offset.x * scale), (int)(offset.y * scale), right - left + (int)(offset.width * scale), bottom - top + (int)(offset.height * scale));
            // For a fixed size of 20 at scale 1.5, the bounds become a 30-pixel square at the
            // offset corner.
            if (!fitBounds) {
                int size = (int)((float)this.size * scale);
                bounds.right = bounds.left + size;
                bounds.bottom = bounds.top + size;
            } else if (scalable) {
                // Keeps the check square and as large as fits. For example, bounds of 40 by 60
                // with size 20 give a ratio of 2, which makes a 40-by-40 square.
                float ratio = Math.min((float)bounds.width() / (float)size, (float)bounds.height() / (float)size);
                bounds.right = bounds.left + (int)((float)size * ratio);
                bounds.bottom = bounds.top + (int)((float)size * ratio);
            }
            if (scaleStroke) {
                // The stroke never drops below 1 pixel. For example, 3 at scale 0.2 would be 0.6,
                // so it becomes 1.
                currentStroke = Math.max((float)strokeWidth * scale, 1.0F);
            } else {
                currentStroke = strokeWidth;
            }
        }
    }

    @Override
    public final boolean onFieldEvent(MessageEvent event) {
        return false;
    }

    @Override
    public final void updateZoom() {
    }

    @Override
    public void onClick(View view) {
        // Taps do nothing until the view is bound and the field is in edit mode.
        if (region == null || !region.isEditing()) {
            return;
        }
        // A checked box is unchecked. An unchecked box is checked after canSelectExclusively runs.
        if (region.isComplete()) {
            region.setChecked(false);
            return;
        }
        region.canSelectExclusively();
        region.setChecked(true);
    }

    @Override
    public void onDraw(Canvas theCanvas) {
        if (mobile) {
            // The guide is 14 units wide at the current zoom and centred by height. For example,
            // height 40 at zoom 2 gives width 28 and x = y = 6.
            float width = 14.0F * zoom;
            float x = (float)(getHeight() - width) / 2.0F;
            float y = x;
            FormPageView.drawGuide(theCanvas, 1.0F, x, 1.0F + width, y + width);
        }
        if (region.isComplete() && drawable != null) {
            drawable.setBounds(bounds);
            // The stroke width is set on every draw because the Paint is shared by all views that
            // use the same shape.
            drawable.getPaint().setStrokeWidth(currentStroke);
            drawable.draw(theCanvas);
        }
    }
}
