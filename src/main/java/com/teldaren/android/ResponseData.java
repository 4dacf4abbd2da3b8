package com.teldaren.android;

/**
 * Holds the fields of a response: an error, if any, plus status, message, key, name and serial
 * strings.
 */
final class ResponseData {
    /*************************************************************************** Fields
     *************************************************************************/
    public Exception error;
    public String status;
    public String message;
    public String key;
    public String name;
    public String serial;
}
