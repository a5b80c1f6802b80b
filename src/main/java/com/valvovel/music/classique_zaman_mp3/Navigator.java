package com.valvovel.music.classique_zaman_mp3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Opens a dashboard entry by its class name. */
public final class Navigator {

    private Navigator() {
    }

    /**
     * An Activity is started; any other class is created and its runIntent(Context) is called.
     */
    public static void open(Context context, String className) {
        try {
            Class<?> type = Class.forName(className);
            if (Activity.class.isAssignableFrom(type)) {
                context.startActivity(new Intent(context, type));
            } else {
                type.getMethod("runIntent", Context.class).invoke(type.newInstance(), context);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot open " + className, e);
        }
    }
}
