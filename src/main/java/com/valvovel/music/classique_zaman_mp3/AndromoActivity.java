package com.valvovel.music.classique_zaman_mp3;

import android.app.Activity;

/**
 * Base of the app's activities.
 */
public abstract class AndromoActivity extends Activity {

    public static class DashboardUtils {

        /**
         * A dashboard's parent can be reached when the activity names a parent to navigate up to.
         * Only the "material" style is used.
         */
        public boolean isReachable(Activity activity, String style) {
            return activity.getParentActivityIntent() != null;
        }
    }
}
