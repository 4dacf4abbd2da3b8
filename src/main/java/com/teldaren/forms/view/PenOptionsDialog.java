/*
 * Dialog for choosing the color, pen size or eraser size of the PenOptions held as the selected
 * pen. The constructor loads the layout and the default size arrays. onCreate fills three panels
 * with swatches and keeps each swatch in a list, and updateSelection marks the swatches that match
 * the selected pen. A color click goes through ColorClickListener, which edits the selected pen
 * and calls updateSelection, and the close button dismisses the dialog through
 * DismissClickListener. The size setters only change the swatches shown if they run before
 * onCreate builds them.
 */
package com.teldaren.forms.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.teldaren.android.R;

import java.util.ArrayList;
import java.util.List;

public final class PenOptionsDialog extends Dialog {

  /**
   * These three lists stay null until onCreate fills them, so updateSelection must not run before
   * then.
   */
  private List<ColorSwatchView> penColorSwatches;
  private List<RadioDotView> penSizeSwatches;
  private List<RadioDotView> eraserSizeSwatches;
  PenOptions selectedPen;
  /**
   * Becomes true at the end of onCreate. Until then setSelectedPen only stores the pen and does
   * not touch the lists.
   */
  private boolean created;
  DisplayMetrics displayMetrics;
  private int[] penSizes;
  private int[] eraserSizes;
  
  /**
   * Builds a square swatch of the given width with a left margin only, so the swatches in a row
   * are spaced apart. The swatch is added both to the panel and to penColorSwatches so
   * updateSelection can find it.
   */
  private void addColorSwatch(int color, LinearLayout panel, int width, int margin) {
    LinearLayout.LayoutParams options = new LinearLayout.LayoutParams(width, width);
    options.setMargins(margin, 0, 0, 0);
    ColorSwatchView swatch = new ColorSwatchView(this, getContext());
    swatch.setColor(color);
    swatch.setLayoutParams(options);
    swatch.setOnClickListener(new ColorClickListener(this, color));
    panel.addView(swatch);
    penColorSwatches.add(swatch);
  }

  public PenOptionsDialog(Context context) {
    super(context);
    setContentView(R.layout.libformview_penoptions);
    setTitle(R.string.libformview_penoptions_dialogTitle);
    displayMetrics = context.getResources().getDisplayMetrics();
    penSizes = PenOptions.DEFAULT_PEN_SIZES;
    eraserSizes = PenOptions.DEFAULT_ERASER_SIZES;
  }
  
  private void buildPenSizeOptions() {
    // 30 dp for the swatch side and 5 dp for the gap, turned into pixels. At density 2 these are
    // 60 px and 10 px.
    int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, displayMetrics);
    int spacing = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, displayMetrics);
    LinearLayout panel = (LinearLayout)findViewById(R.id.libformview_penoptions_penSizeOptionsPanel);
    penSizeSwatches = new ArrayList<RadioDotView>();
    
    // The drawn dot radius follows the swatch's position, not the pen size it stands for: 1 at
    // index 0, then i*2, giving 1, 2, 4, 6 for four entries.
    for (int i = 0; i < penSizes.length; i++) {
      int penSize = penSizes[i];
      int swatchRadius;
      if (i == 0) {
        swatchRadius = 1;
      } else {
        swatchRadius = i * 2;
      }
      LinearLayout.LayoutParams options = new LinearLayout.LayoutParams(size, size);
      options.setMargins(spacing, 0, 0, 0);
      RadioDotView swatch = new RadioDotView(this, getContext());
      // The stored value is the actual pen size. updateSelection compares it with
      // selectedPen.size.
      swatch.setValue(penSize);
      swatch.setRadius(swatchRadius);
      swatch.setFilled(true);
      swatch.setLayoutParams(options);
      swatch.setOnClickListener(new ItemUnlockListener(this, penSize));
      panel.addView(swatch);
      penSizeSwatches.add(swatch);
    }
  }
  
  private void buildEraserSizeOptions() {
    int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, displayMetrics);
    int spacing = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, displayMetrics);
    LinearLayout panel = (LinearLayout)findViewById(R.id.libformview_penoptions_eraserSizeOptionsPanel);
    eraserSizeSwatches = new ArrayList<RadioDotView>();

    // The eraser radius is 2 at index 0, then Math.round(i*2.5f), giving 2, 3, 5, 8 for four
    // entries. The dots are drawn unfilled so they differ from the pen dots.
    for (int i = 0; i < eraserSizes.length; i++) {
      int eraserSize = eraserSizes[i];
      int swatchRadius;
      if (i == 0) {
        swatchRadius = 2;
      } else {
        swatchRadius = Math.round(i * 2.5f);
      }
      LinearLayout.LayoutParams options = new LinearLayout.LayoutParams(size, size);
      options.setMargins(spacing, 0, 0, 0);
      RadioDotView swatch = new RadioDotView(this, getContext());
      swatch.setValue(eraserSize);
      swatch.setRadius(swatchRadius);
      swatch.setFilled(false);
      swatch.setLayoutParams(options);
      swatch.setOnClickListener(new ItemLockListener(this, eraserSize));
      panel.addView(swatch);
      eraserSizeSwatches.add(swatch);
    }
  }

  /**
   * Highlights every swatch that matches the selected pen. A size is shown on the pen row only
   * when eraser is false and on the eraser row only when eraser is true, so at most one row shows
   * a size, and none if the size is not in that row.
   */
  final void updateSelection() {
    if (selectedPen == null) {
      return;
    }

    for (ColorSwatchView s : penColorSwatches) {
      s.setSelected(selectedPen.color == s.getColor());
    }
    for (RadioDotView s : penSizeSwatches) {
      s.setSelected(!selectedPen.eraser && selectedPen.size == s.getValue());
    }
    for (RadioDotView s : eraserSizeSwatches) {
      s.setSelected(selectedPen.eraser && selectedPen.size == s.getValue());
    }
  }

  public final PenOptions getSelectedPen() {
    return selectedPen;
  }

  /**
   * Before onCreate only the reference is stored. onCreate calls updateSelection itself, so the
   * highlight still appears once the dialog is built.
   */
  public final void setSelectedPen(PenOptions selectedPen) {
    this.selectedPen = selectedPen;
    if (created) {
      updateSelection();
    }
  }

  public final void setPenSizes(int[] penSizes) {
    this.penSizes = penSizes;
  }

  public final void setEraserSizes(int[] eraserSizes) {
    this.eraserSizes = eraserSizes;
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Colors are added in a fixed order: white, black, red, yellow, green, cyan, blue. All three
    // lists are built before updateSelection runs, and created is set only after that, so
    // updateSelection never meets a null list.
    int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, displayMetrics);
    int spacing = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, displayMetrics);
    LinearLayout panel = (LinearLayout)findViewById(R.id.libformview_penoptions_penColorOptionsPanel);
    penColorSwatches = new ArrayList<ColorSwatchView>();
    addColorSwatch(Color.WHITE, panel, size, spacing);
    addColorSwatch(Color.BLACK, panel, size, spacing);
    addColorSwatch(Color.RED, panel, size, spacing);
    addColorSwatch(Color.YELLOW, panel, size, spacing);
    addColorSwatch(Color.GREEN, panel, size, spacing);
    addColorSwatch(Color.CYAN, panel, size, spacing);
    addColorSwatch(Color.BLUE, panel, size, spacing);
    
    buildPenSizeOptions();
    
    buildEraserSizeOptions();
    
    updateSelection();
    created = true;
    
    findViewById(R.id.libformview_penoptions_close).setOnClickListener(new DismissClickListener(this));
  }
}
