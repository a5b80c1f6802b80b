/*
 * Supplies Audioplayer_Main with what one player screen needs: a title string, a playlist manager
 * class with its action prefix, reads and writes of that manager's current playlist, and four
 * array resources. Each method only returns a fixed resource or forwards to a static method of the
 * manager, so no state is kept in this class.
 */
package com.valvovel.music.classique_zaman_mp3;

public class Audioplayer_1579285879_a9267b64b8 extends Audioplayer_Main {

    @Override
    protected int getTitleId() {
        return R.string.Audioplayer_1579285879_a9267b64b8_activity_title;
    }

    @Override
    protected Class<?> getPlaylistManagerClass() {
        return Audioplayer_1579285879_a9267b64b8_PlaylistManager.class;
    }

    @Override
    protected String getPlaylistPrefix() {
        return Audioplayer_1579285879_a9267b64b8_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1579285879_a9267b64b8_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1579285879_a9267b64b8_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected int[] getPlaylistArrayIds() {
        // The four arrays come in the order files, titles, descriptions, track types, and each is
        // named for this player.
        return new int[] {R.array.Audioplayer_1579285879_a9267b64b8_files, R.array.Audioplayer_1579285879_a9267b64b8_titles,
                R.array.Audioplayer_1579285879_a9267b64b8_descriptions, R.array.Audioplayer_1579285879_a9267b64b8_track_types};
    }
}
