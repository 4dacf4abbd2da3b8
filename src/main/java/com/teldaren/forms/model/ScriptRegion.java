/*
 * Script-facing wrapper over one Region2. Each operation first checks that the region's class or
 * RegionType supports it and throws FormException if not; most changing operations then call
 * checkEditable, which refuses locked regions. Values returned to scripts pass through
 * host.wrapValue. Image data lives in the form's storage under a file name held by the region, so
 * loading or clearing an image also copies or deletes that stored file.
 */
package com.teldaren.forms.model;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class ScriptRegion
{
    public static Region2 unwrap(ScriptRegion region)
    {
        return region.region;
    }

    private ScriptHost host;
    private Region2 region;

    public ScriptRegion(ScriptHost host, Region2 region)
    {
        this.host = host;
        this.region = region;
    }

    /**
     * Throws only while the region is locked, a state that lockValue and unlockValue switch;
     * callers run their type check before this one.
     */
    private void checkEditable() throws FormException
    {
        if (region.isLocked())
            throw new FormException(String.format(Messages.getMessage("Script.regionLocked"), region.getName()));
    }

    public final void clearImage() throws FormException
    {
        if (!(region instanceof ImageRegion))
            throw new FormException(Messages.getMessage("ScriptRegion.cannotCallClearImage"));
        checkEditable();
        // The name is taken before clearValue so it is still available for deleting the stored
        // file; when the region had no file, nothing is deleted.
        String dataFile = region.getDataFile();
        region.clearValue();
        if (dataFile != null)
            region.getForm().getStorage().delete(dataFile);
    }

    public final void clearStrokes() throws FormException
    {
        if (!(region instanceof PenRegion))
            throw new FormException(Messages.getMessage("ScriptRegion.cannotClear"));
        checkEditable();
        ((PenRegion)region).setMobileInkData(null, 0, 0, 0.0);
        // After the ink is set to null data with zero arguments, fireDoneInking is called, just as
        // it is after inking.
        region.fireDoneInking();
    }

    public final void clearValue() throws FormException
    {
        // Only calculation and mirror regions are refused here; any other type can be cleared if
        // it is unlocked.
        if (region.getType() == RegionType.CALCULATION || region.getType() == RegionType.MIRROR)
            throw new FormException(Messages.getMessage("ScriptRegion.valueCannotBeSet"));
        checkEditable();
        region.clearValue();
    }

    public final boolean getChecked() throws FormException
    {
        if (!(region instanceof CheckboxRegion))
            throw new FormException(Messages.getMessage("ScriptRegion.checkedNotAvailable"));
        else
            return ((CheckboxRegion)region).isChecked();
    }

    /**
     * hasDatasourceList can be checked first; it is false for a null or empty result.
     */
    public final Object getDatasourceList() throws FormException
    {
        if (region.getType() != RegionType.DATASOURCE)
        {
            throw new FormException(Messages.getMessage("ScriptRegion.regionNotDatasource"));
        }
        else
        {
            List lst = ((DatasourceRegion)region).getResult();
            // The result list is copied into a String array, and that array is what gets wrapped.
            String[] rs = (String[])lst.toArray(new String[lst.size()]);
            return host.wrapValue(rs);
        }
    }

    public final boolean getHasImage() throws FormException
    {
        // Image and pen regions both report whether they hold content through isComplete.
        if (!(region instanceof ImageRegion))
            throw new FormException(Messages.getMessage("ScriptRegion.hasImageNotAvailable"));
        else
            return region.isComplete();
    }

    public final boolean getHasStrokes() throws FormException
    {
        if (!(region instanceof PenRegion))
            throw new FormException(Messages.getMessage("ScriptRegion.hasStrokesNotAvailable"));
        else
            return region.isComplete();
    }

    public final boolean getIsLocked()
    {
        return region.isLocked();
    }

    public final boolean getIsRequired()
    {
        return region.isRequired();
    }

    public final Object getName()
    {
        return host.wrapValue(region.getName());
    }

    public final ScriptPage getOwningPage()
    {
        // Each call builds a new wrapper around the region's page.
        return new ScriptPage(host, region.getPage());
    }

    public final Object getType()
    {
        // Wraps the RegionType's getValue rather than the enum constant itself.
        return host.wrapValue(region.getType().getValue());
    }

    public final Object getValue() throws FormException
    {
        if (!(region instanceof ScalarRegion))
            throw new FormException(Messages.getMessage("ScriptRegion.valueNotAvailable"));
        // Date regions return their display string, formatted with the view's layout when there is
        // one and with null otherwise; other scalar regions return FormValue.toString, or a
        // wrapped null when no value is set.
        if (region.getType() == RegionType.DATE)
            return host.wrapValue(region.getValueDisplayString(host.getView() != null ? host.getView().getPages() : null));
        FormValue formValue = ((ScalarRegion)region).getValue();
        return host.wrapValue(formValue != null ? formValue.toString() : null);
    }

    public final boolean hasDatasourceList() throws FormException
    {
        if (region.getType() != RegionType.DATASOURCE)
        {
            throw new FormException(Messages.getMessage("ScriptRegion.regionNotDatasource"));
        }
        else
        {
            List lst = ((DatasourceRegion)region).getResult();
            return lst != null && lst.size() != 0;
        }
    }

    /**
     * Same result as getHasImage; each has and is method below forwards to its get counterpart in
     * the same way.
     */
    public final boolean hasImage() throws FormException
    {
        return getHasImage();
    }

    public final boolean hasStrokes() throws FormException
    {
        return getHasStrokes();
    }

    public final boolean isLocked()
    {
        return getIsLocked();
    }

    public final boolean isRequired()
    {
        return getIsRequired();
    }

    public final void loadImage(String filePath) throws FormException, IOException
    {
        if (!(region instanceof ImageRegion))
            throw new FormException(Messages.getMessage("ScriptRegion.cannotCallLoadImage"));
        checkEditable();
        // Refused unless the form's evaluator flags are enabled, and a ScriptFlag is enabled only
        // for ScriptConstants.ENABLED.
        if (!region.getForm().getEvaluator().getFlags().isEnabled())
            throw new FormException(Messages.getMessage("ScriptRegion.securityPreventsLoadImage"));
        String oldDataFile = region.getDataFile();
        // Each load uses a fresh random name, so the new file does not take the old file's name.
        String dataFile = UUID.randomUUID().toString();
        // The new file is copied and assigned before the old one is deleted, so a copy that throws
        // leaves the region on its previous image.
        region.getForm().getStorage().copyTo(filePath, dataFile);
        region.setDataFile(dataFile);
        if (oldDataFile != null)
            region.getForm().getStorage().delete(oldDataFile);
    }

    public final void lockValue()
    {
        region.lock();
    }

    public final void process() throws FormException
    {
        // A locked region throws and is left unmarked; otherwise the region is marked clean.
        checkEditable();
        region.markClean();
    }

    public final void setChecked(boolean checked) throws FormException
    {
        if (!(region instanceof CheckboxRegion))
            throw new FormException(Messages.getMessage("ScriptRegion.checkedNotAvailable"));
        checkEditable();
        ((CheckboxRegion)region).setChecked(checked);
    }

    public final void setDatasourceList(String strokes[]) throws FormException
    {
        if (region.getType() != RegionType.DATASOURCE)
            throw new FormException(Messages.getMessage("ScriptRegion.regionNotDatasource"));
        else
            ((DatasourceRegion)region).setResult(Arrays.asList(strokes));
    }

    public final void setIsRequired(boolean required)
    {
        region.setRequired(required);
    }

    public final void setValue(String pvalue) throws FormException
    {
        if (!(region instanceof ScalarRegion))
            throw new FormException(Messages.getMessage("ScriptRegion.valueNotAvailable"));
        boolean ds;
        // ds ends up true only for AutoValueField, LabelRegion or BarcodeField regions. A
        // LabelRegion sets ds at the first assignment, skips the break and reaches the second
        // assignment. A region of none of the three types breaks out with ds false and is refused.
        label0: {
            if (!(region instanceof AutoValueField))
            {
                ds = region instanceof LabelRegion;
                if (!(ds || region instanceof BarcodeField))
                    break label0;
            }
            ds = true;
        }
        if (!ds)
            throw new FormException(Messages.getMessage("ScriptRegion.valueCannotBeSet"));
        checkEditable();
        ((ScalarRegion)region).setValue(FormValue.ofText(pvalue));
    }

    public final void takeLatestCoordinate() throws FormException
    {
        if (!(region instanceof GpsRegion))
        {
            throw new FormException(Messages.getMessage("ScriptRegion.cannotCallTakeLatestCoordinate"));
        }
        else
        {
            // Only GPS regions are accepted; after the lock check, the region refreshes its
            // location.
            checkEditable();
            ((GpsRegion)region).refreshLocation();
            return;
        }
    }

    public final void unlockValue()
    {
        region.unlock();
    }
}
