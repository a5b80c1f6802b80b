/*
 * Binds AudioplayerActivity to one playlist set through its title string, playlist manager class
 * and action prefix, current playlist and four string-array resources. It overrides none of the
 * listener factories, so download and track-info callbacks come from AudioplayerActivity.
 */
package com.valvovel.music.classique_zaman_mp3;

public class Audioplayer_1579289047_e7524b6f77 extends AudioplayerActivity {

    @Override
    protected int getTitleId() {
        return R.string.Audioplayer_1579289047_e7524b6f77_activity_title;
    }

    @Override
    protected Class<?> getPlaylistManagerClass() {
        return Audioplayer_1579289047_e7524b6f77_PlaylistManager.class;
    }

    @Override
    protected String getPlaylistPrefix() {
        return Audioplayer_1579289047_e7524b6f77_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1579289047_e7524b6f77_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1579289047_e7524b6f77_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected int[] getPlaylistArrayIds() {
        // Kept in the order files, titles, descriptions, track types.
        return new int[] {R.array.Audioplayer_1579289047_e7524b6f77_files, R.array.Audioplayer_1579289047_e7524b6f77_titles,
                R.array.Audioplayer_1579289047_e7524b6f77_descriptions, R.array.Audioplayer_1579289047_e7524b6f77_track_types};
    }
}
