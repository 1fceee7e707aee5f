package org.dalsabex.player.util;

import android.content.res.Resources;

/**
 * Screen size in pixels for the current orientation.
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        // Resources.getSystem needs no Context, so these work from static code anywhere.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
