/*
 * Fixes only the four callback factories; each call builds a new object bound to this activity
 * and, for three of them, the given item. Being abstract, it is used only through a subclass.
 */
package com.valvovel.music.classique_zaman_mp3;

/** A player that hands on the Audioplayer_Main callbacks. */
public abstract class Audioplayer_Main extends AudioplayerActivity {

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_Main$16(this, item);
    }

    @Override
    protected TrackInfoListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_Main$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_Main$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_Main$19(this);
    }
}
