/*
 * Reports whether the device currently has a connected network.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** True when the active network is connected. */
    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.get()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline, and so does a network
        // that is still connecting.
        return info != null && info.isConnected();
    }
}
