package com.teldaren.app.common;

import java.util.ArrayList;
import java.util.List;

import com.teldaren.forms.model.FormException;
import com.teldaren.forms.model.KeyValueStore;
import com.teldaren.forms.model.ScriptHost;

/**
 * A SOAP call: update adds a request property, save an HTTP header, and load sends it.
 */
public final class FormSubmissionSession implements KeyValueStore {

  /**
   * The SOAP request and its envelope are built once here and reused by every load call.
   */
  public FormSubmissionSession(ScriptHost host, String nameSpace, String methodName,
      String soapAction, String url) {
    this.host = host;
    this.nameSpace = nameSpace;
    this.methodName = methodName;
    this.soapAction = soapAction;
    this.url = url;
    this.headers = new ArrayList();
    soapRequest = new org.ksoap2.serialization.SoapObject(nameSpace, methodName);
    envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
  }

  /**
   * Any failure is printed and rethrown as FormException carrying only the message text, not the
   * original cause.
   */
  @Override
  public String load() throws FormException {
    envelope.bodyOut = soapRequest;
    envelope.dotNet = true;
    envelope.setAddAdornments(false);
    org.ksoap2.transport.HttpTransportSE uploader = new org.ksoap2.transport.HttpTransportSE(url);
    uploader.debug = true;
    try {
      uploader.call(soapAction, envelope, headers);
      return uploader.responseDump;
    } catch (Exception e) {
      e.printStackTrace();
      throw new FormException(e.getMessage());
    }
  }

  /**
   * Headers are appended in call order; a repeated key adds a second entry instead of replacing
   * the first.
   */
  @Override
  public void save(String key, String value) {
    headers.add(new org.ksoap2.HeaderProperty(key, value));
  }

  @Override
  public void update(String key, String value) {
    soapRequest.addProperty(key, value);
  }

  private ScriptHost host = null;
  private String nameSpace;
  private String methodName;
  private String soapAction;
  private String url;
  private List headers;
  private org.ksoap2.serialization.SoapObject soapRequest;
  private org.ksoap2.serialization.SoapSerializationEnvelope envelope;
}
