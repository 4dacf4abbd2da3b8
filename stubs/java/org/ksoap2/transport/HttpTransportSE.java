// Stand-in for the ksoap2 library (not served by any registry here): only the members the app calls.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Sends a SOAP 1.1 envelope by HTTP POST and parses the response body.
 */
public class HttpTransportSE {
    public String url;
    public int timeout = 20000;
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Posts the envelope; the first element of the response Body goes to envelope.bodyIn.
     * Returns the response headers.
     */
    public List call(String soapAction, SoapEnvelope envelope, List headers) throws IOException {
        if (soapAction == null) {
            soapAction = "\"\"";
        }
        String request = ((SoapSerializationEnvelope) envelope).toXml();
        if (debug) {
            requestDump = request;
        }
        byte[] body = request.getBytes("UTF-8");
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
        List<HeaderProperty> responseHeaders = new ArrayList<HeaderProperty>();
        for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
            if (e.getKey() != null) {
                for (String v : e.getValue()) {
                    responseHeaders.add(new HeaderProperty(e.getKey(), v));
                }
            }
        }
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
        if (debug) {
            responseDump = buf.toString("UTF-8");
        }
        if (status != 200 && status != 202) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        if (buf.size() > 0) {
            envelope.bodyIn = parseBody(buf.toByteArray());
        }
        return responseHeaders;
    }

    private static Object parseBody(byte[] xml) throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml));
            Node body = doc.getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0);
            if (body == null) {
                throw new IOException("The response is not a SOAP envelope.");
            }
            for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    return n;
                }
            }
            return null;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
