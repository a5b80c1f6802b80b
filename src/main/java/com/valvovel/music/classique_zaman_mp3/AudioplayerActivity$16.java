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
    public final void onDownloadFinished(final DownloadResult result) {
        AudioplayerActivity.onTrackHeadFetched(player, audioItem, result);
    }
    
    @Override
    public final void onDownloadStatus(final String message, final int code) {
        // keep the message for these two status codes
        if (code == Downloader.STATUS_HTTP_ERROR || code == Downloader.STATUS_IO_ERROR) {
            // Only codes -3 and -1 store the message; any other code leaves the previous
            // downloadErrorMessage in place.
            player.downloadErrorMessage = message;
        }
    }
}
