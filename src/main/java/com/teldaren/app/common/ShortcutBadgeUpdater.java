/*
 * Sets the launcher badge to the size of the list searchPreFills returns for two null arguments
 * and "FriendlyName".
 */
package com.teldaren.app.common;

import android.content.Context;


import me.leolin.shortcutbadger.ShortcutBadger;

public final class ShortcutBadgeUpdater {

  public static void updateBadge(Context context) {
    ShortcutBadger.applyCount(context, DataAccess.getInstance(context).searchPreFills(null,
        null, "FriendlyName").size());
  }
}
