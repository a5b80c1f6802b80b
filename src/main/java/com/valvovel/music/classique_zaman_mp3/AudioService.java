package com.valvovel.music.classique_zaman_mp3;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The playback service. The playlist managers tell it of each playlist they load or expand; it
 * keeps the playlist it plays in step with the newest version of it. A bound player hands it the tracks of that playlist to play with a MediaPlayer:
 * each cached track from its file, the others from their url.
 */
public class AudioService extends Service {
    /** Sent when the playing track or the play/pause state changes. */
    static final String BROADCAST_STATE_CHANGED = "com.valvovel.music.classique_zaman_mp3.AudioService.broadcast.STATE_CHANGED";

    /** The playlist this service plays; null while nothing is queued. */
    static volatile Playlist playlist;

    public static void onPlaylistLoaded(final Playlist loaded) {
        if (keepInStep(loaded) && running != null) {
            final AudioService service = running;
            new Handler(Looper.getMainLooper()).post(() -> service.requeue(loaded));
        }
    }

    /** An expanded version of the playlist replaces the queue as a loaded one does. */
    public static void onPlaylistExpanded(final Playlist expanded) {
        onPlaylistLoaded(expanded);
    }

    /** The created instance, whose queue a newly loaded or expanded version of its playlist replaces. */
    private static volatile AudioService running;

    /** Takes p when nothing is queued or when p is a version of the queued playlist. */
    private static synchronized boolean keepInStep(final Playlist p) {
        final Playlist queued = playlist;
        if (p != null && (queued == null || Objects.equals(queued.id, p.id))) {
            playlist = p;
            return true;
        }
        return false;
    }

    private final List<AudioItem> queue = new ArrayList<>();
    private int current = -1;
    private MediaPlayer mediaPlayer;
    private boolean prepared;

    /** Plays the track at index of the list of the playlist's tracks, which becomes the queue. */
    public void play(final Playlist source, final List<AudioItem> items, final int index) {
        playlist = source;
        queue.clear();
        queue.addAll(items);
        playAt(index);
    }

    public void next() {
        if (!queue.isEmpty()) {
            playAt((current + 1) % queue.size());
        }
    }

    public void previous() {
        if (!queue.isEmpty()) {
            playAt((current + queue.size() - 1) % queue.size());
        }
    }

    /** Pauses the playing track, or plays the paused one. */
    public void playPause() {
        if (mediaPlayer != null && prepared) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
            stateChanged();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /** The track that plays or is paused, or null. */
    public AudioItem getCurrentItem() {
        return current >= 0 && current < queue.size() ? queue.get(current) : null;
    }

    /** The tracks of the new version, each kept as queued where it was; the playing one plays on. */
    void requeue(final Playlist version) {
        if (queue.isEmpty()) {
            return;
        }
        final AudioItem playing = getCurrentItem();
        final List<AudioItem> items = new ArrayList<>();
        for (final Playlist.Track track : version.tracks) {
            AudioItem item = new AudioItem(this, track);
            for (final AudioItem queued : queue) {
                if (queued.url.equals(item.url)) {
                    item = queued;
                }
            }
            items.add(item);
        }
        queue.clear();
        queue.addAll(items);
        current = queue.indexOf(playing);
        stateChanged();
    }

    private void playAt(final int index) {
        release();
        current = index;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            mp.start();
            stateChanged();
        });
        mediaPlayer.setOnCompletionListener(mp -> next());
        try {
            mediaPlayer.setDataSource(queue.get(index).location);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            release();
        }
        stateChanged();
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    private void stateChanged() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST_STATE_CHANGED).addCategory(Intent.CATEGORY_DEFAULT));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return new LocalBinder<AudioService>(this);
    }

    @Override
    public void onDestroy() {
        running = null;
        release();
        super.onDestroy();
    }
}
