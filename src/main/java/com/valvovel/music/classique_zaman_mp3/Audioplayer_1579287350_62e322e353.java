/*
 * Configures the shared audio player activity for one playlist by answering its parent's hooks. It
 * supplies a title string and a playlist manager class, from which it reads the action prefix and
 * reads or replaces the current playlist. It also supplies four string-array resources describing
 * the tracks, and factories for download and track-info callbacks. The class keeps no state; every
 * call delegates to static members or builds a new object.
 */
package com.valvovel.music.classique_zaman_mp3;

public class Audioplayer_1579287350_62e322e353 extends AudioplayerActivity {

    @Override
    protected int getTitleId() {
        return R.string.Audioplayer_1579287350_62e322e353_activity_title;
    }

    @Override
    protected Class<?> getPlaylistManagerClass() {
        return Audioplayer_1579287350_62e322e353_PlaylistManager.class;
    }

    @Override
    protected String getPlaylistPrefix() {
        return Audioplayer_1579287350_62e322e353_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1579287350_62e322e353_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1579287350_62e322e353_PlaylistManager.setCurrentPlaylist(playlist);
    }

    /**
     * The four ids are in a fixed order: files, titles, descriptions, track types.
     */
    @Override
    protected int[] getPlaylistArrayIds() {
        return new int[] {R.array.Audioplayer_1579287350_62e322e353_files, R.array.Audioplayer_1579287350_62e322e353_titles,
                R.array.Audioplayer_1579287350_62e322e353_descriptions, R.array.Audioplayer_1579287350_62e322e353_track_types};
    }

    /**
     * Each factory call returns a new object bound to this activity and, where given, the item.
     */
    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1579287350_62e322e353$16(this, item);
    }

    @Override
    protected TrackInfoListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1579287350_62e322e353$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1579287350_62e322e353$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1579287350_62e322e353$19(this);
    }
}
