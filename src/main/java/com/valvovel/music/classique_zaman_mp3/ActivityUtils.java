package com.valvovel.music.classique_zaman_mp3;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.TypedValue;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    /** The theme that the activity of that name runs with; the context's own for any other class. */
    public static Resources.Theme getActivityTheme(Context context, String className) {
        Resources.Theme theme = context.getResources().newTheme();
        try {
            int themeId = context.getPackageManager().getActivityInfo(new ComponentName(context, className), 0).getThemeResource();
            theme.applyStyle(themeId, true);
        } catch (PackageManager.NameNotFoundException e) {
            theme.setTo(context.getTheme());
        }
        return theme;
    }

    /** The resource id that the attribute names in the theme, or 0. */
    public static int getStyleAttribute(Resources.Theme theme, int attrId) {
        TypedValue value = new TypedValue();
        return theme.resolveAttribute(attrId, value, true) ? value.resourceId : 0;
    }
}
