package com.valvovel.music.classique_zaman_mp3;

//Receives the download results for an audio item.
final class AudioplayerActivity$16 implements Downloader.DownloadListener {
    final AudioplayerActivity player;
    final AudioItem audioItem;
    
    AudioplayerActivity$16(final AudioplayerActivity player, final AudioItem audioItem) {
        this.player = player;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void onDownloadFinished(final DownloadResult item) {
        AudioplayerActivity.onTrackHeadFetched(player, audioItem, item);
    }
    
    @Override
    public final void onDownloadStatus(final String message, final int result) {
        // keep the message for these two result codes
        if (result == -3 || result == -1) {
            // Only results -3 and -1 store the message; any other code leaves the previous
            // downloadErrorMessage in place.
            player.downloadErrorMessage = message;
        }
    }
}
