/*
 * Extends a page-bound region with a callback that receives a form page and its page control.
 */
package com.teldaren.forms.view;

import com.teldaren.forms.model.PageControl;

public interface FormReadyListener extends PageBoundRegion {
  void onFormReady(com.teldaren.forms.model.FormPage formPage, PageControl pageControl);
}
