/*
 * Base class for a form field that keeps its design-time options in a RegionOptions schema and its
 * per-fill state (edit mode, dirty flag, ink data and offsets) in fields. readRegion reads a
 * Region block, picks the concrete subclass through createRegion from the stored type, and fills
 * the schema, while writeRegion writes the same keys back. readState and writeState carry the
 * per-fill state separately, and writeNamedRegion wraps that state in a named block. A region
 * joins a page once through setPage, and edit-mode changes, validation, events and dependent
 * notification all reach the form through that page, so they need the page set first. Subclasses
 * plug in through the protected on-hooks and the abstract completeness, clearing and
 * required-message methods.
 */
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
	  /**
	   * Current edit mode, null until readState, setEditMode, resetToDefaults or resetEditMode
	   * assigns it; only lock and unlock fire the change event.
	   */
	  protected EditMode editMode;
	  protected String formula;
	  protected FormValue inkLayer;
	  /**
	   * Result rows for the region; getResult hands out a copy, and a null here makes an unlocked
	   * DatasourceRegion load its results in setEditMode.
	   */
	  protected List result;
	  protected boolean touched;
	  protected GpsPoint dataSource;
	  /**
	   * Raw ink bytes, saved Base64-encoded under MobileInkData by writeState and decoded again by
	   * readState.
	   */
	  protected byte[] mobileInkData;
	  /**
	   * Ink placement values; resetToDefaults restores offsets of 0 and a scale of 1.0.
	   */
	  protected int mobileInkOffsetX;
	  protected int mobileInkOffsetY;
	  protected double mobileInkScale;
	  protected String dataFile;
	  protected String sourceId;
	    /**
	     * Owning page, set once by setPage; getForm and getDisplayId return null while it is
	     * unset.
	     */
	    private FormPage page;
	    /**
	     * Set on dependents by notifyDependents, cleared by markClean and clearAndNotify, and
	     * saved with the region's state.
	     */
	    private boolean isDirty;


	    /**
	     * Stays -1 until setPageIndex is called; nothing in this class derives it from page.
	     */
	    private int pageIndex = -1;
	    /**
	     * Design-time options of the field: the constructor fills defaults, readRegion overwrites
	     * them from stored data, and writeRegion saves them.
	     */
	    private RegionOptions schema = new RegionOptions();

	    /**
	     * Gives every schema option its default; readRegion passes these same values as the
	     * defaults for its optional keys, so a change here needs a matching change there.
	     */
	    protected Region2(RegionType regiontype) {
	        schema.regionType = regiontype;
	        schema.name = "";
	        schema.formula = "";
	        schema.usesSmartFill = false;
	        schema.datasourceName = "";
	        schema.datasourceInvokeRule = EnumSet.of(
	            RegionEvent.ON_DIRTY, RegionEvent.ON_START, RegionEvent.ON_PROCESS
	        );
	        schema.datasourceParameters = new ArrayList();
	        schema.checkedValue = "checked";
	        schema.dateTimeFormat = "M/d/yyyy";
	        schema.initialValue = null;
	        schema.checkGroup = null;
	        schema.required = false;
	        schema.decimalPlaces = -1;
	        schema.toolTip = null;
	        schema.dataColumn = null;
	        schema.maxTextLength = -1;
	        schema.minNumericValue = 0.0D;
	        schema.maxNumericValue = 100D;
	        schema.haveMinNumericValue = false;
	        schema.haveMaxNumericValue = false;
	        schema.integerValue = false;
	        schema.emptyIsZeroForCalculations = true;
	        schema.mirrorSource = null;
	        schema.userCanOverride = false;
	        schema.usesPrivateInkLayer = false;
	        schema.privateLayerLinebreaking = PrivateLayerLinebreaking.NONE;
	        schema.privateLayerSizing = PrivateLayerSizing.NORMAL;
	        schema.allowPictureImport = true;
	        schema.stripTextRegionSpaces = false;
	        schema.minDateValue = Clock.minDate;
	        schema.maxDateValue = Clock.maxDate;
	        schema.usesPreFill = true;
	        schema.preFillOrder = -1;
	        schema.preFillMandatory = false;
	        schema.preFillInitialValue = null;
	        schema.declaredDependencies = new ArrayList();
	        schema.gpsUpdateMode = GpsUpdateMode.CONTINUOUS;
	        schema.initialEditMode = EditMode.EDIT;
	        schema.textDataType = TextDataType.ANY;
	        schema.trimTextWhitespace = false;
	        schema.includeInAnalytics = false;
	        schema.emailRegionValueMode = EmailValueMode.EDIT;
	        schema.emailRegionIsRecipient = false;
	        schema.uniqueIdTrigger = UniqueIdTrigger.FORM_STARTED;
	        schema.uniqueIdTriggerRegion = null;
	        schema.uniqueIdQueue = null;
	    }

	    /**
	     * Maps a type to its concrete class, with TEXT, DATE and NUMERIC sharing AutoValueField
	     * and SCAN and CAMERA sharing ImageRegion; every current RegionType constant has a case,
	     * so the throw is reached only by a constant added without one.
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
	      throw new IllegalArgumentException("Unrecognized region type " + regiontype);
	    }

	    /**
	     * Does nothing when the mode is unchanged; otherwise records the new mode and tells the
	     * form, and only a switch to EDIT goes on to load missing datasource results and clear the
	     * dirty flag.
	     */
	    private void setEditMode(EditMode editmode)
	    {
	        if(editMode == editmode)
	            return;
	        editMode = editmode;
	        // getForm returns null without a page, so changing the edit mode needs the region
	        // attached to a page first.
	        getForm().dispatchEditModeChangedEvent(new ElementChangeEvent(getForm(), this));
	        // Locking stops here, leaving the dirty flag as it was.
	        if(editMode != EditMode.EDIT) {
	          return;
	        }
	        // An unlocked DatasourceRegion with no result yet loads its results before markClean
	        // runs.
	        if((this instanceof DatasourceRegion) && getResult() == null){
	        	((DatasourceRegion)this).loadResults();
	        }
	        markClean();
	    }

    /**
     * Reads one Region block: the name and type come first, the type chooses the subclass through
     * createRegion, and each schema key is then read into that new region in the same order
     * writeRegion writes it.
     */
    public static Region2 readRegion(ValueReader valueReader) throws DataException, IOException
    {
        valueReader.beginBlock("Region");
        String name = valueReader.readString("RegionName");
        RegionType regiontype = (RegionType)valueReader.readEnum("Type", RegionType.class);
        Region2 region = createRegion(regiontype);
        region.schema.name = name;
        region.schema.formula = valueReader.readString("Formula");
        region.schema.usesSmartFill = valueReader.readBoolean("UsesSmartFill");
        region.schema.datasourceName = valueReader.readString("DatasourceName");
        region.schema.datasourceInvokeRule = valueReader.readEnumSet("DatasourceInvokeRule", RegionEvent.class);
        region.schema.datasourceParameters = valueReader.readList("DatasourceParameters");
        region.schema.checkedValue = valueReader.readString("CheckedValue");

        region.schema.dateTimeFormat = valueReader.readString("DateTimeFormat");
        region.schema.initialValue = valueReader.readString("InitialValue");
        region.schema.checkGroup = valueReader.readString("CheckGroup");
        region.schema.required = valueReader.readBoolean("IsRequired");
        region.schema.decimalPlaces = valueReader.readInt("DecimalPlaces");
        region.schema.toolTip = valueReader.readString("ToolTip");

        region.schema.dataColumn = valueReader.readString("DataColumn");
        region.schema.maxTextLength = valueReader.readInt("MaxTextLength");
        region.schema.minNumericValue = valueReader.readDouble("MinNumericValue");
        region.schema.maxNumericValue = valueReader.readDouble("MaxNumericValue");
        region.schema.haveMinNumericValue = valueReader.readBoolean("HaveMinNumericValue");
        region.schema.haveMaxNumericValue = valueReader.readBoolean("HaveMaxNumericValue");
        region.schema.integerValue = valueReader.readBoolean("IntegerValue");
        region.schema.emptyIsZeroForCalculations = valueReader.readBoolean("EmptyIsZeroForCalculations");
        region.schema.mirrorSource = valueReader.readString("MirrorSource");
        region.schema.userCanOverride = valueReader.readBoolean("UserCanOverride");
        region.schema.usesPrivateInkLayer = valueReader.readBoolean("UsesPrivateInkLayer");
        region.schema.privateLayerLinebreaking = (PrivateLayerLinebreaking)valueReader.readEnum("PrivateLayerLinebreaking", PrivateLayerLinebreaking.class);
        region.schema.privateLayerSizing = (PrivateLayerSizing)valueReader.readEnum("PrivateLayerSizing", PrivateLayerSizing.class);
        region.schema.allowPictureImport = valueReader.readBoolean("AllowPictureImport");
        region.schema.stripTextRegionSpaces = valueReader.readBoolean("StripTextRegionSpaces");
        // Only DATE regions keep stored date bounds; every other type skips both keys and gets the
        // Clock bounds, so their limits are always the same after loading.
        if(regiontype == RegionType.DATE)
        {
            region.schema.minDateValue = valueReader.readDate("MinDateValue");
            region.schema.maxDateValue = valueReader.readDate("MaxDateValue");
        } else
        {
            valueReader.skip("MinDateValue");
            valueReader.skip("MaxDateValue");
            region.schema.minDateValue = Clock.minDate;
            region.schema.maxDateValue = Clock.maxDate;
        }
        // From here the optional keys use the same defaults the constructor sets, for example
        // UsesPreFill true and PreFillOrder -1.
        region.schema.usesPreFill = valueReader.readBooleanOrDefault("UsesPreFill", true);
        region.schema.preFillOrder = valueReader.readIntOrDefault("PreFillOrder", -1);
        region.schema.preFillMandatory = valueReader.readBooleanOrDefault("PreFillMandatory", false);
        region.schema.preFillInitialValue = valueReader.readStringOrDefault("PreFillInitialValue", null);
        // Without the key the constructor's empty list stays in place.
        if(valueReader.hasKey("DeclaredDependencies"))
            region.schema.declaredDependencies = valueReader.readList("DeclaredDependencies");
        region.schema.gpsUpdateMode = (GpsUpdateMode)valueReader.readEnumOrDefault("GpsUpdateMode", GpsUpdateMode.CONTINUOUS);
        region.schema.initialEditMode = (EditMode)valueReader.readEnumOrDefault("InitialEditMode", EditMode.EDIT);
        region.schema.textDataType = (TextDataType)valueReader.readEnumOrDefault("TextDataType", TextDataType.ANY);
        region.schema.trimTextWhitespace = valueReader.readBooleanOrDefault("TrimTextWhitespace", false);
        region.schema.includeInAnalytics = valueReader.readBooleanOrDefault("IncludeInAnalytics", false);
        region.schema.emailRegionValueMode = (EmailValueMode)valueReader.readEnumOrDefault("EmailRegionValueMode", EmailValueMode.EDIT);
        region.schema.emailRegionIsRecipient = valueReader.readBooleanOrDefault("EmailRegionIsRecipient", false);
        region.schema.uniqueIdTrigger = (UniqueIdTrigger)valueReader.readEnumOrDefault("UniqueIdTrigger", UniqueIdTrigger.FORM_STARTED);
        region.schema.uniqueIdTriggerRegion = valueReader.readStringOrDefault("UniqueIdTriggerRegion", null);
        region.schema.uniqueIdQueue = valueReader.readStringOrDefault("UniqueIdQueue", null);
        // Both event names are read without a default, unlike the optional keys above.
        region.schema.eventValueChanged = valueReader.readString("EventValueChanged");
        region.schema.eventDoneInking = valueReader.readString("EventDoneInking");
        // a bare "d" format is replaced by the default date format
        if(region.schema.dateTimeFormat.equals("d"))
            region.schema.dateTimeFormat = "M/d/yyyy";
        valueReader.endBlock("Region");
        return region;
    }

	  /**
	   * Forwards to the page's onRegionAdded when the region is attached and does nothing
	   * otherwise; the formula, mirror, trigger-region and parameter setters and moveOrResize all
	   * go through here.
	   */
	  private void notifyPageChanged() {
	            if(page != null)
	                page.onRegionAdded(this);
	        }

	  public final boolean isRequired()
		{
			return schema.required;
		}

	  public final int getDecimalPlaces()
		{
			return schema.decimalPlaces;
		}

	  public final String getToolTip()
		{
			return schema.toolTip;
		}

	  public final int getMaxTextLength()
		{
			return schema.maxTextLength;
		}

	  public final double getMinNumericValue()
		{
			return schema.minNumericValue;
		}

	  public final boolean isHaveMinNumericValue()
		{
			return schema.haveMinNumericValue;
		}

	  public final double getMaxNumericValue()
		{
			return schema.maxNumericValue;
		}

	  public final boolean isHaveMaxNumericValue()
		{
			return schema.haveMaxNumericValue;
		}

	  public final boolean isIntegerValue()
		{
			return schema.integerValue;
		}

	  public final boolean isEmptyIsZeroForCalculations()
		{
			return schema.emptyIsZeroForCalculations;
		}

	  public final String getMirrorSource()
		{
			return schema.mirrorSource;
		}

	  public final boolean isUserCanOverride()
		{
			return schema.userCanOverride;
		}

	  public final boolean isStripTextRegionSpaces()
		{
			return schema.stripTextRegionSpaces;
		}

	  /**
	   * For every non-DATE region read by readRegion this is Clock.minDate, and getMaxDate is
	   * Clock.maxDate.
	   */
	  public final Date getMinDate()
		{
			return schema.minDateValue;
		}

	  public final Date getMaxDate()
		{
			return schema.maxDateValue;
		}

	  public final GpsUpdateMode getGpsUpdateMode()
		{
			return schema.gpsUpdateMode;
		}

	  public final TextDataType getTextDataType()
		{
			return schema.textDataType;
		}

	  public final boolean isTrimTextWhitespace()
		{
			return schema.trimTextWhitespace;
		}

	  public final EmailValueMode getEmailRegionValueMode()
		{
			return schema.emailRegionValueMode;
		}

	  public final boolean isEmailRegionIsRecipient()
		{
			return schema.emailRegionIsRecipient;
		}

	  public final UniqueIdTrigger getUniqueIdTrigger()
		{
			return schema.uniqueIdTrigger;
		}

	  public final String getUniqueIdTriggerRegion()
		{
			return schema.uniqueIdTriggerRegion;
		}

	  public final String getUniqueIdQueue()
		{
			return schema.uniqueIdQueue;
		}


	    /**
	     * Builds a fresh region of the same type, copies name, formula, datasource parameters and
	     * mirror source through setters, then hands it this region's schema object.
	     */
	    public final Region2 cloneRegion()
	    {
	        Region2 region = createRegion(schema.regionType);
	        RegionOptions schema = this.schema;
	        // Guards that createRegion produced a region whose schema type matches the one being
	        // copied.
	        if(schema.regionType != region.schema.regionType)
	            throw new IllegalArgumentException("The argument contains schema information for a different region type.");
	        // Null lists on this schema are replaced with empty ones first, because
	        // setDatasourceParameters copies its argument through the ArrayList constructor, which
	        // throws on null.
	        if(schema.datasourceParameters == null)
	            schema.datasourceParameters = new ArrayList();
	        if(schema.declaredDependencies == null)
	            schema.declaredDependencies = new ArrayList();
	        // The form, if any, is told to unregister and re-register the region around the rename
	        // so its field registry sees the new name.
	        String name = schema.name;
	        if(region.getForm() != null)
	            region.getForm().unregisterField(region);
	        region.schema.name = name;
	        if(region.getForm() != null)
	            region.getForm().registerField(region);
	        region.setFormula(schema.formula);
	        region.setDatasourceParameters(schema.datasourceParameters);
	        region.setMirrorSource(schema.mirrorSource);
	        // The new region takes this region's schema object itself, replacing the schema the
	        // setters above wrote into.
	        region.schema = schema;
	        return region;
	    }

	  /**
	   * Merges declared dependencies with getDependencies, keeping order and adding only names not
	   * already present; declared [A, B] plus computed [B, C] gives [A, B, C].
	   */
	  public final List getAllDependencies()
	    {
	    	List arraylist = new ArrayList(schema.declaredDependencies);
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
			return schema.eventValueChanged;
		}

	  /**
	   * Message that validate attaches to the failure when a required region is incomplete.
	   */
	  protected abstract String getValueRequiredMessage();

	  /**
	   * The base version always throws, so only subclasses that override it support display
	   * strings.
	   */
	  public String getValueDisplayString(FormLayout formlayout)
	  {
	    throw new UnsupportedOperationException("GetValueDisplayString is not valid on this region type.");
	  }

	  public abstract boolean isComplete();

	  /**
	   * Hook called by moveOrResize between the listener's start and end; the base version does
	   * nothing.
	   */
	  protected void onRegionMoved(int i, int j)
	  {
	  }

	  /**
	   * Runs only when isOnPage(fromPage) is true, bracketing the move hook and the page
	   * notification with listener.onStart and onEnd; an exception from the hook skips onEnd.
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
	     * A region can be placed on a page only once; a second call throws even for the same page.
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
	   * Reads the per-fill state, skipping the Strokes and PrivateInkAnalyzer keys when present; a
	   * MobileInkData key found either before or after the edit-mode keys replaces mobileInkData.
	   */
	  public void readState(ValueReader valueReader) throws DataException, IOException {
	    valueReader.skipIfPresent("Strokes");
	    isDirty = valueReader.readBoolean("IsDirty");
		valueReader.skipIfPresent("PrivateInkAnalyzer");
		String s = valueReader.readStringOrDefault("MobileInkData", null);
		if(s != null)
			mobileInkData = Base64Codec.decode(s);
		// Checkbox and scalar regions leave the Value key unread here; every other type skips it.
		if( ( (this instanceof CheckboxRegion)  || (this instanceof ScalarRegion) ) == false)
			valueReader.skipIfPresent("Value");
		editMode = (EditMode)valueReader.readEnumOrDefault("EditMode", EditMode.EDIT);
	    mobileInkOffsetX = valueReader.readIntOrDefault("MobileInkOffsetX", 0);
	    mobileInkOffsetY = valueReader.readIntOrDefault("MobileInkOffsetY", 0);
	    mobileInkScale = valueReader.readDoubleOrDefault("MobileInkScale");
	    s = valueReader.readStringOrDefault("MobileInkData", null);
	    if(s != null)
	      mobileInkData = Base64Codec.decode(s);
	  }

	  /**
	   * Writes the per-fill state that readState reads back; MobileInkData is left out when there
	   * are no ink bytes, and readState then keeps its current ink data.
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

	  /**
	   * The base version reports no page, so moveOrResize does nothing unless a subclass overrides
	   * this.
	   */
	  public boolean isOnPage(int i)
	  {
	    return false;
	  }

	  /**
	   * Fails only a required region whose isComplete is false, recording one ValidationFailure
	   * that lists this region followed by the form's linked fields; needs the region on a page.
	   */
	  public boolean validate(RegionList regionlist)
	  {
	    if(schema.required && !isComplete())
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
	   * Returns a copy so callers cannot change the stored rows, or null when no result exists.
	   */
	  public final List getResult()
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

	  /**
	   * Before editMode is first set it is null, so both isLocked and isEditing return false.
	   */
	  public final boolean isLocked()
	  {
	    return editMode == EditMode.LOCK;
	  }

	  public final boolean isEditing()
	  {
	    return editMode == EditMode.EDIT;
	  }

	  /**
	   * Runs the subclass hook before clearing the flag, so the hook still sees isDirty as true
	   * when it was dirty.
	   */
	  public final void markClean()
	  {
	    onMarkClean();
	    isDirty = false;
	  }

	  /**
	   * Calls the reset hook, then restores the schema's initial edit mode and the ink placement
	   * defaults; the dirty flag is left unchanged.
	   */
	  public final void resetToDefaults()
	  {
	    onReset();
	    editMode = schema.initialEditMode;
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

	  /**
	   * Restores the initial edit mode directly, so unlike lock and unlock it fires no event and
	   * does not mark the region clean.
	   */
	  public final void resetEditMode()
	  {
	    onEditReset();
	    editMode = schema.initialEditMode;
	  }

	  /**
	   * Calls the script function named by the schema's done-inking event, passing the region
	   * wrapped by the form's evaluator as the only argument.
	   */
	  public final void fireDoneInking()
	  {
	    getForm().getEvaluator().invokeFunction(schema.eventDoneInking, new Object[] {getForm().getEvaluator().wrapRegion(this)});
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
	   * Returns null while the region has no page; callers such as validate and checkNotLocked use
	   * the result without a null check.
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
	   * Combines the page's user page number and the region name, for example page 3 and name
	   * Total give Page3@Total.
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
	    return schema.formula;
	  }

	  public final boolean isUsesSmartFill()
	  {
	    return schema.usesSmartFill;
	  }

	  public final String getDatasourceName()
	  {
	    return schema.datasourceName;
	  }

	  /**
	   * Returns a copy, so changing the returned set leaves the schema's rule as it is.
	   */
	  public final EnumSet getDatasourceInvokeRules()
	  {
	    return EnumSet.copyOf(schema.datasourceInvokeRule);
	  }

	  /**
	   * Returns a copy, so changes to the returned list never reach the schema.
	   */
	  public final List getDatasourceParameters()
	  {
	    return new ArrayList(schema.datasourceParameters);
	  }

	  public final String getCheckedValue()
	  {
	    return schema.checkedValue;
	  }

	  public final String getDateTimeFormat()
	  {
	    return schema.dateTimeFormat;
	  }

	  public final String getInitialValue()
	  {
	    return schema.initialValue;
	  }

	  public final String getCheckGroup()
	  {
	    return schema.checkGroup;
	  }

	  /**
	   * Wraps the per-fill state in a Region block keyed by Name, not the RegionName key that
	   * writeRegion uses.
	   */
	  public final void writeNamedRegion(ValueWriter valuewriter)
	    throws DataException, IOException
	  {
	    valuewriter.beginBlock("Region");
	    valuewriter.writeString("Name", schema.name);
	    writeState(valuewriter);
	    valuewriter.endBlock();
	  }

	  /**
	   * Unlike the formula and mirror-source setters, this one does not notify the page.
	   */
	  public final void setCheckGroup(String s)
	  {
	    schema.checkGroup = s;
	  }

	  protected void onMarkClean()
	  {
	  }

	  /**
	   * Hook run by notifyDependents on each dependent after its dirty flag is set and its event
	   * is sent.
	   */
	  protected void onDependencyChanged(int flag)
	  {
	  }

	  /**
	   * Marks every dependent field dirty and sends its data-changed event before calling its
	   * onDependencyChanged hook.
	   */
	  protected final void notifyDependents(int flag)
	  {
	    for(Iterator iterator = getForm().getDependentFields(this).iterator(); iterator.hasNext();)
	    {
	      Region2 region2 = (Region2)iterator.next();
	      // Writes the dependent's private flag directly, which works because the dependent is
	      // also a Region2.
	      region2.isDirty = true;
	      region2.getForm().dispatchDataChangedEvent(new ElementSelectEvent(region2.getForm(), region2));
	      region2.onDependencyChanged(flag);
	    }
	  }

	  /**
	   * The base region reports no computed dependencies; getAllDependencies adds the result to
	   * the declared list.
	   */
	  public List getDependencies()
	  {
	    return new ArrayList();
	  }

	  /**
	   * Compares with null-safe equality and notifies the page only on a change: null to null and
	   * A to A return early, while null to A stores A and notifies.
	   */
	  public final void setMirrorSource(String s)
	  {
	    if(schema.mirrorSource == null && s == null || schema.mirrorSource != null && schema.mirrorSource.equals(s))
	    {
	      return;
	    } else
	    {
	      schema.mirrorSource = s;
	      notifyPageChanged();
	      return;
	    }
	  }

	  public String getDataFile()
	  {
	    throw new UnsupportedOperationException("DataFile is only valid on data file regions");
	  }

	  /**
	   * Notifies the page only when the new reference differs from the stored one.
	   */
	  public final void setUniqueIdTriggerRegion(String s)
	  {
	    if(schema.uniqueIdTriggerRegion != s)
	    {
	      schema.uniqueIdTriggerRegion = s;
	      notifyPageChanged();
	    }
	  }

	  /**
	   * The queue and both event setters below store the value without notifying the page.
	   */
	  public final void setUniqueIdQueue(String s)
	  {
	    schema.uniqueIdQueue = s;
	  }

	  public final void setEventValueChanged(String s)
	  {
	    schema.eventValueChanged = s;
	  }

	  public final void setEventDoneInking(String s)
	  {
	    schema.eventDoneInking = s;
	  }

	  /**
	   * Clears only this region's dirty flag, not its value, then sends a data-changed event for
	   * it; needs the region on a page.
	   */
	  protected final void clearAndNotify()
	  {
	    isDirty = false;
	    getForm().dispatchDataChangedEvent(new ElementSelectEvent(getForm(), this));
	  }

	  /**
	   * Queues each dependent on the form instead of marking it dirty right away as
	   * notifyDependents does.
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
	   * When locked, sends a warning whose text is the Region.locked message formatted with the
	   * region name, and returns false so the caller can refuse the edit.
	   */
	  protected final boolean checkNotLocked()
	  {
	    if(isLocked())
	    {
	      String s = String.format(Messages.getMessage("Region.locked"), new Object[] {
	        schema.name
	      });
	      getForm().dispatchMessageEvent(new MessageEvent(getForm(), this, MessageLevel.WARNING, s));
	      return false;
	    } else
	    {
	      return true;
	    }
	  }



	/**
	 * Writes every schema key in the order readRegion reads them; a key added to one method needs
	 * the same key in the other.
	 */
	public final void writeRegion(ValueWriter valueWriter)throws DataException, IOException
    {
        valueWriter.beginBlock("Region");
        valueWriter.writeString("RegionName", schema.name);
        valueWriter.writeCoded("Type", schema.regionType);
        valueWriter.writeString("Formula", schema.formula);
        valueWriter.writeBoolean("UsesSmartFill", schema.usesSmartFill);
        valueWriter.writeString("DatasourceName", schema.datasourceName);
        valueWriter.writeEnumSet("DatasourceInvokeRule", schema.datasourceInvokeRule);
        valueWriter.writeList("DatasourceParameters", schema.datasourceParameters);
        valueWriter.writeString("CheckedValue", schema.checkedValue);
        valueWriter.writeString("DateTimeFormat", schema.dateTimeFormat);
        valueWriter.writeString("InitialValue", schema.initialValue);
        valueWriter.writeString("CheckGroup", schema.checkGroup);
        valueWriter.writeBoolean("IsRequired", schema.required);
        valueWriter.writeInt("DecimalPlaces", schema.decimalPlaces);
        valueWriter.writeString("ToolTip", schema.toolTip);
        valueWriter.writeString("DataColumn", schema.dataColumn);
        valueWriter.writeInt("MaxTextLength", schema.maxTextLength);
        valueWriter.writeDouble("MinNumericValue", schema.minNumericValue);
        valueWriter.writeDouble("MaxNumericValue", schema.maxNumericValue);
        valueWriter.writeBoolean("HaveMinNumericValue", schema.haveMinNumericValue);
        valueWriter.writeBoolean("HaveMaxNumericValue", schema.haveMaxNumericValue);
        valueWriter.writeBoolean("IntegerValue", schema.integerValue);
        valueWriter.writeBoolean("EmptyIsZeroForCalculations", schema.emptyIsZeroForCalculations);
        valueWriter.writeString("MirrorSource", schema.mirrorSource);
        valueWriter.writeBoolean("UserCanOverride", schema.userCanOverride);
        valueWriter.writeBoolean("UsesPrivateInkLayer", schema.usesPrivateInkLayer);
        valueWriter.writeCoded("PrivateLayerLinebreaking", schema.privateLayerLinebreaking);
        valueWriter.writeCoded("PrivateLayerSizing", schema.privateLayerSizing);
        valueWriter.writeBoolean("AllowPictureImport", schema.allowPictureImport);
        valueWriter.writeBoolean("StripTextRegionSpaces", schema.stripTextRegionSpaces);
        // Date bounds are written for every type, but readRegion keeps them only for DATE regions.
        valueWriter.writeDate("MinDateValue", schema.minDateValue);
        valueWriter.writeDate("MaxDateValue", schema.maxDateValue);
        valueWriter.writeBoolean("UsesPreFill", schema.usesPreFill);
        valueWriter.writeInt("PreFillOrder", schema.preFillOrder);
        valueWriter.writeBoolean("PreFillMandatory", schema.preFillMandatory);
        valueWriter.writeString("PreFillInitialValue", schema.preFillInitialValue);
        valueWriter.writeList("DeclaredDependencies", schema.declaredDependencies);
        valueWriter.writeCoded("GpsUpdateMode", schema.gpsUpdateMode);
        valueWriter.writeCoded("InitialEditMode", schema.initialEditMode);
        valueWriter.writeCoded("TextDataType", schema.textDataType);
        valueWriter.writeBoolean("TrimTextWhitespace", schema.trimTextWhitespace);
        valueWriter.writeBoolean("IncludeInAnalytics", schema.includeInAnalytics);
        valueWriter.writeCoded("EmailRegionValueMode", schema.emailRegionValueMode);
        valueWriter.writeBoolean("EmailRegionIsRecipient", schema.emailRegionIsRecipient);
        valueWriter.writeCoded("UniqueIdTrigger", schema.uniqueIdTrigger);
        valueWriter.writeString("UniqueIdTriggerRegion", schema.uniqueIdTriggerRegion);
        valueWriter.writeString("UniqueIdQueue", schema.uniqueIdQueue);
        valueWriter.writeString("EventValueChanged", schema.eventValueChanged);
        valueWriter.writeString("EventDoneInking", schema.eventDoneInking);
        valueWriter.endBlock();
    }

	  /**
	   * Notifies the page only when the new reference differs from the stored one.
	   */
	  public final void setFormula(String s)
	  {
	    if(schema.formula != s)
	    {
	      schema.formula = s;
	      notifyPageChanged();
	    }
	  }

	  /**
	   * Stores a copy of the list and always notifies the page, even when the contents are
	   * unchanged.
	   */
	  public final void setDatasourceParameters(List list)
	  {
	    schema.datasourceParameters = new ArrayList(list);
	    notifyPageChanged();
	  }

	  /**
	   * Takes effect at the next validate call; the page is not notified.
	   */
	  public final void setRequired(boolean flag)
	  {
	    schema.required = flag;
	  }


	}
