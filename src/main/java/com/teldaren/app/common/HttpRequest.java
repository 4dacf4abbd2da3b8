/*
 * Collects headers and parameters for one HTTP call, then performs that call synchronously with
 * OkHttp when load is called. save appends a header and update appends a parameter. load puts the
 * parameters in a query string for GET and DELETE, or in a form-encoded body for POST and PUT. A
 * successful response body comes back wrapped in parentheses. Any failure, including an unknown
 * method name, surfaces as a FormException.
 */
package com.teldaren.app.common;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.teldaren.forms.model.FormException;
import com.teldaren.forms.model.KeyValueStore;

public final class HttpRequest implements KeyValueStore {
    private String url;
    private String method;
    /**
     * Both lists hold HttpHeader entries in insertion order, and duplicates are kept, so
     * parameters reach the request in the order they were added.
     */
    private List headers;
    private List params;

    private com.teldaren.forms.model.ScriptHost host = null;

    public HttpRequest(com.teldaren.forms.model.ScriptHost host, String url, String method) {
        this.host = host;
        this.url = url;
        this.method = method;
        headers = new ArrayList();
        params = new ArrayList();
    }

    /**
     * Builds "?k1=v1&k2=v2" from params, URL-encoding each value, or returns an empty string when
     * there are none. After the first pair, s is longer than "?", so each later pair gets an "&"
     * prefix: params a=1 and b="x y" give "?a=1&b=x+y".
     */
    private String buildQueryString() {
        StringBuilder newUrl;
        Iterator iterator;
        String s = "";
        if (params.size() > 0) {
            s = s + "?";
            iterator = params.iterator();
            while (iterator.hasNext()){
                HttpHeader uncommitedParam = (HttpHeader) iterator.next();
                String paramKeyVal = uncommitedParam.getName() + "=" + URLEncoder.encode(uncommitedParam.getValue());
                if ( s.length() > 1) {
                    newUrl = new StringBuilder();
                    newUrl.append(s);
                    s = "&";
                } else {
                    newUrl = new StringBuilder();
                }
                s = newUrl.append(s).append(paramKeyVal).toString();
            }
        }
        return s;
    }

    /**
     * Every parameter becomes a field of an application/x-www-form-urlencoded body; with no
     * parameters the body is empty.
     */
    private okhttp3.RequestBody buildRequestBody() {
        okhttp3.FormBody.Builder postBuilder = new okhttp3.FormBody.Builder();
        Iterator iterator = params.iterator();
        while (iterator.hasNext()) {
            HttpHeader uncommitedParam = (HttpHeader) iterator.next();
            postBuilder.add(uncommitedParam.getName(), uncommitedParam.getValue());
        }
        return postBuilder.build();
    }

    @Override
    public String load()
            throws FormException {

        okhttp3.Request.Builder call;
        okhttp3.Response response;
        String userLogin = "";
        response = null;
        try {
            // valueOf is case-sensitive and throws IllegalArgumentException for any name outside
            // HttpMethod, or NullPointerException for null; the catch below turns either into a
            // FormException.
            switch (HttpMethod.valueOf(this.method)) {
                case GET: {
                    String urlExtension = buildQueryString();
                    call = new okhttp3.Request.Builder().url(this.url + urlExtension).get();
                    break;
                }
                case POST: {
                    okhttp3.RequestBody postBuilder = buildRequestBody();
                    call = new okhttp3.Request.Builder().url(this.url).post(postBuilder);
                    break;
                }
                case PUT: {
                    okhttp3.RequestBody postBuilder = buildRequestBody();
                    call = new okhttp3.Request.Builder().url(this.url).method("PUT", postBuilder);
                    break;
                }
                case DELETE: {
                    String urlExtension = buildQueryString();
                    // DELETE is sent with an empty body, and its parameters travel in the query
                    // string as with GET.
                    okhttp3.RequestBody delete = okhttp3.RequestBody.create(null, new byte[0]);
                    call = new okhttp3.Request.Builder().url(this.url + urlExtension).method("DELETE", delete);
                    break;
                }

                default: {
                    throw new FormException("HttpAction not recognized.");
                }
            }

            //add the content type to the header
            headers.add(new HttpHeader("Content-Type", "application/x-www-form-urlencoded"));

            //add any headers to the request
            for (Object o : headers) {
                HttpHeader uncommitedHeader = (HttpHeader) o;
                // Request.Builder.header replaces any earlier value with the same name, and the
                // Content-Type entry sits last in the list, so it overrides a Content-Type given
                // through save.
                call.header(uncommitedHeader.getName(), uncommitedHeader.getValue());
            }
            //build the request
            okhttp3.Request requestBody = call.build();
            //send the request
            response = HttpClientFactory.getClient().newCall(requestBody).execute();

            //fail on an unsuccessful response
            if (response.isSuccessful()) {
                // The body is read once and wrapped as "(" + body + ")", so a body of {"ok":1} is
                // returned as ({"ok":1}).
                userLogin = "(" + response.body().string() + ")";
            } else {
                userLogin = response.message();
                // This FormException is caught just below and replaced by a new one that carries
                // the same message.
                throw new FormException(userLogin);
            }
        } catch (Exception e){
            e.printStackTrace();
            // Every failure, whether network, HTTP status or method name, leaves load as a
            // FormException holding the original message.
            throw new FormException(e.getMessage());
        } finally {
            // Closing the body releases the response on both success and failure; response is
            // still null when execute threw.
            if ( response != null )
                response.body().close();
        }

        return userLogin;
    }

    @Override
    public void save(String key, String value) {
        // save adds a request header, not a parameter; a Content-Type given here is overridden in
        // load.
        headers.add(new HttpHeader(key, value));
    }

    @Override
    public void update(String key, String value) {
        // update adds a query or form parameter, and repeated keys are all sent.
        params.add(new HttpHeader(key, value));
    }
}
