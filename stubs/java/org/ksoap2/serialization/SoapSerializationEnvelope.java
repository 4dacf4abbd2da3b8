// Stand-in for the ksoap2 library (not served by any registry here): only the members the app calls.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * Writes a SoapObject body as a SOAP 1.1 envelope.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the method element declares its namespace as the default one. */
    public boolean dotNet;
    private boolean addAdornments = true;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    /** The request document. */
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"")
                .append(" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\"")
                .append(" xmlns:v=\"").append(ENV).append("\">");
        sb.append("<v:Header /><v:Body>");
        if (bodyOut instanceof SoapObject) {
            SoapObject so = (SoapObject) bodyOut;
            String ns = so.getNamespace() == null ? "" : so.getNamespace();
            String tag = dotNet ? so.getName() : "n0:" + so.getName();
            sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(ns)).append('"');
            if (addAdornments) {
                sb.append(" i:id=\"o0\" c:root=\"1\"");
            }
            sb.append('>');
            for (String[] p : so.properties) {
                if (p[1] == null) {
                    sb.append('<').append(p[0]).append(" i:nil=\"true\" />");
                } else {
                    // Every non-null value is written as d:string because properties hold only
                    // text here, while ksoap2 picks the xsi type from the value's class, such as
                    // d:int for an Integer.
                    sb.append('<').append(p[0]).append(" i:type=\"d:string\">")
                            .append(escape(p[1])).append("</").append(p[0]).append('>');
                }
            }
            sb.append("</").append(tag).append('>');
        }
        sb.append("</v:Body></v:Envelope>");
        return sb.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
