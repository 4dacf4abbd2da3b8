/*
 * Binds a drawing surface to one pen region of a form page. bindForm stores the region, converts
 * its display rectangle to page units, loads the region's ink and sets the edit state. It may run
 * only once, and it must run before the ink callbacks, which use the region. Ink comes in through
 * loadInk from the region's stored bytes and transform. It goes out through onResult, which the
 * base view calls after each change; onResult writes the bytes back with an identity transform.
 * Locked (popup) regions open a sketch through the page's pen settings instead of taking ink in
 * place.
 */
package com.teldaren.forms.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import com.teldaren.android.R;
import com.teldaren.forms.model.ElementChangeEvent;
import com.teldaren.forms.model.ElementSelectEvent;
import com.teldaren.forms.model.EnableMode;
import com.teldaren.forms.model.FormRegion;
import com.teldaren.forms.model.InkDocument;
import com.teldaren.forms.model.InkEvent;
import com.teldaren.forms.model.ItemEvent;
import com.teldaren.forms.model.LayoutKind;
import com.teldaren.forms.model.MessageEvent;
import com.teldaren.forms.model.Rectangle2;
import com.teldaren.forms.model.Region2;

/**
 * Sketch view bound to a pen region of a form page. The ink is loaded from and
 * stored back into the region.
 */
public class PenRegionView extends SketchView
	implements View.OnClickListener, FormViewContract, ViewRefresher, ResultCallback
{
	/**
	 * The bound region; null until bindForm runs, and bindForm refuses a second binding once it is
	 * set.
	 */
	private Region2 penPage;
	private FormPageView formPage;
	private boolean mobileDevice;
	/**
	 * Copied from the form region's popup flag: a locked view never takes ink itself, and clicks
	 * or zoom open the sketch instead.
	 */
	private boolean locked;
	private EnableMode editMode;

	public PenRegionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
		setStrokeListener(this);
		setInkListener(this);
	}

	public PenRegionView(
		Context context,
		AttributeSet attrs,
		int defStyle)
	{
		super(context, attrs, defStyle);
		setOnClickListener(this);
		setStrokeListener(this);
		setInkListener(this);
	}

	/**
	 * When the region has no stored bytes, or they do not deserialize, an empty document is shown,
	 * so the view never holds null strokes.
	 */
	private void loadInk() {
		byte[] binaryData = penPage.getMobileInkData();
		InkDocument strokes = binaryData != null
			? InkDocument.deserialize(binaryData)
			: null;
		setStrokes(strokes != null ? strokes : new InkDocument());
		// A stored scale of 0 is treated as 1; otherwise the ink would collapse to a point when
		// drawn.
		float scale = (float) penPage.getMobileInkScale();
		setTransform(penPage.getMobileInkOffsetX(), penPage.getMobileInkOffsetY(),
			scale == 0 ? 1 : scale);
	}

	/**
	 * ALWAYS_ENABLED hides the enable/disable menu item and makes inking follow the region's
	 * editing flag. USER_ENABLE_DISABLE shows the item while editing and leaves the current
	 * enabled state alone.
	 */
	private void updateEditMode() {
		if (penPage == null || locked) {
			//user cannot interact with views
			setInkingAllowed(false);
			setInkingEnabled(false);
		}
		else {
			switch (editMode) {
				case ALWAYS_ENABLED:
					setInkingAllowed(false);
					setInkingEnabled(penPage.isEditing());
					break;

				case USER_ENABLE_DISABLE:
					setInkingAllowed(penPage.isEditing());
					break;

				// Only the two modes above are supported; any other value fails loudly rather than
				// leaving the inking state undefined.
				default:
					throw new RuntimeException(String.format(
						"Unhandled PenPageEditMode value %s.", editMode.getValue()));
			}
		}

		//only allow clear while the region is being edited
		setClearable(penPage != null && penPage.isEditing());
	}

	@Override
	public final Region2 init() {
		return penPage;
	}

	@Override
	public final void bindForm(
		Region2 pRegion, FormRegion pFormRegion, FileStore pFileStore)
	{
		if (penPage != null) {
			throw new IllegalStateException("This view has already been bound.");
		}

		penPage = pRegion;
		// Popup regions are treated as locked.
		locked = pFormRegion.isPopup();
		editMode = pFormRegion.getPenPageEditMode();
		mobileDevice = pFileStore.getConfig().getKind() == LayoutKind.MOBILE;

		// display pixels (96 per inch) to himetric units (2540 per inch)
		Rectangle2 bounds = pFormRegion.getDisplayRectangle();
		setPageSize(
			(long) (bounds.width * 2540.0F / 96.0F),
			(long) (2540.0F * bounds.height / 96.0F));

		// The ink must be loaded before the edit mode is applied, because updateEditMode may
		// discard an in-progress stroke from the loaded document.
		loadInk();
		updateEditMode();
	}

	@Override
	public final void onDatasourceChanged(ItemEvent pEvent) {
	}

	@Override
	public final boolean onFieldEvent(MessageEvent pEvent) {
		return false;
	}

	@Override
	public final void onValueChanged(ElementSelectEvent pEvent) {
	}

	@Override
	public final void onEditModeChanged(ElementChangeEvent pEvent) {
		updateEditMode();
	}

	@Override
	public final void onLayout(InkEvent pEvent) {
		loadInk();
	}

	@Override
	public final void onResult(InkDocument result) {
		// An empty document is stored as null bytes. Offsets 0,0 and scale 1 match the identity
		// transform that the base view applies while ink is being drawn.
		byte[] binaryFormat = result.getStrokeCount() > 0 ? result.toBytes() : null;
		penPage.setMobileInkData(binaryFormat, 0, 0, 1.0);
	}

	@Override
	public final void attachPage(FormPageView fpView) {
		formPage = fpView;
		setPenOptions(fpView.getPenOptions());
		setPenSizes(fpView.getPenSizes());
		setEraserSizes(fpView.getEraserSizes());
		setShowOptionsAfterEnable(fpView.getPenSettings().getBoolean(
			"ShowPenOptionsAfterEnableInk"));
	}

	@Override
	public final void layoutRegion(
		boolean sizeChanged, int left, int top, int right, int bottom, float scale)
	{
		// The region's rectangle is the content area, so the view's bounds grow by its padding on
		// every side.
		layout(left - getPaddingLeft(), top - getPaddingTop(), right + getPaddingRight(),
			bottom + getPaddingBottom());
	}

	/**
	 * When locked, editing is delegated to the sketch opened by display id. In USER_ENABLE_DISABLE
	 * mode, inking is switched on directly. ALWAYS_ENABLED needs nothing, because updateEditMode
	 * already follows the editing flag.
	 */
	@Override
	public final void updateZoom() {
		if (locked) {
			formPage.getPenSettings().openSketch(penPage.getDisplayId());
		}
		else {
			switch (editMode) {
				case ALWAYS_ENABLED:
					break;

				case USER_ENABLE_DISABLE:
					enableInking();
					break;

				default:
					throw new RuntimeException(String.format(
						"Unhandled PenPageEditMode value %s.", editMode.getValue()));
			}
		}
	}

	@Override
	protected final void clearInk() {
		super.clearInk();
		// Reports the region as done after a clear, the same as after an idle pause.
		penPage.fireDoneInking();
	}

	@Override
	public final void onInkIdle() {
		penPage.fireDoneInking();
	}

	@Override
	public void onClick(View view) {
		// Discards any unfinished stroke before the sketch opens for a locked region that is being
		// edited.
		if (locked && penPage.isEditing()) {
			finishStroke();
			formPage.getPenSettings().openSketch(penPage.getDisplayId());
		}
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);
		menu.setHeaderTitle(R.string.libformview_penregion_menuTitle);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The border is drawn before the ink so strokes paint over it. It is inset by one pixel so
		// it stays inside the view's bounds.
		if (mobileDevice) {
			getContext();
			FormPageView.drawRegionBorder(canvas, 1.0F, 1.0F, getWidth() - 1, getHeight() - 1);
		}

		super.onDraw(canvas);
	}
}
