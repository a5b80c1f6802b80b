package com.valvovel.music.classique_zaman_mp3;

public class Audioplayer_1579287154_1ba7d0c171 extends AudioplayerActivity {

    @Override
    protected int getTitleId() {
        return R.string.Audioplayer_1579287154_1ba7d0c171_activity_title;
    }

    @Override
    protected Class<?> getPlaylistManagerClass() {
        // The same manager class serves the prefix and the playlist methods below, so all of them
        // refer to one class.
        return Audioplayer_1579287154_1ba7d0c171_PlaylistManager.class;
    }

    @Override
    protected String getPlaylistPrefix() {
        return Audioplayer_1579287154_1ba7d0c171_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1579287154_1ba7d0c171_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1579287154_1ba7d0c171_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected int[] getPlaylistArrayIds() {
        return new int[] {R.array.Audioplayer_1579287154_1ba7d0c171_files, R.array.Audioplayer_1579287154_1ba7d0c171_titles,
                R.array.Audioplayer_1579287154_1ba7d0c171_descriptions, R.array.Audioplayer_1579287154_1ba7d0c171_track_types};
    }
}
