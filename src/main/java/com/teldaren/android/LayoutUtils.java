/*
 * Reports whether the device's screen should be treated as a tablet layout.
 */
package com.teldaren.android;

import android.content.Context;
import android.content.res.Configuration;

public final class LayoutUtils {
    /**
     * Any configuration of size LARGE or larger counts, so extra-large screens are treated as
     * tablets too.
     */
    public static boolean isTablet(Context context) {
        // Is the screen size at least LARGE?
        return context.getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE);
    }
}
