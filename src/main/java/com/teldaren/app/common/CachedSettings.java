/*
 * Memoizes typed setting lookups from DataAccess per key for the lifetime of one instance. Each
 * getter checks the shared map first and queries the database only on a miss, storing whatever
 * came back, null included, so absent settings are not queried again. All four getters share one
 * untyped map, so a key cached by one getter and then read through another returns null rather
 * than failing on a cast.
 */
package com.teldaren.app.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class CachedSettings {

  public CachedSettings(Context context) {
    this.context = context;
    this.cache = new HashMap();
  }

  private Context context;
  private Map cache;

  public Boolean getBoolean(String key) {
    // containsKey, not a null check on get, is what lets a cached null count as a hit.
    if (cache.containsKey(key)) {
      Object value = cache.get(key);
      return value instanceof Boolean ? (Boolean) value : null;
    } else {
      Boolean value = DataAccess.getInstance(context).getBooleanSetting(key);
      cache.put(key, value);
      return value;
    }
  }

  public Integer getInteger(String key) {
    if (cache.containsKey(key)) {
      Object value = cache.get(key);
      return value instanceof Integer ? (Integer) value : null;
    } else {
      Integer value = DataAccess.getInstance(context).getIntegerSettingValue(key);
      cache.put(key, value);
      return value;
    }
  }

  public int[] getIntArray(String key) {
    if (cache.containsKey(key)) {
      Object value = cache.get(key);
      return value instanceof int[] ? (int[]) value : null;
    } else {
      int[] value = DataAccess.getInstance(context).getIntArraySettingValue(key);
      cache.put(key, value);
      return value;
    }
  }

  public String getString(String key) {
    if (cache.containsKey(key)) {
      Object value = cache.get(key);
      return value instanceof String ? (String) value : null;
    } else {
      String value = DataAccess.getInstance(context).getStringSetting(key);
      cache.put(key, value);
      return value;
    }
  }

}
