package com.teldaren.android;

/**
 * Output of a background fetch: a loaded value and its label, or the exception that stopped it.
 */
public final class FetchResult {
    /*************************************************************************** Fields
     *************************************************************************/
    public Exception error;
    String value;
    String label;
}
