/*
 * Configures the shared audio player activity for one playlist by answering its parent's hooks. It
 * supplies a title, its own playlist manager for the action prefix and current playlist, and four
 * track string arrays. It also overrides all four callback factories with named classes for
 * downloads, track info, a missing track-info case and a track-info error. The class keeps no
 * state of its own.
 */
package com.valvovel.music.classique_zaman_mp3;

public class Audioplayer_1579288116_9ab9e8fdd1 extends AudioplayerActivity {

    @Override
    protected int getTitleId() {
        return R.string.Audioplayer_1579288116_9ab9e8fdd1_activity_title;
    }

    @Override
    protected Class<?> getPlaylistManagerClass() {
        return Audioplayer_1579288116_9ab9e8fdd1_PlaylistManager.class;
    }

    @Override
    protected String getPlaylistPrefix() {
        return Audioplayer_1579288116_9ab9e8fdd1_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1579288116_9ab9e8fdd1_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1579288116_9ab9e8fdd1_PlaylistManager.setCurrentPlaylist(playlist);
    }

    /**
     * The order is fixed: files, titles, descriptions, track types.
     */
    @Override
    protected int[] getPlaylistArrayIds() {
        return new int[] {R.array.Audioplayer_1579288116_9ab9e8fdd1_files, R.array.Audioplayer_1579288116_9ab9e8fdd1_titles,
                R.array.Audioplayer_1579288116_9ab9e8fdd1_descriptions, R.array.Audioplayer_1579288116_9ab9e8fdd1_track_types};
    }

    /**
     * Each factory call returns a new object bound to this activity and, where given, the item.
     */
    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new TrackInfoDownloadListener(this, item);
    }

    @Override
    protected TrackInfoListener createTrackInfoListener(AudioItem item) {
        return new TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new ShowTrackInfoRunnable(this, item);
    }

    /**
     * This factory takes no item, so its runnable is bound to the activity alone.
     */
    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new ShowTrackInfoErrorRunnable(this);
    }
}
