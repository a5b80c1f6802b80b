/*
 * Configures the shared audio player activity with a title, its own playlist manager and four
 * track string arrays. It overrides no callback factories, so those come from the parent class.
 * Playlist reads and writes go to the manager's static field, which outlives any activity or
 * service instance and is what expand and save requests work on.
 */
package com.valvovel.music.classique_zaman_mp3;

public class Audioplayer_1579287864_1e1960739e extends AudioplayerActivity {

    @Override
    protected int getTitleId() {
        return R.string.Audioplayer_1579287864_1e1960739e_activity_title;
    }

    @Override
    protected Class<?> getPlaylistManagerClass() {
        return Audioplayer_1579287864_1e1960739e_PlaylistManager.class;
    }

    @Override
    protected String getPlaylistPrefix() {
        return Audioplayer_1579287864_1e1960739e_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1579287864_1e1960739e_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1579287864_1e1960739e_PlaylistManager.setCurrentPlaylist(playlist);
    }

    /**
     * Listed in the order the manager's expand step passes arrays to its expander: files, titles,
     * descriptions, track types.
     */
    @Override
    protected int[] getPlaylistArrayIds() {
        return new int[] {R.array.Audioplayer_1579287864_1e1960739e_files, R.array.Audioplayer_1579287864_1e1960739e_titles,
                R.array.Audioplayer_1579287864_1e1960739e_descriptions, R.array.Audioplayer_1579287864_1e1960739e_track_types};
    }
}
