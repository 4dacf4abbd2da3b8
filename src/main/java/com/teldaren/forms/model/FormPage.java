package com.teldaren.forms.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Container for regions on a form page.
 *
 */
public final class FormPage   {

	/**
	 * A new page is number 1 named "PageName1", which fits the rule that PageNameN must use the
	 * page's own number.
	 */
	public FormPage() {
		pageInfo.number = 1;
		pageInfo.name = "PageName1";
		pageInfo.description = "";

  }


	/**
	 * Writes the page fields, then each region in list order, inside one "Page" block; read()
	 * expects exactly this order.
	 */
	public void write(ValueWriter writer) throws DataException, IOException {
		writer.beginBlock("Page");
		writer.writeInt("UserPageNumber", pageInfo.number);
		writer.writeString("Name", pageInfo.name);
		writer.writeString("Description", pageInfo.description);

		Iterator iterator = regions.iterator();
		while (iterator.hasNext()) {
			Region2 region = (Region2)iterator.next();
			region.writeRegion(writer);
		}
		writer.endBlock();
	}


	/**
	 * Writes only the page number and each region's named state, the counterpart of readInk.
	 */
	public void writeInk(ValueWriter writer) throws DataException, IOException {
		writer.beginBlock("Page");
		writer.writeInt("UserPageNumber", pageInfo.number);

		Iterator iterator = regions.iterator();
		while (iterator.hasNext()) {
			Region2 region = (Region2)iterator.next();
			region.writeNamedRegion(writer);
		}
		writer.endBlock();
  }

	public void readInk(ValueReader reader) throws DataException, IOException {
		// An optional "Ink" entry comes before the region blocks and is skipped.
		reader.skipIfPresent("Ink");

		int regionCount = 0;
		while (reader.hasKey("Region")) {
			reader.beginBlock("Region");
			String name = reader.readString("Name");
			// Names match ignoring case.
			Region2 region = findRegion(name);
			if (region == null) {
				throw new DataException("Data file contains data for an unknown region " + name + ".");
			}
			region.readState(reader);
			reader.endBlock("Region");
			regionCount++;
		}

		// Every region must receive data. A file with fewer or more Region blocks fails, but only
		// after the blocks it has were already applied. A duplicated block counts twice.
		if (regionCount != regions.size()) {
			throw new DataException("Data file does not contain data for all regions.");
		}
	}

	/**
	 * Reads a form page.
	 */
  public static FormPage read(ValueReader reader)
          throws DataException, IOException {

    FormPage result = new FormPage();
    reader.beginBlock("Page");
    // Fields are read in the same order write() emits them.
    result.pageInfo.number = reader.readInt("UserPageNumber");
    result.pageInfo.name = reader.readString("Name");
    result.pageInfo.description = reader.readString("Description");
		while (reader.hasKey("Region")) {
			Region2 region = Region2.readRegion(reader);
			// Each region is linked to the new page before it joins the list.
			region.setPage(result);
			result.regions.add(region);
    }
    reader.endBlock("Page");
    return result;
  }

  /**
   * Returns a copy of this form page. The copy is not attached to any form
   * instance.
   */
  public FormPage copy() {
    FormPage result = new FormPage();
    // The copy gets its own NamedValue, so editing the copy leaves this page unchanged.
    result.pageInfo = new NamedValue(new NamedValue(pageInfo));
    Iterator iterator = this.regions.iterator();
    while (iterator.hasNext()) {
      Region2 r = ((Region2)iterator.next()).cloneRegion();
      // Each clone must come back unattached; otherwise the copy stops with IllegalStateException.
      if (r.getPage() != null) {
        throw new IllegalStateException(
                "The region already belongs to a form page.");
      }
      // Region names stay unique within the copy, compared ignoring case.
      if (result.findRegion(r.getName()) != null) {
        throw new IllegalStateException(
                "The page already has a region named " + r.getName() + ".");
     }
      r.setPage(result);
      result.regions.add(r);
    }
    // The copy has no form; call attachTo to join one.
    return result;
  }

  public void applyToRegions(int fromPage, int toPage, Listener listener) {
    Iterator iterator = regions.iterator();
    while (iterator.hasNext()) {
      Region2 region = (Region2)iterator.next();
      region.moveOrResize(fromPage, toPage, listener);
    }

	}

  public void lockRegions() {
    Iterator iterator = regions.iterator();
    while (iterator.hasNext()) {
      Region2 region = (Region2)iterator.next();
      region.lock();
    }
  }


  public void unlockRegions() {
    Iterator iterator = regions.iterator();
    while (iterator.hasNext()) {
      Region2 region = (Region2)iterator.next();
      region.unlock();
    }
  }

	private static boolean isReservedPageName(String pageName) {
	    // Lower-casing makes "Page12" and "PAGENAME7" reserved; "page" and "pages1" are not.
	    String candidate = pageName.toLowerCase();
	    return candidate.matches("^page\\d+$") || candidate.matches("^pagename\\d+$");
	}

	private static int parsePageNumber(String pageName) {
		String candidate = pageName.toLowerCase();
		String s = null;
		// "pagename" is tested first because it also starts with "page"; otherwise "PageName5"
		// would leave "name5". "PageName5" gives 5 and "Page12" gives 12.
		if (candidate.startsWith("pagename")) {
			s = candidate.substring("pagename".length());
		} else if (candidate.startsWith("page")) {
			s = candidate.substring("page".length());
	    }
		if (s == null || s.length() == 0) {
		    throw new IllegalArgumentException(
					"The page name is not a reserved page name.");
		}
		try {
		    // Digits beyond int range pass the reserved-name pattern but still end here as
		    // IllegalArgumentException.
		    return Integer.parseInt(s);
		} catch (NumberFormatException e) {
		    throw new IllegalArgumentException(
					"The page name is not a reserved page name.");
		}
	}

    /**
     * Returns the user page number on the page.
     */
	public int getUserPageNumber() {
	  return pageInfo.number;
	}

  /**
   * Sets the user page number of the page. The number must be unique in
   * the form; an empty or reserved page name becomes PageNameN.
   */
	public void setUserPageNumber(int n) {
		// Leaving the number unchanged is a no-op, so the uniqueness check never rejects the
		// page's own number.
		if (pageInfo.number == n) return;
		if (form != null && form.hasPageNumber(n)) {
		    throw new IllegalArgumentException(
					"The user page number " + n + " is already used in the form");
		}
		String name = pageInfo.name;
		if (name == null  ||  name.length() == 0) {
			name = "PageName" + n;
		}
		// A reserved name carries the old number, so it is renamed to fit the new one: "Page2"
		// renumbered to 5 becomes "PageName5". Custom names are kept.
		if (isReservedPageName(name)) {
		    name = "PageName" + n;
		}
		pageInfo.name = name;
		// The form drops the page under its old number and registers it again under the new one.
		if (form != null) form.removePage(this);
		pageInfo.number = n;
		if (form != null) form.registerPageFields(this);
	}

  /**
   * Returns the page name.
   */
	public String getName() {
		return pageInfo.name;
	}

  /**
   * Sets the page name. The name must be unique in the form.
   */
	public void setName(String name) {
		if (name == null  ||  name.length() == 0) {
		    throw new IllegalArgumentException("Page names cannot be empty.");
		}
		// An exact match is a no-op. A change only in letter case skips the checks below, since it
		// still names this page.
		if (pageInfo.name.equals(name)) {
			return;
		}
		if (!pageInfo.name.equalsIgnoreCase(name)) {
		    // Page 3 may be named "Page3" or "PageName3" but not "Page4".
		    if (isReservedPageName(name) && parsePageNumber(name) != pageInfo.number) {
				throw new IllegalArgumentException("Page names like PageN or PageNameN are only allowed if N is the page's user page number.");
			}
		    if (form != null && form.hasPage(name)) {
		        throw new IllegalArgumentException("Page names must be unique in the form.");
		    }
		}
		pageInfo.name = name;
		if (form != null) {
			// The template is marked altered and the event fires only when a form is attached.
			form.markTemplateAltered();
			form.dispatchPageAddedEvent(new DocumentEvent(form, this));
		}
	}

    /**
     * Attaches this page to the given form. A page can belong to
     * only one form.
     */
  public void attachTo(Form form) {
		// A page can be attached only once; there is no detach.
		if (this.form != null) {
		    throw new IllegalStateException("This page already belongs to a form.");
		}
		this.form = form;
    }

    /**
     * Returns the attached form or null if there is no attached form.
     */
    public Form getForm() {
      return form;
    }

    /**
     * Returns a read-only list of regions in the page.
     */
    public List getRegions() {
      // The view follows later region changes but rejects changes made through it.
      return Collections.unmodifiableList(regions);
    }

	  public List getRegionsByType(RegionType regionType) {
		  List result = new ArrayList();
		  Iterator i = regions.iterator();
		  while (i.hasNext()) {
		  	Region2 region = (Region2)i.next();
		  	if (region.getType() == regionType) {
		  		result.add(region);
		    }
		  }
      // A new filtered list on every call; later region changes do not show in it.
      return Collections.unmodifiableList(result);
		}

    /**
     * Passes the given region on to the attached form, if any.
     */
  public void onRegionAdded(Region2 region) {
		if (form != null){
      form.refreshField(region);
    }
	}




	  /**
	   * Holds the user page number, name and description.
	   */
	  private NamedValue pageInfo = new NamedValue();
	  /**
	   * Holds a reference to the attached form (or null).
	   */
	  private Form form;



	  /**
	   * Holds the rendering stub of the freehand drawings.
	   */
	  private PageLayoutStub ink = new PageLayoutStub();

	  /**
	   * Holds a list regions on the page.
	   */
	  private List regions = new ArrayList();



	/**
	 * Ignores case and returns the first match. Returns null when nothing matches or name is null.
	 */
	public Region2 findRegion(String name) {
		Iterator iterator = regions.iterator();
		while (iterator.hasNext()) {
			Region2 region = (Region2)iterator.next();
			if (region.getName().equalsIgnoreCase(name)) {
				return region;
		    }
		}
		return null;
	}
}
