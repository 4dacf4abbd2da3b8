/*
 * ScriptHost that does nothing: its flags report scripting as disabled, the wrap methods return
 * null except wrapValue, which hands the value back unchanged, and setView, suspend and
 * resumeContinuation have no effect.
 */
package com.teldaren.forms.model;

final class NullScriptHost implements ScriptHost
{
    @Override
    public final ScriptFlag getFlags()
    {
        // ScriptFlag enables only for ScriptConstants.ENABLED, so any caller checking isEnabled on
        // this flag sees false.
        return new ScriptFlag(ScriptConstants.DISABLED);
    }

    @Override
    public final Object wrapRegion(Region2 region)
    {
        return null;
    }

    @Override
    public final Object wrapValidationResults(RegionList regions)
    {
        return null;
    }

    @Override
    public final Object wrapValue(Object value)
    {
        return value;
    }

    @Override
    public final void setView(FormHost view)
    {
    }

    @Override
    public final void resumeContinuation(Object continuation, Object value)
    {
    }

    @Override
    public final boolean invokeFunction(String name, Object[] args)
    {
        return false;
    }

    @Override
    public final FormHost getView()
    {
        // With no view, ScriptPage.getVisible answers false, ScriptPage.setVisible throws, and
        // ScriptForm.insertPage copies no layout.
        return null;
    }

    @Override
    public final String toStringValue(Object value)
    {
        return null;
    }

    @Override
    public final Object captureContinuation()
    {
        return null;
    }

    @Override
    public final void suspend(Object continuation)
    {
    }
}
