/*
 * Draws an InkDocument scaled to fit its content area and records touches as new strokes or as
 * erasing. It reports each finished change to a ResultCallback, and it reports idle pauses to a
 * ViewRefresher through the handler. Touch points are divided by the current zoom, so strokes are
 * stored in page units; onDraw multiplies them back. A context menu built from inkingAllowed,
 * inkingEnabled and clearable switches inking on or off, clears all ink, or opens the pen and
 * eraser options dialog.
 */
package com.teldaren.forms.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.teldaren.android.R;
import com.teldaren.forms.model.InkDocument;
import com.teldaren.forms.model.Stroke;

public class SketchView extends View implements MenuItem.OnMenuItemClickListener {
	private int[] penSizes;
	private int[] eraserSizes;
	private InkDocument strokes;
	/**
	 * Receives onInkIdle through notifyInkIdle; it stays package-visible so the handler can reach
	 * it.
	 */
	ViewRefresher inkListener;
	private ResultCallback strokeListener;
	private int sizingMode; // 0: sized to the page, 1: sized by a fixed zoom
	private long pageWidth; // himetric units
	private long pageHeight; // himetric units
	/**
	 * Screen pixels per page unit. It stays 0 when the page size is not positive, and touch input
	 * is then ignored.
	 */
	private float zoom;
	private PenOptions penOptions;
	private SketchViewHandler inkHandler;
	private Stroke currentStroke;
	private Paint paint;

	private boolean inkingAllowed;
	private boolean inkingEnabled;
	private boolean longPressCancelled;
	// whether the current touch gesture erases ink
	private boolean erasing;
	private boolean clearable;
	// whether to show the pen options dialog after inking is enabled
	private boolean showOptionsAfterEnable;
	/**
	 * Screen position of the previous touch event, used for the moved distance and the redraw
	 * rectangle.
	 */
	private float lastX;
	private float lastY;
	private float touchSlopSquared;
	private float movedDistance;
	/**
	 * Last erase point in page units; each move erases along the segment from it to the new point.
	 */
	private int eraseX;
	private int eraseY;
	private int eraseWidth;
	/**
	 * Transform for ink loaded from storage; a touch while inking resets it to identity.
	 */
	private int offsetX;
	private int offsetY;
	private float scale;
	private PenOptionsDialog optionsDialog;
	/**
	 * Milliseconds after a lifted touch before handler message 1 fires.
	 */
	int saveDelayMillis = 3000;

	public SketchView(Context context) {
		super(context);
		init();
	}

	public SketchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SketchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint();
		inkingEnabled = false;
		penOptions = new PenOptions();
		strokes = new InkDocument();
		setLongClickable(true);
		setLayerType(LAYER_TYPE_SOFTWARE, null);

		// squared movement of 3dp after which a long press is cancelled
		float slop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0F,
				getContext().getResources().getDisplayMetrics());
		// For example, at a density of 2, 3 dp is 6 px, so the threshold is 36.
		touchSlopSquared = slop * slop;

		penSizes = PenOptions.DEFAULT_PEN_SIZES;
		eraserSizes = PenOptions.DEFAULT_ERASER_SIZES;

		sizingMode = 0;
		pageWidth = 1000;
		pageHeight = 1000;
		showOptionsAfterEnable = false;
		offsetX = 0;
		offsetY = 0;
		scale = 1;

		inkHandler = new SketchViewHandler(this, (byte) 0);
	}

	final void notifyInkIdle() {
		if (inkListener != null) {
			inkListener.onInkIdle();
		}
	}

	/**
	 * Fits the page inside the content area on its tighter axis. Example: a 25400 × 12700 page in
	 * 480 × 480 px gives min(0.0189, 0.0378) = 0.0189.
	 */
	private void updateZoom() {
		zoom = pageWidth > 0
			&& pageHeight > 0
			? Math.min((float) getContentWidth() / pageWidth,
				(float) getContentHeight() / pageHeight)
			: 0;
	}

	private void notifyStrokesChanged() {
		if (strokeListener != null) {
			strokeListener.onResult(strokes);
		}
	}

	private void showPenOptionsDialog() {
		optionsDialog = new PenOptionsDialog(getContext());
		optionsDialog.setSelectedPen(penOptions);
		optionsDialog.setPenSizes(penSizes);
		optionsDialog.setEraserSizes(eraserSizes);
		optionsDialog.show();
	}

	/**
	 * Switches to fixed-zoom mode, so onMeasure and onSizeChanged no longer derive the zoom from
	 * the page size.
	 */
	public final void setZoom(float pZoom) {
		sizingMode = 1;
		zoom = pZoom;
		invalidate();
	}

	public final void setTransform(int offsetX, int offsetY, float scale) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.scale = scale;
		invalidate();
	}

	public final void setPageSize(long pageWidth, long pageHeight) {
		sizingMode = 0;
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		updateZoom();
		invalidate();
	}

	public final void setPenOptions(PenOptions pPenOptions) {
		penOptions = pPenOptions;
	}

	public final void setInkListener(ViewRefresher pListener) {
		inkListener = pListener;
	}

	public final void setStrokeListener(ResultCallback pStrokeListener) {
		strokeListener = pStrokeListener;
	}

	public final void setInkingAllowed(boolean pAllowed) {
		inkingAllowed = pAllowed;
	}

	public final void setPenSizes(int[] choices) {
		penSizes = choices;
	}

	public final void setStrokes(InkDocument pStrokes) {
		if (strokes == null) {
			throw new IllegalArgumentException("pStrokes cannot be null");
		}

		strokes = pStrokes;
		currentStroke = null;
		invalidate();
	}

	public final void setClearable(boolean pClearable) {
		clearable = pClearable;
	}

	public final void setEraserSizes(int[] choices) {
		eraserSizes = choices;
	}

	/**
	 * Drops any unfinished stroke first, then empties the document and reports the change.
	 */
	protected void clearInk() {
		finishStroke();
		strokes.clear();
		notifyStrokesChanged();
		invalidate();
	}

	/**
	 * Disabling also discards an in-progress stroke and stops erasing, so a gesture does not
	 * continue after inking is turned off.
	 */
	public final void setInkingEnabled(boolean pEnable) {
		if (!pEnable) {
			finishStroke();
			erasing = false;
		}

		inkingEnabled = pEnable;
	}

	public final void setShowOptionsAfterEnable(boolean status) {
		showOptionsAfterEnable = status;
	}

	/**
	 * Removes the unfinished stroke from the document, so the ink of the current gesture is lost
	 * rather than kept.
	 */
	public final void finishStroke() {
		if (currentStroke != null) {
			strokes.removeStroke(currentStroke);
			currentStroke = null;
			invalidate();
		}
	}

	public final InkDocument getStrokes() {
		return strokes;
	}

	/**
	 * Always sets the enabled flag. The highlighted background is shown only when the user is
	 * allowed to toggle inking.
	 */
	public final void enableInking() {
		inkingEnabled = true;

		if (inkingAllowed) {
			setBackgroundDrawable(getResources().getDrawable(R.drawable.libformview_sketchregion_selected));
			invalidate();
		}
	}

	protected final int getContentWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	protected final int getContentHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	public final boolean isInkingEnabled() {
		return inkingEnabled;
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);

		// Opening the menu by a long press ends the gesture, so its partial stroke is dropped.
		finishStroke();

		if (inkingAllowed) {
			// stop inking - start inking
			int itemId;
			int titleId;

			if (inkingEnabled) {
				itemId = R.id.libformview_disableInking;
				titleId = R.string.libformview_sketchview_disableInking;
			} else {
				itemId = R.id.libformview_enableInking;
				titleId = R.string.libformview_sketchview_enableInking;
			}

			menu.add(Menu.NONE, itemId, Menu.NONE, titleId).setOnMenuItemClickListener(this);
		}

		if (clearable) {
			menu.add(Menu.NONE, R.id.libformview_clearInk, Menu.NONE,
					R.string.libformview_sketchview_clearAllInk)
					.setOnMenuItemClickListener(this);
		}

		if (inkingEnabled) {
			menu.add(Menu.NONE, R.id.libformview_penAndEraserOptions, Menu.NONE,
					R.string.libformview_sketchview_penAndEraserOptions)
					.setOnMenuItemClickListener(this);
		}

		menu.setHeaderTitle(R.string.libformview_sketchview_menuTitle);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (optionsDialog != null) {
			optionsDialog.dismiss();
			optionsDialog = null;
		}

		super.onDetachedFromWindow();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The canvas state is restored in finally, so a failure while drawing cannot leak the
		// transforms or the clip.
		int saveCount = canvas.save();

		try {
			canvas.translate(getPaddingLeft(), getPaddingTop());
			canvas.clipRect(0, 0, getContentWidth(), getContentHeight());

			// The zoom is applied first, then the loaded scale, then the offset; stroke points are
			// in page units.
			canvas.scale(zoom, zoom);
			canvas.scale(scale, scale);
			canvas.translate(offsetX, offsetY);

			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);

			for (Stroke stroke : strokes.getStrokes()) {
				paint.setColor(stroke.getColor());
				paint.setStrokeWidth(stroke.getThickness());
				int pointCount = stroke.getPointCount();

				// Strokes with a single point are skipped.
				if (pointCount > 1) {
					Path path = new Path();
					path.moveTo(stroke.getX(0), stroke.getY(0));
					// Example: for points (0,0), (10,0), (10,10), the path goes line to (5,0),
					// curve with control (10,0) to (10,5), then line to (10,10).
					path.lineTo((stroke.getX(0) + stroke.getX(1)) / 2.0F, (stroke.getY(0) + stroke.getY(1)) / 2.0F);

					for (int i = 2; i < pointCount; i++) {
						// smooth the line with quadratic curves through the segment midpoints
						float x = (stroke.getX(i - 1) + stroke.getX(i)) / 2.0F;
						float y = (stroke.getY(i - 1) + stroke.getY(i)) / 2.0F;
						path.quadTo(stroke.getX(i - 1), stroke.getY(i - 1), x, y);
					}

					path.lineTo(stroke.getX(pointCount - 1), stroke.getY(pointCount - 1));
					canvas.drawPath(path, paint);
				}
			}
		} finally {
			canvas.restoreToCount(saveCount);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

		// In page-fit mode the view shrinks to the page's aspect ratio. Example: 600 × 800 px
		// offered for a 1000 × 1000 page gives a scale of 0.6 and a size of 600 × 600.
		if (sizingMode == 0 && pageWidth > 0 && pageHeight > 0) {
			float scale = Math.min((float) measureWidth / pageWidth, (float) measureHeight / pageHeight);
			measureWidth = (int) (scale * pageWidth);
			measureHeight = (int) (scale * pageHeight);
		}

		setMeasuredDimension(measureWidth, measureHeight);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean handled;

		if (item.getItemId() == R.id.libformview_clearInk) {
			clearInk();
			handled = true;
		} else if (item.getItemId() == R.id.libformview_penAndEraserOptions) {
			showPenOptionsDialog();
			handled = true;
		} else if (item.getItemId() == R.id.libformview_enableInking) {
			enableInking();

			if (showOptionsAfterEnable) {
				showPenOptionsDialog();
			}

			handled = true;
		} else if (item.getItemId() == R.id.libformview_disableInking) {
			inkingEnabled = false;

			// Clearing the background mirrors enableInking, which sets it only when toggling is
			// allowed.
			if (inkingAllowed) {
				setBackgroundDrawable(null);
				invalidate();
			}

			handled = true;
		}
		else {
			handled = false;
		}

		return handled;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// A fixed zoom from setZoom is kept across resizes.
		if (sizingMode == 0) {
			updateZoom();
		}

		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);

		if (inkingEnabled) {
			// The stored transform is dropped, so new strokes are drawn and saved in the same
			// coordinates, matching the identity transform passed back by onResult.
			offsetX = 0;
			offsetY = 0;
			scale = 1;
			boolean validCoord;
			int strokeX = 0;
			int strokeY = 0;

			if (zoom > 0) {
				validCoord = true;
				// Padding is removed first, then the point is divided into page units. The cast
				// truncates toward zero.
				strokeX = (int) ((event.getX() - getPaddingLeft()) / zoom);
				strokeY = (int) ((event.getY() - getPaddingTop()) / zoom);
			} else {
				validCoord = false;
			}

			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				inkHandler.restartDelayed();
				longPressCancelled = false;
				movedDistance = 0;

				if (validCoord) {
					// The tool is chosen when the gesture starts; changing options mid-gesture
					// does not switch between pen and eraser.
					if (penOptions.eraser) {
						erasing = true;
						eraseX = strokeX;
						eraseY = strokeY;
						eraseWidth = penOptions.size;
					} else {
						currentStroke = new Stroke(penOptions.color, penOptions.size);
						currentStroke.addPoint(strokeX, strokeY);
						strokes.addStroke(currentStroke);
					}

					ViewParent parent = getParent();

					if (parent != null) {
						// Keeps a scrolling parent from taking over the gesture while drawing.
						parent.requestDisallowInterceptTouchEvent(true);
					}

					handled = true;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				inkHandler.restartDelayed();

				float deltaX = event.getX() - lastX;
				float deltaY = event.getY() - lastY;
				// Sums the squared length of each step, not the square of the total distance, then
				// compares it with the squared slop.
				movedDistance += (deltaX * deltaX) + (deltaY * deltaY);

				if (!longPressCancelled && movedDistance > touchSlopSquared) {
					cancelLongPress();
					longPressCancelled = true;
				}

				if (validCoord) {
					if (currentStroke != null) {
						currentStroke.addPoint(strokeX, strokeY);
					} else if (erasing) {
						strokes.eraseAlong(eraseX, eraseY, strokeX,
								strokeY, eraseWidth);
						eraseX = strokeX;
						eraseY = strokeY;
					}

					handled = true;
				}
				break;

			case MotionEvent.ACTION_UP:
				// A tap leaves a one-point stroke, which is removed and not reported.
				if (currentStroke != null && currentStroke.getPointCount() < 2) {
					finishStroke();
				}

				if (erasing || currentStroke != null) {
					notifyStrokesChanged();
					// Replaces any pending message 1, so the delay starts again from the last
					// lifted touch.
					inkHandler.removeMessages(1);
					inkHandler.sendEmptyMessageDelayed(1, inkHandler.view.saveDelayMillis);
					handled = true;
				}

				erasing = false;
				currentStroke = null;
				break;

			case MotionEvent.ACTION_CANCEL:
				erasing = false;
				finishStroke();
				break;
			}

			float lineWidth = currentStroke != null ? currentStroke.getThickness() : eraseWidth;
			// The dirty rectangle covers the old and new touch positions. It is padded by half the
			// line width in screen pixels, plus 1, plus 5 pixels. Example: thickness 50 at zoom
			// 0.02 gives a border of 1.
			int border = 1 + (int) (lineWidth * zoom / 2f);
			int left = (int) Math.min(lastX, event.getX());
			int right = (int) Math.max(lastX, event.getX());
			int top = (int) Math.min(lastY, event.getY());
			int bottom = (int) Math.max(lastY, event.getY());
			lastX = event.getX();
			lastY = event.getY();
			invalidate(left - border - 5, top - border - 5, right + border + 5, bottom + border + 5);

		}

		return handled;
	}
}
