// Stand-in for the ksoap2 library (not served by any registry here): only the members the app calls.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Sends a SOAP 1.1 envelope by HTTP POST; with debug set, the response text is kept in responseDump.
 */
public class HttpTransportSE {
    private final String url;
    private final int timeout = 20000;
    public boolean debug;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Posts the envelope with the given HTTP headers; a status other than 200 or 202 throws.
     */
    public void call(String soapAction, SoapEnvelope envelope, List headers) throws IOException {
        if (soapAction == null) {
            soapAction = "\"\"";
        }
        // The cast means only a SoapSerializationEnvelope can be sent here, and a plain
        // SoapEnvelope throws ClassCastException, while ksoap2's transport takes any SoapEnvelope.
        byte[] body = ((SoapSerializationEnvelope) envelope).toXml().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("SOAPAction", soapAction);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        if (headers != null) {
            for (Object o : headers) {
                HeaderProperty hp = (HeaderProperty) o;
                connection.setRequestProperty(hp.getKey(), hp.getValue());
            }
        }
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream os = connection.getOutputStream();
        os.write(body);
        os.close();

        int status = connection.getResponseCode();
        InputStream is = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (is != null) {
            byte[] b = new byte[8192];
            for (int n; (n = is.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            is.close();
        }
        connection.disconnect();
        // The response is only kept as text in responseDump, and only when debug is set, and it is
        // never parsed back into the envelope, unlike ksoap2, which reads the reply into the
        // envelope's incoming body.
        if (debug) {
            responseDump = buf.toString("UTF-8");
        }
        if (status != 200 && status != 202) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
    }
}
