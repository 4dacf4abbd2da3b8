package com.teldaren.forms.view;

import com.teldaren.forms.model.CheckStyle;

// Switch case numbers indexed by MarkShape ordinal.
final class MarkShapeOrdinalMap {
  static final int[] $SwitchMap$com$field2base$forms$model$MarkShape = new int[CheckStyle.values().length];

  static {
    // Each entry has its own try block, so a constant missing at run time skips only that entry
    // and the class still loads.
    try {
      $SwitchMap$com$field2base$forms$model$MarkShape[CheckStyle.RESOURCE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$field2base$forms$model$MarkShape[CheckStyle.ELLIPSE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$field2base$forms$model$MarkShape[CheckStyle.FILLED_ELLIPSE.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$field2base$forms$model$MarkShape[CheckStyle.SCALABLE_CHECK.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
  }
}
