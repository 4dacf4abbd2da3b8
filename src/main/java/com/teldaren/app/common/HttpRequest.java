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

    private a.ar buildRequestBody() {
        a.y postBuilder = new a.y();
        Iterator iterator = params.iterator();
        while (iterator.hasNext()) {
            HttpHeader uncommitedParam = (HttpHeader) iterator.next();
            postBuilder.a(uncommitedParam.getName(), uncommitedParam.getValue());
        }
        return postBuilder.a();
    }

    @Override
    public String load()
            throws FormException {

        a.aq call;
        a.au response;
        String userLogin = "";
        response = null;
        try {
            switch (HttpMethod.valueOf(this.method)) {
                case GET: {
                    String urlExtension = buildQueryString();
                    call = new a.aq().a(this.url + urlExtension).a();
                    break;
                }
                case POST: {
                    a.ar postBuilder = buildRequestBody();
                    call = new a.aq().a(this.url).a(postBuilder);
                    break;
                }
                case PUT: {
                    a.ar postBuilder = buildRequestBody();
                    call = new a.aq().a(this.url).a("PUT", postBuilder);
                    break;
                }
                case DELETE: {
                    String urlExtension = buildQueryString();
                    a.ar delete = a.ar.a(null, new byte[0]);
                    call = new a.aq().a(this.url + urlExtension).a("DELETE", delete);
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
                call.a(uncommitedHeader.getName(), uncommitedHeader.getValue());
            }
            //build the request
            a.ap requestBody = call.b();
            //send the request
            response = HttpClientFactory.getClient().a(requestBody).a();

            //fail on an unsuccessful response
            if (response.c()) {
                userLogin = "(" + response.g().e() + ")";
            } else {
                userLogin = response.d();
                throw new FormException(userLogin);
            }
        } catch (Exception e){
            e.printStackTrace();
            throw new FormException(e.getMessage());
        } finally {
            if ( response != null )
                response.g().close();
        }

        return userLogin;
    }

    @Override
    public void save(String key, String value) {
        headers.add(new HttpHeader(key, value));
    }

    @Override
    public void update(String key, String value) {
        params.add(new HttpHeader(key, value));
    }
}
