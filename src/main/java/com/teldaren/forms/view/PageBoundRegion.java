/*
 * Contract for views that are attached to a form page and then positioned with pixel bounds and a
 * scale.
 */
package com.teldaren.forms.view;

public interface PageBoundRegion {
  
  void attachPage(FormPageView parent);
  void layoutRegion(boolean sizeChanged, int left, int top, int right, int bottom, float scale);
  
}
