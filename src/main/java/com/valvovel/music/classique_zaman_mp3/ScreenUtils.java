/*
 * Reads screen facts from a Context's resources: the screen's size class and its width in pixels.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.content.Context;
import android.content.res.Configuration;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static boolean isLargeScreen(Context context) {
        // The size classes rise from small through normal and large to xlarge, so the check is
        // true for large and xlarge screens.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The screen's width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
