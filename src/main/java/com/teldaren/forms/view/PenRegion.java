package com.teldaren.forms.view;

import com.teldaren.forms.model.FormPage;
import com.teldaren.forms.model.Region2;
import com.teldaren.forms.model.RegionVisitor;

/**
 * The view that shows a form's pages: a region visitor that shows a page or a region, and takes a
 * file store, pen settings and pen options.
 */
public interface PenRegion extends RegionVisitor {
  
  public void scrollToRegion(Region2 region);
  public void setFormContext(FileStore formContext);
  public int getCurrentPageIndex();
  public void setPenSettings(PenSettings configDriver);
  public void showPageAt(int pageIndex);
  public void showPage(FormPage page);
  public PenOptions getPenOptions();
  public void setPenOptions(PenOptions options);

}
