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
    credentials = new org.a.a.j(user, password);
    request = new org.a.a.l();
  }

  /**
   * Any failure is printed and rethrown as FormException carrying only the message text, not the
   * original cause.
   */
  @Override
  public String load() throws FormException {
    request.b = credentials;
    request.m = true;
    request.a();
    org.a.b.b_2 uploader = new org.a.b.b_2(encoding);
    uploader.d = true;
    try {
      uploader.a(script, request, pairs);
      return uploader.f;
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
    pairs.add(new org.a.a_2(key, value));
  }

  @Override
  public void update(String key, String value) {
    credentials.b(key, value);
  }

  private ScriptHost host = null;
  private String user;
  private String password;
  private String script;
  private String encoding;
  private List pairs;
  private org.a.a.j credentials;
  private org.a.a.l request;
}
