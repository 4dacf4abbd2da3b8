// Stand-in for the ksoap2 library (not served by any registry here): only the members the app calls.
package org.ksoap2;

/**
 * A SOAP envelope: the outgoing body object.
 */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The object written into the request Body. */
    public Object bodyOut;

    /**
     * The version argument is ignored here, whereas ksoap2's constructor stores it and picks the
     * envelope, encoding and schema namespaces by it.
     */
    public SoapEnvelope(int version) {
    }
}
