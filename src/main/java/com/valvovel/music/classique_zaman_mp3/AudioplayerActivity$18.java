package com.valvovel.music.classique_zaman_mp3;

// Shows the track info dialog with the audio item's own data only.

final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity player;
    final AudioItem audioItem;
    
    AudioplayerActivity$18(final AudioplayerActivity player, final AudioItem audioItem) {
        this.player = player;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void run() {
        player.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        AudioplayerActivity.clearTrackInfo(player);
        AudioplayerActivity.showNowPlaying(player);
        // Only the title and description come from the item; artist, album, year and comment are
        // always blank here.
        player.infoTitle = audioItem.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoYear = "";
        player.infoComment = "";
        player.infoDescription = audioItem.description;
        AudioplayerActivity.updateTrackInfoDialog(player);
        player.trackInfoReady = true;
        player.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
