package com.valvovel.music.classique_zaman_mp3;

//Shows the track info dialog, filled with the received track info if there is any.

final class AudioplayerActivity$17 implements TrackInfoListener {
    final AudioplayerActivity player;
    final AudioItem audioItem;
    
    AudioplayerActivity$17(final AudioplayerActivity player, final AudioItem audioItem) {
        this.player = player;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        player.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        AudioplayerActivity.clearTrackInfo(player);
        // Every info field is overwritten, including infoComment, so nothing from a previously shown
        // item carries over.
        player.infoTitle = audioItem.title;
        // Null track info still opens the dialog, with artist, album and year blank.
        if (trackInfo != null) {
            player.infoArtist = trackInfo.artist;
            player.infoAlbum = trackInfo.album;
            player.infoYear = trackInfo.year;
        }
        else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoYear = "";
        }
        player.infoComment = "";
        player.infoDescription = audioItem.description;
        AudioplayerActivity.updateTrackInfoDialog(player);
        player.trackInfoReady = true;
        AudioplayerActivity.showNowPlaying(player);
        player.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
