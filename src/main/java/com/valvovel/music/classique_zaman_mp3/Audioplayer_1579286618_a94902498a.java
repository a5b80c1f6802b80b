/*
 * Gives AudioplayerActivity this player's title and four array resources, but uses the generic
 * AudioplayerPlaylistManager for playlist handling. The listener and runnable factories build a
 * new object for each request.
 */
package com.valvovel.music.classique_zaman_mp3;

public class Audioplayer_1579286618_a94902498a extends AudioplayerActivity {

    @Override
    protected int getTitleId() {
        return R.string.Audioplayer_1579286618_a94902498a_activity_title;
    }

    @Override
    protected Class<?> getPlaylistManagerClass() {
        // Unlike the other players, this one names AudioplayerPlaylistManager, so the prefix and
        // the current playlist below belong to that class and are shared with whatever else uses
        // it.
        return AudioplayerPlaylistManager.class;
    }

    @Override
    protected String getPlaylistPrefix() {
        return AudioplayerPlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return AudioplayerPlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        AudioplayerPlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected int[] getPlaylistArrayIds() {
        // Only these arrays are specific to this player, in the order files, titles, descriptions,
        // track types.
        return new int[] {R.array.Audioplayer_1579286618_a94902498a_files, R.array.Audioplayer_1579286618_a94902498a_titles,
                R.array.Audioplayer_1579286618_a94902498a_descriptions, R.array.Audioplayer_1579286618_a94902498a_track_types};
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        // A new object is made on each call, tied to this activity and the given item.
        return new Audioplayer_1579286618_a94902498a$16(this, item);
    }

    @Override
    protected TrackInfoListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1579286618_a94902498a$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1579286618_a94902498a$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1579286618_a94902498a$19(this);
    }
}
