// Stand-in for the ksoap2 library (not served by any registry here): only the members the app calls.
package org.ksoap2;

/**
 * An HTTP header sent with a SOAP call.
 */
public class HeaderProperty {
    private String key;
    private String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
