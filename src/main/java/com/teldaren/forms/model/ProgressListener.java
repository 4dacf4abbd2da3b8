/*
 * Callback for a running count; StreamUtil.copy passes it the total bytes written so far.
 */
package com.teldaren.forms.model;

public interface ProgressListener
{
    public void onProgress(long count);
}
