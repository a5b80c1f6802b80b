package com.valvovel.music.classique_zaman_mp3;

import android.content.Context;

/** What a dashboard tells its adapter: the entries it lists and how a tile is bound. */
public interface DashboardCallbacks {

    String[] getClassNamesArray(Context context);

    ItemBindingProvider getItemBindingUtils();

    String[] getParentClassNamesArray();
}
