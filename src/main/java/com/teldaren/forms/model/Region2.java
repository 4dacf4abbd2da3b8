package com.teldaren.forms.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

/**
 * Describes a field on a form.
 */
public abstract class Region2 { 

	  protected boolean visible;
	  protected EditMode editMode;
	  protected String formula;
	  protected FormValue inkLayer;
	  protected List result;
	  protected boolean touched;
	  protected GpsPoint dataSource;
	  protected byte[] mobileInkData;
	  protected int mobileInkOffsetX;
	  protected int mobileInkOffsetY;
	  protected double mobileInkScale;
	  protected String dataFile;
	  protected String sourceId;
	    private FormPage page;
	    private boolean isDirty;


	    /**
	     * Stays -1 until setPageIndex is called.
	     */
	    private int pageIndex = -1;
	    private RegionOptions schema = new RegionOptions();

	    /**
	     * Sets every schema option to the same fallback readRegion uses when an optional key is
	     * missing. A region built in code therefore matches one read without those keys.
	     */
	    protected Region2(RegionType regiontype) {
	        schema.regionType = regiontype;
	        schema.name = "";
	        schema.caption = "";
	        schema.enabled = false;
	        schema.description = "";
	        schema.flags = EnumSet.of(
	            RegionEvent.ON_DIRTY, RegionEvent.ON_START, RegionEvent.ON_PROCESS
	        );
	        schema.children = new ArrayList();
	        schema.hint = "checked";
	        // This is the same pattern readRegion puts in place of a bare "d" DateTimeFormat.
	        schema.tag = "M/d/yyyy";
	        schema.label = null;
	        schema.key = null;
	        schema.calculated = false;
	        schema.width = -1;
	        schema.note = null;
	        schema.outputName = null;
	        schema.precision = -1;
	        schema.minValue = 0.0D;
	        schema.maxValue = 100D;
	        schema.hasValue = false;
	        schema.multiline = false;
	        schema.password = false;
	        schema.autoFocus = true;
	        schema.region = null;
	        schema.locked = false;
	        schema.hidden = false;
	        schema.alignment = PrivateLayerLinebreaking.NONE;
	        schema.sizing = PrivateLayerSizing.NORMAL;
	        schema.required = true;
	        schema.readOnly = false;
	        schema.minDate = Clock.minDate;
	        schema.maxDate = Clock.maxDate;
	        schema.hasMinValue = true;
	        schema.decimalPlaces = -1;
	        schema.hasMaxValue = false;
	        schema.format = null;
	        schema.items = new ArrayList();
	        schema.startLocation = GpsUpdateMode.CONTINUOUS;
	        schema.mode = EditMode.EDIT;
	        schema.scope = TextDataType.ANY;
	        schema.showNotes = false;
	        schema.optional = false;
	        schema.editMode = EmailValueMode.EDIT;
	        schema.visible = false;
	        schema.uniqueIdTrigger = UniqueIdTrigger.FORM_STARTED;
	        schema.startText = null;
	        schema.endText = null;
	    }

	    /**
	     * Maps each type to its concrete class. TEXT, DATE and NUMERIC share one class, and SCAN
	     * and CAMERA share another; the shared classes are passed the type.
	     */
	    private static Region2 createRegion(RegionType regiontype) {
	      switch(regiontype)
	      {
	        case TEXT:
	        case DATE:
	        case NUMERIC:
	          return new AutoValueField(regiontype);

	        case AUDIO:
	          return new AudioRegion();

	        case BARCODE:
	          return new BarcodeField();

	        case CALCULATION:
	          return new CalculationRegion();

	        case SCAN:
	        case CAMERA:
	          return new ImageRegion(regiontype);

	        case CHECKBOX:
	          return new CheckboxRegion();

	        case DATASOURCE:
	          return new DatasourceRegion();

	        case EMAIL:
	          return new EmailRegion();

	        case GPS:
	          return new GpsRegion();

	        case LABEL:
	          return new LabelRegion();

	        case MIRROR:
	          return new MirrorRegion();

	        case PEN:
	          return new PenRegion();

	        case UNIQUE_ID:
	          return new UniqueIdRegion();

	        case VIDEO:
	          return new VideoRegion();
	      }
	      // Reached only for a constant with no case above. A null type throws
	      // NullPointerException at the switch instead.
	      throw new IllegalArgumentException("Unrecognized region type " + regiontype);
	    }

	    /**
	     * Does nothing when the mode is unchanged, so no change event is sent. A change needs the
	     * region on a page, because getForm() is null otherwise. Only a switch to EDIT goes on to
	     * fill an empty datasource result and clear the dirty flag.
	     */
	    private void setEditMode(EditMode editmode)
	    {
	        if(editMode == editmode)
	            return;
	        editMode = editmode;
	        getForm().dispatchResendEvent(new ElementChangeEvent(getForm(), this));
	        if(editMode != EditMode.EDIT) {
	          return;
	        }
	        if((this instanceof DatasourceRegion) && getStrokes() == null){
	        	((DatasourceRegion)this).loadResults();
	        }
	        markClean();
	    }

    /**
     * Reads one "Region" block in a fixed key order. Name and type come first because createRegion
     * needs the type to pick the class. Keys read with an ...OrDefault call may be absent; the
     * rest are read with no fallback.
     */
    public static Region2 readRegion(ValueReader valueReader) throws DataException, IOException
    {
        valueReader.beginBlock("Region");
        String name = valueReader.readString("RegionName");
        RegionType regiontype = (RegionType)valueReader.readEnum("Type", RegionType.class);
        Region2 region = createRegion(regiontype);
        region.schema.name = name;
        // Key names differ from schema field names. The pairing here must agree with writeRegion
        // and the getters, e.g. IsRequired is stored in calculated and returned by isRequired().
        region.schema.caption = valueReader.readString("Formula");
        region.schema.enabled = valueReader.readBoolean("UsesSmartFill");
        region.schema.description = valueReader.readString("DatasourceName");
        region.schema.flags = valueReader.readEnumSet("DatasourceInvokeRule", RegionEvent.class);
        region.schema.children = valueReader.readList("DatasourceParameters");
        region.schema.hint = valueReader.readString("CheckedValue");

        region.schema.tag = valueReader.readString("DateTimeFormat");
        region.schema.label = valueReader.readString("InitialValue");
        region.schema.key = valueReader.readString("CheckGroup");
        region.schema.calculated = valueReader.readBoolean("IsRequired");
        region.schema.width = valueReader.readInt("DecimalPlaces");
        region.schema.note = valueReader.readString("ToolTip");

        region.schema.outputName = valueReader.readString("DataColumn");
        region.schema.precision = valueReader.readInt("MaxTextLength");
        region.schema.minValue = valueReader.readDouble("MinNumericValue");
        region.schema.maxValue = valueReader.readDouble("MaxNumericValue");
        region.schema.hasValue = valueReader.readBoolean("HaveMinNumericValue");
        region.schema.multiline = valueReader.readBoolean("HaveMaxNumericValue");
        region.schema.password = valueReader.readBoolean("IntegerValue");
        region.schema.autoFocus = valueReader.readBoolean("EmptyIsZeroForCalculations");
        region.schema.region = valueReader.readString("MirrorSource");
        region.schema.locked = valueReader.readBoolean("UserCanOverride");
        region.schema.hidden = valueReader.readBoolean("UsesPrivateInkLayer");
        region.schema.alignment = (PrivateLayerLinebreaking)valueReader.readEnum("PrivateLayerLinebreaking", PrivateLayerLinebreaking.class);
        region.schema.sizing = (PrivateLayerSizing)valueReader.readEnum("PrivateLayerSizing", PrivateLayerSizing.class);
        region.schema.required = valueReader.readBoolean("AllowPictureImport");
        region.schema.readOnly = valueReader.readBoolean("StripTextRegionSpaces");
        // Only DATE regions keep stored date bounds. Other types consume both keys and reset to
        // the Clock limits, whatever was written.
        if(regiontype == RegionType.DATE)
        {
            region.schema.minDate = valueReader.readDate("MinDateValue");
            region.schema.maxDate = valueReader.readDate("MaxDateValue");
        } else
        {
            valueReader.skip("MinDateValue");
            valueReader.skip("MaxDateValue");
            region.schema.minDate = Clock.minDate;
            region.schema.maxDate = Clock.maxDate;
        }
        region.schema.hasMinValue = valueReader.readBooleanOrDefault("UsesPreFill", true);
        region.schema.decimalPlaces = valueReader.readIntOrDefault("PreFillOrder", -1);
        region.schema.hasMaxValue = valueReader.readBooleanOrDefault("PreFillMandatory", false);
        region.schema.format = valueReader.readStringOrDefault("PreFillInitialValue", (String)null);
        // Without the key, items keeps the empty list from the Region2 constructor, which every
        // subclass must call. So it is never null here.
        if(valueReader.hasKey("DeclaredDependencies"))
            region.schema.items = valueReader.readList("DeclaredDependencies");
        region.schema.startLocation = (GpsUpdateMode)valueReader.readEnumOrDefault("GpsUpdateMode", GpsUpdateMode.CONTINUOUS);
        region.schema.mode = (EditMode)valueReader.readEnumOrDefault("InitialEditMode", EditMode.EDIT);
        region.schema.scope = (TextDataType)valueReader.readEnumOrDefault("TextDataType", TextDataType.ANY);
        region.schema.showNotes = valueReader.readBooleanOrDefault("TrimTextWhitespace", false);
        region.schema.optional = valueReader.readBooleanOrDefault("IncludeInAnalytics", false);
        region.schema.editMode = (EmailValueMode)valueReader.readEnumOrDefault("EmailRegionValueMode", EmailValueMode.EDIT);
        region.schema.visible = valueReader.readBooleanOrDefault("EmailRegionIsRecipient", false);
        region.schema.uniqueIdTrigger = (UniqueIdTrigger)valueReader.readEnumOrDefault("UniqueIdTrigger", UniqueIdTrigger.FORM_STARTED);
        region.schema.startText = valueReader.readStringOrDefault("UniqueIdTriggerRegion", (String)null);
        region.schema.endText = valueReader.readStringOrDefault("UniqueIdQueue", (String)null);
        region.schema.unit = valueReader.readString("EventValueChanged");
        region.schema.valueText = valueReader.readString("EventDoneInking");
        // a bare "d" format is replaced by the default date format
        if(region.schema.tag.equals("d"))
            region.schema.tag = "M/d/yyyy";
        valueReader.endBlock("Region");
        return region;
    }

	  /**
	   * Reports the change to the owning page through onRegionAdded. A region with no page changes
	   * without any notice.
	   */
	  private void notifyPageChanged() {
	            if(page != null)
	                page.onRegionAdded(this);
	        }

	  /**
	   * Each getter below returns the schema field that readRegion fills from the key in the
	   * getter's name.
	   */
	  public final boolean isRequired()
		{
			return schema.calculated;
		}

	  public final int getDecimalPlaces()
		{
			return schema.width;
		}

	  public final String getToolTip()
		{
			return schema.note;
		}

	  public final int getMaxTextLength()
		{
			return schema.precision;
		}

	  public final double getMinNumericValue()
		{
			return schema.minValue;
		}

	  public final boolean isHaveMinNumericValue()
		{
			return schema.hasValue;
		}

	  public final double getMaxNumericValue()
		{
			return schema.maxValue;
		}

	  public final boolean isHaveMaxNumericValue()
		{
			return schema.multiline;
		}

	  public final boolean isIntegerValue()
		{
			return schema.password;
		}

	  public final boolean isEmptyIsZeroForCalculations()
		{
			return schema.autoFocus;
		}

	  public final String getMirrorSource()
		{
			return schema.region;
		}

	  public final boolean isUserCanOverride()
		{
			return schema.locked;
		}

	  public final boolean isStripTextRegionSpaces()
		{
			return schema.readOnly;
		}

	  public final Date getMinDate()
		{
			return schema.minDate;
		}

	  public final Date getMaxDate()
		{
			return schema.maxDate;
		}

	  public final GpsUpdateMode getGpsUpdateMode()
		{
			return schema.startLocation;
		}

	  public final TextDataType getTextDataType()
		{
			return schema.scope;
		}

	  public final boolean isTrimTextWhitespace()
		{
			return schema.showNotes;
		}

	  public final EmailValueMode getEmailRegionValueMode()
		{
			return schema.editMode;
		}

	  public final boolean isEmailRegionIsRecipient()
		{
			return schema.visible;
		}

	  public final UniqueIdTrigger getUniqueIdTrigger()
		{
			return schema.uniqueIdTrigger;
		}

	  public final String getUniqueIdTriggerRegion()
		{
			return schema.startText;
		}

	  public final String getUniqueIdQueue()
		{
			return schema.endText;
		}


	    /**
	     * Builds a new region of the same type, then hands it this region's own RegionOptions
	     * object.
	     */
	    public final Region2 cloneRegion()
	    {
	        Region2 region = createRegion(schema.regionType);
	        RegionOptions schema = this.schema;
	        if(schema.regionType != region.schema.regionType)
	            throw new IllegalArgumentException("The argument contains schema information for a different region type.");
	        // Fills missing lists on this region's schema first, since setDatasourceParameters
	        // copies children and a null list would throw there.
	        if(schema.children == null)
	            schema.children = new ArrayList();
	        if(schema.items == null)
	            schema.items = new ArrayList();
	        String name = schema.name;
	        if(region.getForm() != null)
	            region.getForm().unregisterField(region);
	        region.schema.name = name;
	        if(region.getForm() != null)
	            region.getForm().registerField(region);
	        region.setFormula(schema.caption);
	        region.setDatasourceParameters(schema.children);
	        region.setMirrorSource(schema.region);
	        // From here both regions share one schema object, so option changes on either show on
	        // both.
	        region.schema = schema;
	        return region;
	    }

	  /**
	   * Declared dependencies come first, in stored order, followed by those from getDependencies
	   * not already present. Example: items [A, B] and dependencies [B, C] give [A, B, C].
	   * Duplicates inside items are kept.
	   */
	  public final List getAllDependencies()
	    {
	    	List arraylist = new ArrayList(schema.items);
	    	Iterator iterator = getDependencies().iterator();
	      do
	      {
	        if(!iterator.hasNext())
	          break;

	        String s1 = (String)iterator.next();
	        if(!arraylist.contains(s1))
	        	arraylist.add(s1);
	      } while(true);
	      return arraylist;
	    }

	  public final String getEventValueChanged()
		{
			return schema.unit;
		}

	  protected abstract String getValueRequiredMessage();

	  public String getValueDisplayString(FormLayout formlayout)
	  {
	    throw new UnsupportedOperationException("GetValueDisplayString is not valid on this region type.");
	  }

	  public abstract boolean isComplete();

	  protected void onRegionMoved(int i, int j)
	  {
	  }

	  /**
	   * Acts only when isOnPage accepts the index, which the base class never does. The listener's
	   * onStart and onEnd bracket the move and the page notification.
	   */
	  public final void moveOrResize(int fromPage, int toPage, Listener listener)
	  {
	    if(isOnPage(fromPage))
	    {
	      listener.onStart();
	      onRegionMoved(fromPage, toPage);
	      notifyPageChanged();
	      listener.onEnd();
	    }
	  }

	    /**
	     * A page can be set only once; a second call throws, even with the same page. Passing null
	     * leaves the region unattached, so a later call still succeeds.
	     */
	    public final void setPage(FormPage formpage)
	    {
	        if(page != null)
	            throw new IllegalStateException("The region already belongs to a form page");
	        page = formpage;
	    }


	  public void onAttached(Region2 region) throws IOException
	  {
	  }



	  /**
	   * Strokes and PrivateInkAnalyzer are skipped. Value is skipped unless this is a
	   * CheckboxRegion or ScalarRegion. Missing ink offsets default to 0 and a missing EditMode to
	   * EDIT.
	   */
	  public void readState(ValueReader valueReader) throws DataException, IOException {
	    valueReader.skipIfPresent("Strokes");
	    isDirty = valueReader.readBoolean("IsDirty");
		valueReader.skipIfPresent("PrivateInkAnalyzer");
		String s = valueReader.readStringOrDefault("MobileInkData", (String)null);
		if(s != null)
			mobileInkData = Base64Codec.decode(s);
		if( ( (this instanceof CheckboxRegion)  || (this instanceof ScalarRegion) ) == false)
			valueReader.skipIfPresent("Value");
		editMode = (EditMode)valueReader.readEnumOrDefault("EditMode", EditMode.EDIT);
	    mobileInkOffsetX = valueReader.readIntOrDefault("MobileInkOffsetX", 0);
	    mobileInkOffsetY = valueReader.readIntOrDefault("MobileInkOffsetY", 0);
	    mobileInkScale = valueReader.readDoubleOrDefault("MobileInkScale");
	    s = valueReader.readStringOrDefault("MobileInkData", (String)null);
	    if(s != null)
	      mobileInkData = Base64Codec.decode(s);
	  }

	  /**
	   * MobileInkData is written only when present; readState treats it as optional.
	   */
	  protected void writeState(ValueWriter valueWriter) throws DataException, IOException
	    {
	        valueWriter.writeBoolean("IsDirty", isDirty);
	        if(mobileInkData != null)
	            valueWriter.writeString("MobileInkData", Base64Codec.encode(mobileInkData));
	        valueWriter.writeCoded("EditMode", editMode);
	        valueWriter.writeInt("MobileInkOffsetX", mobileInkOffsetX);
	        valueWriter.writeInt("MobileInkOffsetY", mobileInkOffsetY);
	        valueWriter.writeDouble("MobileInkScale", mobileInkScale);
	    }

	  public void setValueDisplayString(FormLayout formlayout, String s)
	  {
	    throw new UnsupportedOperationException("SetValueDisplayString is not valid on this region type.");
	  }

	  public void setDataFile(String s)
	  {
	    throw new UnsupportedOperationException("DataFile is only valid on data file regions");
	  }

	  public void setMobileInkData(byte abyte0[], int i, int j, double d)
	  {
	    throw new UnsupportedOperationException("MobileInkData is only valid on pen and image regions");
	  }

	  public boolean isOnPage(int i)
	  {
	    return false;
	  }

	  /**
	   * A region flagged IsRequired that is not complete adds one failure listing itself and its
	   * linked fields, then returns false. This needs a form.
	   */
	  public boolean validate(RegionList regionlist)
	  {
	    if(schema.calculated && !isComplete())
	    {
	      List arraylist = new ArrayList();
	      arraylist.add(this);
	      arraylist.addAll(getForm().getLinkedFields(this));
	      regionlist.addRegion(new ValidationFailure(arraylist, getValueRequiredMessage()));
	      return false;
	    } else
	    {
	      return true;
	    }
	  }

	  public final boolean isDirty()
	  {
	    return isDirty;
	  }

	  /**
	   * Returns a copy so callers cannot change the stored list. A null list stays null rather
	   * than becoming empty.
	   */
	  public final List getStrokes()
	  {
	    if(result == null)
	      return null;
	    else
	      return new ArrayList(result);
	  }

	  public final String getSourceId()
	  {
	    return sourceId;
	  }

	  public byte[] getMobileInkData()
	  {
	    throw new UnsupportedOperationException("MobileInkData is only valid on pen and image regions");
	  }

	  public final int getMobileInkOffsetX()
	  {
	    return mobileInkOffsetX;
	  }

	  public final int getMobileInkOffsetY()
	  {
	    return mobileInkOffsetY;
	  }

	  public final double getMobileInkScale()
	  {
	    return mobileInkScale;
	  }

	  public final boolean isLocked()
	  {
	    return editMode == EditMode.LOCK;
	  }

	  public final boolean isEditing()
	  {
	    return editMode == EditMode.EDIT;
	  }

	  /**
	   * The hook runs before the flag clears, so onMarkClean still sees isDirty true.
	   */
	  public final void markClean()
	  {
	    onMarkClean();
	    isDirty = false;
	  }

	  /**
	   * Restores the edit mode from InitialEditMode, offsets to 0 and scale to 1.0. The dirty flag
	   * is left as it is.
	   */
	  public final void resetToDefaults()
	  {
	    onReset();
	    editMode = schema.mode;
	    mobileInkOffsetX = 0;
	    mobileInkOffsetY = 0;
	    mobileInkScale = 1.0D;
	  }

	  protected void onReset()
	  {
	  }

	  public final void onActivate()
	  {
	    onActivated();
	  }

	  public final void onDeactivate()
	  {
	    onDeactivated();
	  }

	  public final void resetEditMode()
	  {
	    onEditReset();
	    editMode = schema.mode;
	  }

	  /**
	   * Invokes the script named by EventDoneInking, passing this region wrapped by the evaluator
	   * as the only argument. This needs a form.
	   */
	  public final void fireDoneInking()
	  {
	    getForm().getEvaluator().invokeFunction(schema.valueText, new Object[] {getForm().getEvaluator().getRegionValue(this)});
	  }

	  protected void onEditReset()
	  {
	  }

	    public final void lock()
	    {
	        setEditMode(EditMode.LOCK);
	    }

	    public final void unlock()
	    {
	        setEditMode(EditMode.EDIT);
	    }

	  public abstract void clearValue();

	  protected void onActivated()
	  {
	  }

	  protected void onDeactivated()
	  {
	  }

	  public final FormPage getPage()
	  {
	    return page;
	  }

	  /**
	   * Null while the region has no page; callers that dispatch events depend on a page being
	   * set.
	   */
	  public final Form getForm()
	  {
	    if(page == null)
	      return null;
	    else
	      return page.getForm();
	  }

	  public final int getPageIndex()
	  {
	    return pageIndex;
	  }

	  /**
	   * Example: user page 2 and name "Total" give "Page2@Total". Returns null with no page.
	   */
	  public final String getDisplayId()
	  {
	    if(page == null)
	      return null;
	    else
	      return (new StringBuilder()).append("Page").append(page.getUserPageNumber()).append("@").append(schema.name).toString();
	  }

	  public final void setPageIndex(int i)
	  {
	    pageIndex = i;
	  }

	  public final RegionType getType()
	  {
	    return schema.regionType;
	  }

	  public final String getName()
	  {
	    return schema.name;
	  }

	  public final String getFormula()
	  {
	    return schema.caption;
	  }

	  public final boolean isUsesSmartFill()
	  {
	    return schema.enabled;
	  }

	  public final String getDatasourceName()
	  {
	    return schema.description;
	  }

	  /**
	   * Returns a copy so callers cannot alter the stored rule set.
	   */
	  public final EnumSet getDatasourceInvokeRules()
	  {
	    return EnumSet.copyOf(schema.flags);
	  }

	  /**
	   * Returns a copy so callers cannot alter the stored parameters.
	   */
	  public final List getDatasourceParameters()
	  {
	    return new ArrayList(schema.children);
	  }

	  public final String getCheckedValue()
	  {
	    return schema.hint;
	  }

	  public final String getDateTimeFormat()
	  {
	    return schema.tag;
	  }

	  public final String getInitialValue()
	  {
	    return schema.label;
	  }

	  public final String getCheckGroup()
	  {
	    return schema.key;
	  }

	  /**
	   * Writes only the name and runtime state, not the schema. The name key here is "Name",
	   * unlike "RegionName" in writeRegion.
	   */
	  public final void writeNamedRegion(ValueWriter valuewriter)
	    throws DataException, IOException
	  {
	    valuewriter.beginBlock("Region");
	    valuewriter.writeString("Name", schema.name);
	    writeState(valuewriter);
	    valuewriter.endBlock();
	  }

	  public final void setCheckGroup(String s)
	  {
	    schema.key = s;
	  }

	  protected void onMarkClean()
	  {
	  }

	  protected void onOrderChanged(int i)
	  {
	  }

	  /**
	   * Marks every dependent field dirty and sends its data-changed event before calling its
	   * onOrderChanged hook.
	   */
	  protected final void updateLinkedOrder(int i)
	  {
	    for(Iterator iterator = getForm().getDependentFields(this).iterator(); iterator.hasNext();)
	    {
	      Region2 region2 = (Region2)iterator.next();
	      region2.isDirty = true;
	      region2.getForm().dispatchDataChangedEvent(new ElementSelectEvent(region2.getForm(), region2));
	      region2.onOrderChanged(i);
	    }
	  }

	  public List getDependencies()
	  {
	    return new ArrayList();
	  }

	  /**
	   * The comparison handles null on both sides, and the page is notified only when the value
	   * differs.
	   */
	  public final void setMirrorSource(String s)
	  {
	    if(schema.region == null && s == null || schema.region != null && schema.region.equals(s))
	    {
	      return;
	    } else
	    {
	      schema.region = s;
	      notifyPageChanged();
	      return;
	    }
	  }

	  public String getDataFile()
	  {
	    throw new UnsupportedOperationException("DataFile is only valid on data file regions");
	  }

	  /**
	   * Compares by reference, so an equal but distinct string still counts as a change and
	   * notifies the page.
	   */
	  public final void setUniqueIdTriggerRegion(String s)
	  {
	    if(schema.startText != s)
	    {
	      schema.startText = s;
	      notifyPageChanged();
	    }
	  }

	  public final void setUniqueIdQueue(String s)
	  {
	    schema.endText = s;
	  }

	  public final void setEventValueChanged(String s)
	  {
	    schema.unit = s;
	  }

	  public final void setEventDoneInking(String s)
	  {
	    schema.valueText = s;
	  }

	  /**
	   * Clears the dirty flag without the onMarkClean hook, then sends a data-changed event. This
	   * needs a form.
	   */
	  protected final void clearAndNotify()
	  {
	    isDirty = false;
	    getForm().dispatchDataChangedEvent(new ElementSelectEvent(getForm(), this));
	  }

	  /**
	   * Queues each dependent field on the form, in the order getDependentFields returns them.
	   */
	  protected final void refreshLinkedRegions()
	  {
	    for(Iterator iterator = getForm().getDependentFields(this).iterator(); iterator.hasNext();)
	    {
	      Region2 region2 = (Region2)iterator.next();
	      getForm().queueField(region2);
	    }

	  }

	  /**
	   * When locked, posts a warning naming the region and returns false. Otherwise returns true
	   * without any event.
	   */
	  protected final boolean checkNotLocked()
	  {
	    if(isLocked())
	    {
	      String s = String.format(Messages.getMessage("Region.locked"), new Object[] {
	        schema.name
	      });
	      getForm().dispatchPageRemovedEvent(new MessageEvent(getForm(), this, MessageLevel.WARNING, s));
	      return false;
	    } else
	    {
	      return true;
	    }
	  }



	/**
	 * Writes every schema key in the order readRegion reads them. Date bounds are written for all
	 * types, though only DATE keeps them on reading.
	 */
	public final void writeRegion(ValueWriter valueWriter)throws DataException, IOException
    {
        valueWriter.beginBlock("Region");
        valueWriter.writeString("RegionName", schema.name);
        valueWriter.writeCoded("Type", schema.regionType);
        valueWriter.writeString("Formula", schema.caption);
        valueWriter.writeBoolean("UsesSmartFill", schema.enabled);
        valueWriter.writeString("DatasourceName", schema.description);
        valueWriter.writeEnumSet("DatasourceInvokeRule", schema.flags);
        valueWriter.writeList("DatasourceParameters", schema.children);
        valueWriter.writeString("CheckedValue", schema.hint);
        valueWriter.writeString("DateTimeFormat", schema.tag);
        valueWriter.writeString("InitialValue", schema.label);
        valueWriter.writeString("CheckGroup", schema.key);
        valueWriter.writeBoolean("IsRequired", schema.calculated);
        valueWriter.writeInt("DecimalPlaces", schema.width);
        valueWriter.writeString("ToolTip", schema.note);
        valueWriter.writeString("DataColumn", schema.outputName);
        valueWriter.writeInt("MaxTextLength", schema.precision);
        valueWriter.writeDouble("MinNumericValue", schema.minValue);
        valueWriter.writeDouble("MaxNumericValue", schema.maxValue);
        valueWriter.writeBoolean("HaveMinNumericValue", schema.hasValue);
        valueWriter.writeBoolean("HaveMaxNumericValue", schema.multiline);
        valueWriter.writeBoolean("IntegerValue", schema.password);
        valueWriter.writeBoolean("EmptyIsZeroForCalculations", schema.autoFocus);
        valueWriter.writeString("MirrorSource", schema.region);
        valueWriter.writeBoolean("UserCanOverride", schema.locked);
        valueWriter.writeBoolean("UsesPrivateInkLayer", schema.hidden);
        valueWriter.writeCoded("PrivateLayerLinebreaking", schema.alignment);
        valueWriter.writeCoded("PrivateLayerSizing", schema.sizing);
        valueWriter.writeBoolean("AllowPictureImport", schema.required);
        valueWriter.writeBoolean("StripTextRegionSpaces", schema.readOnly);
        valueWriter.writeDate("MinDateValue", schema.minDate);
        valueWriter.writeDate("MaxDateValue", schema.maxDate);
        valueWriter.writeBoolean("UsesPreFill", schema.hasMinValue);
        valueWriter.writeInt("PreFillOrder", schema.decimalPlaces);
        valueWriter.writeBoolean("PreFillMandatory", schema.hasMaxValue);
        valueWriter.writeString("PreFillInitialValue", schema.format);
        valueWriter.writeList("DeclaredDependencies", schema.items);
        valueWriter.writeCoded("GpsUpdateMode", schema.startLocation);
        valueWriter.writeCoded("InitialEditMode", schema.mode);
        valueWriter.writeCoded("TextDataType", schema.scope);
        valueWriter.writeBoolean("TrimTextWhitespace", schema.showNotes);
        valueWriter.writeBoolean("IncludeInAnalytics", schema.optional);
        valueWriter.writeCoded("EmailRegionValueMode", schema.editMode);
        valueWriter.writeBoolean("EmailRegionIsRecipient", schema.visible);
        valueWriter.writeCoded("UniqueIdTrigger", schema.uniqueIdTrigger);
        valueWriter.writeString("UniqueIdTriggerRegion", schema.startText);
        valueWriter.writeString("UniqueIdQueue", schema.endText);
        valueWriter.writeString("EventValueChanged", schema.unit);
        valueWriter.writeString("EventDoneInking", schema.valueText);
        valueWriter.endBlock();
    }

	  /**
	   * Compares by reference; an equal but distinct formula still notifies the page.
	   */
	  public final void setFormula(String s)
	  {
	    if(schema.caption != s)
	    {
	      schema.caption = s;
	      notifyPageChanged();
	    }
	  }

	  /**
	   * Stores a copy of the list, so later changes by the caller have no effect. A null list
	   * throws.
	   */
	  public final void setDatasourceParameters(List list)
	  {
	    schema.children = new ArrayList(list);
	    notifyPageChanged();
	  }

	  public final void setRequired(boolean flag)
	  {
	    schema.calculated = flag;
	  }


	}
