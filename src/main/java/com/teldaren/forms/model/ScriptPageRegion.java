/*
 * FormBase subclass that builds a ScriptRegion from the given host and region once, in its
 * constructor, and hands that same wrapper out from getRegion.
 */
package com.teldaren.forms.model;

public final class ScriptPageRegion extends FormBase
{
    private ScriptRegion region;

    public ScriptPageRegion(ScriptHost host, Region2 region)
    {
        this.region = new ScriptRegion(host, region);
    }

    public final ScriptRegion getRegion()
    {
        return region;
    }
}
