/*
 * Connects AudioplayerActivity to its own playlist service for this player. The service handles
 * load, expand, save and cancel requests and keeps the current playlist in a static field, which
 * this class reads and writes. The four array ids name the resources that an expand request turns
 * into tracks. Listener and runnable factories make new objects for each call.
 */
package com.valvovel.music.classique_zaman_mp3;

public class Audioplayer_1579287059_e4fdc68586 extends AudioplayerActivity {

    @Override
    protected int getTitleId() {
        return R.string.Audioplayer_1579287059_e4fdc68586_activity_title;
    }

    @Override
    protected Class<?> getPlaylistManagerClass() {
        return Audioplayer_1579287059_e4fdc68586_PlaylistManager.class;
    }

    @Override
    protected String getPlaylistPrefix() {
        // The manager builds all of its action and broadcast names from this fixed string, so
        // intents and receivers built from it match those names.
        return Audioplayer_1579287059_e4fdc68586_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        // Returns null until a LOAD or EXPAND succeeds or setCurrentPlaylist runs. Both requests
        // replace the playlist before they broadcast their result.
        return Audioplayer_1579287059_e4fdc68586_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        // Writes the same static field that a later SAVE request saves and an EXPAND request
        // expands.
        Audioplayer_1579287059_e4fdc68586_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected int[] getPlaylistArrayIds() {
        // An expand request reads each of these with getStringArray and passes them in this order
        // to the expander. An id left at 0 makes that lookup throw.
        return new int[] {R.array.Audioplayer_1579287059_e4fdc68586_files, R.array.Audioplayer_1579287059_e4fdc68586_titles,
                R.array.Audioplayer_1579287059_e4fdc68586_descriptions, R.array.Audioplayer_1579287059_e4fdc68586_track_types};
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1579287059_e4fdc68586$16(this, item);
    }

    @Override
    protected TrackInfoListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1579287059_e4fdc68586$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1579287059_e4fdc68586$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1579287059_e4fdc68586$19(this);
    }
}
