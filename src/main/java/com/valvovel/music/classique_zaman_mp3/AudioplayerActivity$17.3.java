package com.valvovel.music.classique_zaman_mp3;

/**
 * Fills the activity's track-info fields for this item, closes dialog 3 and opens dialog 2.
 */
final class AudioplayerActivity$17 implements TrackInfoListener {
    final AudioplayerActivity player;
    final AudioItem item;

    AudioplayerActivity$17(AudioplayerActivity player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.player.removeDialog(3);
        AudioplayerActivity.access$5300(this.player);
        this.player.infoTitle = this.item.title;
        // A null trackInfo leaves artist, album and year blank. Title and URL always come from the
        // item.
        if (trackInfo != null) {
            this.player.infoArtist = trackInfo.artist;
            this.player.infoAlbum = trackInfo.album;
            this.player.infoYear = trackInfo.year;
        } else {
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
            this.player.infoYear = "";
        }
        this.player.infoComment = "";
        this.player.infoUrl = this.item.url;
        AudioplayerActivity.access$5100(this.player);
        this.player.trackInfoChanged = true;
        AudioplayerActivity.access$5500(this.player);
        this.player.showDialog(2);
    }
}
