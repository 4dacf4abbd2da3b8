package com.teldaren.forms.model;

/**
 * Provides an empty implementation of the {@link Listener} interface.
 */
final class NoOpListener implements Listener
{
    /**
     * Both methods do nothing; the shared instance is Listener.NONE.
     */
    public final void onStart()
    {
    }
    
    public final void onEnd()
    {
    }
}
