package com.valvovel.music.classique_zaman_mp3;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Objects;

/**
 * The playback service. The playlist managers tell it of each playlist they load, and of the
 * source playlist of each expansion; it keeps the playlist it plays in step with the newest
 * version of it.
 */
public class AudioService extends Service {
    /** The playlist this service plays; null while nothing is queued. */
    static volatile Playlist playlist;

    public static void onPlaylistLoaded(final Playlist loaded) {
        keepInStep(loaded);
    }

    public static void onPlaylistExpanded(final Playlist source) {
        keepInStep(source);
    }

    /** Takes p when nothing is queued or when p is a version of the queued playlist. */
    private static synchronized void keepInStep(final Playlist p) {
        final Playlist queued = playlist;
        if (p != null && (queued == null || Objects.equals(queued.id, p.id))) {
            playlist = p;
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
