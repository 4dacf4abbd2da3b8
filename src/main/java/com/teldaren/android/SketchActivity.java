/*
 * Activity for drawing on a SketchView and returning the strokes to its caller. Strokes, pen and
 * eraser size lists and pen options come from the starting intent the first time, and from saved
 * state after recreation, with defaults when absent; onSaveInstanceState writes the same keys
 * back. Save, Cancel and the back key all end through finishWithResult, which packs the serialized
 * strokes and current pen options into the result intent. The plain finish() throws, so the
 * activity cannot close through it without a result.
 */
package com.teldaren.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.teldaren.forms.model.InkDocument;
import com.teldaren.forms.view.PenOptions;
import com.teldaren.forms.view.SketchView;

public class SketchActivity extends Activity implements View.OnClickListener {

	private static final String KEY_STROKES = "com.teldaren.android.SketchActivity.strokes";
	private static final String KEY_PEN_SIZES = "com.teldaren.android.SketchActivity.penSizes";
	private static final String KEY_ERASER_SIZES = "com.teldaren.android.SketchActivity.eraserSizes";

	/**
	 * Public because the same key carries pen options in the starting intent, in saved state and
	 * in the result.
	 */
	public static final String KEY_PEN_OPTIONS = "com.teldaren.android.SketchActivity.KEY_PEN_OPTIONS";

	private SketchView sketchView;

	private PenOptions penOptions;
	private int[] penSizes;
	private int[] eraserSizes;

	private void finishWithResult(int result) {

		Intent intent = new Intent();
		// Strokes travel as bytes from toBytes, which onCreate turns back through
		// InkDocument.deserialize. They are returned for RESULT_CANCELED as well as RESULT_OK.
		intent.putExtra(KEY_STROKES, sketchView.getStrokes().toBytes());
		intent.putExtra(KEY_PEN_OPTIONS, penOptions);

		setResult(result, intent);
		// Calls the superclass directly, because this class's own finish() throws.
		super.finish();
	}

	@Override
	public void finish() {
		throw new RuntimeException("Use finish(int) to set a result.");
	}

	@Override
	public void onBackPressed() {
		// Back acts like Cancel, so it still returns a result.
		finishWithResult(RESULT_CANCELED);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sketch_btnCancel:
			finishWithResult(RESULT_CANCELED);
			break;

		case R.id.sketch_btnSave:
			finishWithResult(RESULT_OK);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sketch);
		setTitle(getString(R.string.sketch_label, getString(R.string.app_name)));

		if (LayoutUtils.isTablet(this)) {
			findViewById(R.id.sketch_content).setBackgroundDrawable(
					new LogoDrawable(this));
		}

		((Button) this.findViewById(R.id.sketch_btnCancel))
				.setOnClickListener(this);

		((Button) this.findViewById(R.id.sketch_btnSave))
				.setOnClickListener(this);

		sketchView = (SketchView) this.findViewById(R.id.sketch_sketchview);

		sketchView.setInkingEnabled(true);
		sketchView.setClearable(true);

		Intent intent = this.getIntent();

		// An explicit page size is applied only when a canvas height is passed; a missing width
		// then defaults to 4000.
		if( intent.hasExtra("com.teldaren.android.SketchActivity.canvasHeight")) {
			long cWidth = intent.getLongExtra("com.teldaren.android.SketchActivity.canvasWidth", 4000);
			long cHeight =  intent.getLongExtra("com.teldaren.android.SketchActivity.canvasHeight", 4000);
			sketchView.setPageSize(cWidth,cHeight);
		} else {
			int dpi = getResources().getDisplayMetrics().densityDpi;
			// Without a page size, zoom scales with screen density; for example, 320 dpi gives 320
			// / 2540 ≈ 0.126.
			float zoom = dpi / 2540.0f;
			sketchView.setZoom(zoom);
		}

		byte[] strokebytes = null;

		// Saved state takes priority over the intent, so strokes drawn before recreation are not
		// replaced by the originals.
		if (savedInstanceState != null) {
			strokebytes = savedInstanceState.getByteArray(KEY_STROKES);
			penSizes = savedInstanceState.getIntArray(KEY_PEN_SIZES);
			eraserSizes = savedInstanceState.getIntArray(KEY_ERASER_SIZES);

			penOptions = savedInstanceState
					.getParcelable(KEY_PEN_OPTIONS);
		} else {

			strokebytes = intent.getByteArrayExtra(KEY_STROKES);
			penSizes = intent.getIntArrayExtra(KEY_PEN_SIZES);
			eraserSizes = intent.getIntArrayExtra(KEY_ERASER_SIZES);

			if (intent.hasExtra(KEY_PEN_OPTIONS)) {
				penOptions = intent
						.getParcelableExtra(KEY_PEN_OPTIONS);
			} else {
				penOptions = new PenOptions();
			}
		}

		// The view's strokes are set only when bytes were supplied.
		if (strokebytes != null) {
			sketchView.setStrokes(InkDocument.deserialize(strokebytes));
		}

		// Size lists missing from both sources fall back to the PenOptions defaults.
		if (penSizes == null) {
			penSizes = PenOptions.DEFAULT_PEN_SIZES;
		}

		if (eraserSizes == null) {
			eraserSizes = PenOptions.DEFAULT_ERASER_SIZES;
		}

		sketchView.setPenSizes(penSizes);
		sketchView.setEraserSizes(eraserSizes);
		sketchView.setPenOptions(penOptions);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Uses the same keys onCreate reads, so a recreated activity restores its strokes, sizes
		// and pen.
		outState.putByteArray(KEY_STROKES, sketchView.getStrokes().toBytes());
		outState.putIntArray(KEY_PEN_SIZES, penSizes);
		outState.putIntArray(KEY_ERASER_SIZES, eraserSizes);

		outState.putParcelable(KEY_PEN_OPTIONS, penOptions);
	}

}
