package com.teldaren.forms.view;

import com.teldaren.forms.model.FormPage;
import com.teldaren.forms.model.Region2;
import com.teldaren.forms.model.RegionVisitor;

/**
 * A region visitor that also takes a bound region, a file store, pen settings, a pen mode and pen
 * options.
 */
public interface PenRegion extends RegionVisitor {
  
  public void bindRegion(Region2 region);
  public void setFormContext(FileStore formContext);
  public int getPenMode();
  public void setPenSettings(PenSettings configDriver);
  public void setPenStyle(int mode);
  public void showPage(FormPage page);
  public PenOptions getPenOptions();
  public void setPenOptions(PenOptions options);

}
