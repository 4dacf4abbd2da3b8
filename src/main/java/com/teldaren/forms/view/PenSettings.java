package com.teldaren.forms.view;

import com.teldaren.forms.model.FormHost;
import com.teldaren.forms.model.UniqueIdRegion;

/**
 * The screen that hosts region views: it starts the captures and playbacks they ask for by a
 * region's display id, and gives them settings by key, such as "SingleLineDoneFlag".
 */
public interface PenSettings {
  void showUniqueIdError(UniqueIdRegion region);
  void capturePhoto(String key);
  void scanBarcode(String key);
  void playAudio(String key);
  void recordAudio(String key);
  void pickImage(String key);
  void openSketch(String key);
  void recordVideo(String key);
  void playVideo(String key);
  FormHost getFormHost();
  int getInt(String key, int fallback);
  boolean getBoolean(String key);
  int[] getIntArray(String key, int[] fallback);
}
