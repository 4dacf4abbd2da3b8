package com.teldaren.app.common;

import java.util.ArrayList;
import java.util.List;

import com.teldaren.forms.model.FormException;
import com.teldaren.forms.model.KeyValueStore;
import com.teldaren.forms.model.ScriptHost;

/**
 * Collects key/value pairs through save and sends them with the script when load runs.
 */
public final class FormSubmissionSession implements KeyValueStore {

  /**
   * Credentials and request objects are built once here and reused by every load call.
   */
  public FormSubmissionSession(ScriptHost host, String user, String password, String script,
      String encoding) {
    this.host = host;
    this.user = user;
    this.password = password;
    this.script = script;
    this.encoding = encoding;
    this.pairs = new ArrayList();
    credentials = new org.ksoap2.serialization.SoapObject(user, password);
    request = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
  }

  /**
   * Any failure is printed and rethrown as FormException carrying only the message text, not the
   * original cause.
   */
  @Override
  public String load() throws FormException {
    request.bodyOut = credentials;
    request.dotNet = true;
    request.setAddAdornments(false);
    org.ksoap2.transport.HttpTransportSE uploader = new org.ksoap2.transport.HttpTransportSE(encoding);
    uploader.debug = true;
    try {
      uploader.call(script, request, pairs);
      return uploader.responseDump;
    } catch (Exception e) {
      e.printStackTrace();
      throw new FormException(e.getMessage());
    }
  }

  /**
   * Pairs are appended in call order; a repeated key adds a second entry instead of replacing the
   * first.
   */
  @Override
  public void save(String key, String value) {
    pairs.add(new org.ksoap2.HeaderProperty(key, value));
  }

  @Override
  public void update(String key, String value) {
    credentials.addProperty(key, value);
  }

  private ScriptHost host = null;
  private String user;
  private String password;
  private String script;
  private String encoding;
  private List pairs;
  private org.ksoap2.serialization.SoapObject credentials;
  private org.ksoap2.serialization.SoapSerializationEnvelope request;
}
