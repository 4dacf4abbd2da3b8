package com.teldaren.forms.view;

import com.teldaren.forms.model.FormHost;
import com.teldaren.forms.model.UniqueIdRegion;

/**
 * A string-keyed settings store for region views. Shown keys include region display ids and
 * "SingleLineDoneFlag".
 */
public interface PenSettings {
  void saveUniqueId(UniqueIdRegion region);
  void loadSetting(String key);
  void saveSetting(String key);
  void resetSetting(String key);
  void removeSetting(String key);
  void commitSetting(String key);
  void discardSetting(String key);
  void markSetting(String key);
  void unmarkSetting(String key);
  FormHost getPenPreferences();
  int getInt(String key, int fallback);
  boolean getBoolean(String key);
  int[] getIntArray(String key, int[] fallback);
}
