/*
 * Carries the key of the user a screen or task was started for, so it can travel through Intents
 * and Bundles and later be checked against the device's current user. Every factory except
 * createEmpty replaces a missing key with new UUID(0, 0), which verify rejects just like null. A
 * session built without a user therefore fails verification.
 */
package com.teldaren.app.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public final class UserSession {

  private UserSession() {
  }

  public static UserSession createEmpty() {
    return new UserSession();
  }

  public static UserSession fromDevice(Context context) throws AppException {
    UserSession session = new UserSession();

    session.userKey = null;
    User user = DataAccess.getInstance(context).getCurrentUser();
    if (user != null) {
      session.userKey = user.userKey;
    }

    session.ensureKey();
    return session;
  }

  public static UserSession fromIntent(Intent intent) {
    UserSession session = new UserSession();

    if (intent.getExtras() != null) {
      // Without extras the key stays null until ensureKey fills it.
      session.readKey(intent.getExtras());
    }

    session.ensureKey();
    return session;
  }

  public static UserSession fromBundle(Bundle bundle) {
    UserSession session = new UserSession();

    session.readKey(bundle);

    session.ensureKey();
    return session;
  }

  private void ensureKey() {
    if (userKey == null) {
      userKey = new UUID(0, 0);
    }
  }

  private void readKey(Bundle bundle) {
    // A missing entry yields null, which ensureKey then replaces.
    userKey = (UUID) bundle.getSerializable("com.teldaren.field2base.UserSession.userKey");
  }

  public UUID getUserKey() {
    return userKey;
  }

  public void verify(Context context) throws AppException {
    // A key must be set and must still equal the current user's key, so a user switch after the
    // session was created fails the second check.
    if ((userKey == null) || userKey.equals(new UUID(0, 0))) {
      throw new AppException("The session user is not set.");
    }

    User user = DataAccess.getInstance(context).getCurrentUser();
    if ((user == null) || !userKey.equals(user.userKey)) {
      throw new AppException("The device user changed.");
    }
  }

  public void writeToIntent(Intent intent) {
    Bundle bundle = new Bundle();
    this.writeToBundle(bundle);
    intent.putExtras(bundle);
  }

  public void writeToBundle(Bundle bundle) {
    // readKey uses the same key name, so writeToBundle and fromBundle round-trip the key.
    bundle.putSerializable("com.teldaren.field2base.UserSession.userKey", userKey);
  }

  private UUID userKey;
}
