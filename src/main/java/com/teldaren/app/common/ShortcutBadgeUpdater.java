package com.teldaren.app.common;

import android.content.Context;

import java.util.UUID;

import me.leolin.shortcutbadger.ShortcutBadger;

public final class ShortcutBadgeUpdater {

  /**
   * The badge count is the number of entries searchPreFills returns for these arguments.
   */
  public static void updateBadge(Context context) {
    ShortcutBadger.applyCount(context, DataAccess.getInstance(context).searchPreFills((String) null,
        (UUID) null, "FriendlyName").size());
  }
}
