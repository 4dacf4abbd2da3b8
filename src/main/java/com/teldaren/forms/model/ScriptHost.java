package com.teldaren.forms.model;

/**
 * Services a script engine supplies to the form model. NULL_HOST stands in when no engine is
 * attached.
 */
public interface ScriptHost
{
    public static final ScriptHost NULL_HOST = new NullScriptHost();

    public ScriptFlag getFlags();

    public FormHost getView();
    public void setView(FormHost view);

    public void putValue(Object key, Object value);

    public boolean invokeFunction(String name, Object... args);

    public Object getRegionValue(Region2 region);
    public Object getValidationValue(RegionList regions);

    public Object getContext();
    public void setContext(Object context);

    public Object wrapValue(Object value);

    public String toStringValue(Object value);
}
