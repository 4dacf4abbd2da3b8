/*
 * Contract between the form model and a script engine, covering flags, the attached view, wrapping
 * of values, regions and validation results, calling script functions by name, and capturing,
 * suspending and resuming continuations.
 */
package com.teldaren.forms.model;

public interface ScriptHost
{
    /**
     * Shared no-op host for forms that run without scripting.
     */
    public static final ScriptHost NULL_HOST = new NullScriptHost();

    public ScriptFlag getFlags();

    public FormHost getView();
    public void setView(FormHost view);

    public void resumeContinuation(Object continuation, Object value);

    public boolean invokeFunction(String name, Object... args);

    public Object wrapRegion(Region2 region);
    public Object wrapValidationResults(RegionList regions);

    public Object captureContinuation();
    public void suspend(Object continuation);

    public Object wrapValue(Object value);

    public String toStringValue(Object value);
}
