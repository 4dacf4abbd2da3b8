/*
 * Lets scripts record validation failures: each call checks that the region argument is a
 * ScriptRegion, unwraps it, and adds a ValidationFailure carrying the message to the RegionList
 * given at construction.
 */
package com.teldaren.forms.model;

public final class ValidationLogger
{
    private RegionList regions;

    public ValidationLogger(RegionList regions)
    {
        this.regions = regions;
    }

    public final void addRegionErrorMessage(Object region, String message) throws FormException
    {
        // Null and non-ScriptRegion arguments throw with different messages, and nothing is added
        // to the list.
        if (region == null)
            throw new FormException(Messages.getMessage("ScriptValidationLog.mustSpecifyRegion"));
        if (!(region instanceof ScriptRegion))
            throw new FormException(Messages.getMessage("ScriptValidationLog.illegalRegionParameter"));
        ScriptRegion scriptRegion = (ScriptRegion)region;
        regions.addRegion(new ValidationFailure(ScriptRegion.unwrap(scriptRegion), message));
    }
}
