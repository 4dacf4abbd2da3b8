/*
 * Resolves message keys to text through a replaceable MessageLookup provider; when the provider
 * yields null, the caller gets "Missing string: " followed by the key instead.
 */
package com.teldaren.forms.model;

public final class Messages
{

    /**
     * Volatile, so a provider set through setProvider on one thread is seen by getMessage calls on
     * other threads.
     */
    private static volatile MessageLookup provider = new ValidationMessages();

    public static String getMessage(String key)
    {
        String res = provider.lookup(key);
        if (res != null)
            return res;
        else
            return "Missing string: " + key;
    }

    public static String getMessage(String key, int count)
    {
        String res = provider.lookupForCount(key, count);
        if (res != null)
            return res;
        else
            return "Missing string: " + key;
    }

    public static void setProvider(MessageLookup provider)
    {
        Messages.provider = provider;
    }
}
