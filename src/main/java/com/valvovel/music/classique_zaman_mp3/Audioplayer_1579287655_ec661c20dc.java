/*
 * Configures the shared audio player activity with its own title and track arrays, but routes
 * playlist work to Audioplayer_Core_PlaylistManager rather than a manager named after this screen.
 * Download and track-info callbacks are built by factories that each return a new object bound to
 * this activity.
 */
package com.valvovel.music.classique_zaman_mp3;

public class Audioplayer_1579287655_ec661c20dc extends AudioplayerActivity {

    @Override
    protected int getTitleId() {
        return R.string.Audioplayer_1579287655_ec661c20dc_activity_title;
    }

    /**
     * The class, the action prefix and the current-playlist getter and setter below must all name
     * the same manager, or actions and playlist state would not match.
     */
    @Override
    protected Class<?> getPlaylistManagerClass() {
        return Audioplayer_Core_PlaylistManager.class;
    }

    @Override
    protected String getPlaylistPrefix() {
        return Audioplayer_Core_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_Core_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_Core_PlaylistManager.setCurrentPlaylist(playlist);
    }

    /**
     * The order is fixed: files, titles, descriptions, track types.
     */
    @Override
    protected int[] getPlaylistArrayIds() {
        return new int[] {R.array.Audioplayer_1579287655_ec661c20dc_files, R.array.Audioplayer_1579287655_ec661c20dc_titles,
                R.array.Audioplayer_1579287655_ec661c20dc_descriptions, R.array.Audioplayer_1579287655_ec661c20dc_track_types};
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new AudioItemDownloadListener(this, item);
    }

    @Override
    protected TrackInfoListener createTrackInfoListener(AudioItem item) {
        return new AudioItemTrackInfoListener(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new AudioItemNoTrackInfoTask(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new AudioItemToastTask(this);
    }
}
