package com.valvovel.music.classique_zaman_mp3;

import android.content.Context;

/** The application Context for code that is given none (AudioCacheMap, NetworkUtils). */
public final class AppContext {

    private static Context context;

    private AppContext() {
    }

    public static void set(Context c) {
        context = c.getApplicationContext();
    }

    public static Context get() {
        return context;
    }
}
