package com.teldaren.forms.model;

public final class ScriptFlag
{
    private boolean enabled;

    public final boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Only ScriptConstants.ENABLED enables the flag. Any other value, known or not, leaves it
     * disabled.
     */
    public ScriptFlag(int state)
    {
        if (state == ScriptConstants.ENABLED)
            this.enabled = true;
        else
            this.enabled = false;
    }
}
