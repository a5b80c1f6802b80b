/*
 * Configures the shared audio player activity with a title, its own playlist manager and four
 * track string arrays. It overrides no callback factories, so those come from the parent class.
 * Every playlist call delegates to static members of the manager, so this class keeps no state of
 * its own.
 */
package com.valvovel.music.classique_zaman_mp3;

public class Audioplayer_1579287907_4b312fc3c6 extends AudioplayerActivity {

    @Override
    protected int getTitleId() {
        return R.string.Audioplayer_1579287907_4b312fc3c6_activity_title;
    }

    @Override
    protected Class<?> getPlaylistManagerClass() {
        return Audioplayer_1579287907_4b312fc3c6_PlaylistManager.class;
    }

    @Override
    protected String getPlaylistPrefix() {
        return Audioplayer_1579287907_4b312fc3c6_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1579287907_4b312fc3c6_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1579287907_4b312fc3c6_PlaylistManager.setCurrentPlaylist(playlist);
    }

    /**
     * The four ids are in a fixed order: files, titles, descriptions, track types.
     */
    @Override
    protected int[] getPlaylistArrayIds() {
        return new int[] {R.array.Audioplayer_1579287907_4b312fc3c6_files, R.array.Audioplayer_1579287907_4b312fc3c6_titles,
                R.array.Audioplayer_1579287907_4b312fc3c6_descriptions, R.array.Audioplayer_1579287907_4b312fc3c6_track_types};
    }
}
