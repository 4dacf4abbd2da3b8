/*
 * Lets form scripts build and fire one web service request at a time. A start method creates the
 * pending request in the request field: an HttpRequest for REST or a FormSubmissionSession for
 * SOAP. Headers are then added through save and parameters through update, and call passes the
 * request with a handler name to the host's view and clears it. Adding or calling with no pending
 * request throws a FormException, so a start method must come first; callRestService and
 * callSoapService run the whole sequence in one step.
 */
package com.teldaren.app.common;

import java.util.Map;
import java.util.Set;

import com.teldaren.forms.model.FormException;
import com.teldaren.forms.model.KeyValueStore;
import com.teldaren.forms.model.Messages;
import com.teldaren.forms.model.ScriptHost;

import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptableObject;

public final class ScriptWebServiceBridge {

    private ScriptHost form = null;
    private KeyValueStore request;

    public ScriptWebServiceBridge(ScriptHost host) {
        this.form = host;
    }

    /**
     * Copies every id of both script objects into the pending request: an integer id becomes its
     * decimal string as the key, a string id is used as is, and each property value must be a
     * String. The last argument is passed to call as the handler name, so the request is sent and
     * cleared at the end.
     */
    private void applyParameters(NativeObject headers, NativeObject parameters, String method) throws FormException {
        Object key;
        Object value;
        if(headers != null) {
            for(Object iter : headers.getIds()) {
                if (iter instanceof Integer) {
                    key = ScriptableObject.getProperty(headers, (Integer)iter);
                    this.request.save(iter.toString(), (String)key);
                } else if (iter instanceof String) {
                    value = ScriptableObject.getProperty(headers, (String)iter);
                    this.request.save((String)iter, (String)value);
                }
            }
        }
        if(parameters != null) {
            for(Object iter : parameters.getIds()) {
                if (iter instanceof Integer) {
                    key = ScriptableObject.getProperty(parameters, (Integer)iter);
                    this.request.update(iter.toString(), (String)key);
                } else if (iter instanceof String) {
                    value = ScriptableObject.getProperty(parameters, (String)iter);
                    this.request.update((String)iter, (String)value);
                }
            }
        }
        this.call(method);
    }

    public final void addHtmlHeader(String name, String value) throws FormException {
        if(this.request != null) {
            this.request.save(name, value);
        } else {
            throw new FormException(Messages.getMessage("ScriptWebServices.webServiceNotStarted"));
        }
    }

    public final void addParameter(String name, String value) throws FormException {
        if(this.request != null) {
            this.request.update(name, value);
        } else {
            throw new FormException(Messages.getMessage("ScriptWebServices.webServiceNotStarted"));
        }
    }

    public final void addParameters(NativeObject parameters) throws FormException {
        if(this.request != null) {
            if(parameters != null) {
                // Relies on NativeObject being a Map over the script object's properties.
                Set<Map.Entry<String,String>> parameterSet = ((Map)parameters).entrySet();
                for(Map.Entry<String,String> parameter : parameterSet) {
                    this.request.update(parameter.getKey(), parameter.getValue());
                }
            }
        } else {
            throw new FormException(Messages.getMessage("ScriptWebServices.webServiceNotStarted"));
        }
    }

    public final void call(String handler) throws FormException {
        if(this.request != null) {
            this.form.getView().invokeWebService(this.request, handler);
            // Cleared only after invokeWebService returns, so a throwing invoke leaves the request
            // pending, while a second call without a new start throws.
            this.request = null;
        } else {
            throw new FormException(Messages.getMessage("ScriptWebServices.webServiceNotStarted"));
        }
    }

    public final void callRestService(String url, String method, NativeObject headers, NativeObject parameters, String handler) throws FormException {
        this.startRestService(url, method);
        this.applyParameters(headers, parameters, handler);
    }

    public final void callSoapService(String url, String nameSpace, String methodName, String callingAgent, NativeObject headers, NativeObject parameters, String handler) throws FormException {
        this.startSoapService(url, nameSpace, methodName, callingAgent);
        this.applyParameters(headers, parameters, handler);
    }

    public final void startRestService(String url, String method) {
        // Any pending request, with its headers and parameters, is discarded.
        this.request = null;
        this.request = new HttpRequest(this.form, url, method);
    }

    public final void startSoapService(String url, String nameSpace, String methodName, String callingAgent) {
        this.request = null;
        // The URL is passed last here.
        this.request = new FormSubmissionSession(this.form, nameSpace, methodName, callingAgent, url);
    }
}
