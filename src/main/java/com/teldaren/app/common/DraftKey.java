/*
 * Plain holder pairing a name with a UUID key.
 */
package com.teldaren.app.common;

import java.util.UUID;

public final class DraftKey {
  public String name;
  public UUID key;
}
