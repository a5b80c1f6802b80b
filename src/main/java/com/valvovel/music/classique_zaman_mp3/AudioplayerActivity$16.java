package com.valvovel.music.classique_zaman_mp3;

//Receives the download results for an audio item.
final class AudioplayerActivity$16 implements DownloadHelper.DownloadListener {
    final AudioplayerActivity player;
    final AudioItem audioItem;
    
    AudioplayerActivity$16(final AudioplayerActivity player, final AudioItem audioItem) {
        this.player = player;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void onDownloadComplete(final DownloadResult item) {
        AudioplayerActivity.access$3300(player, audioItem, item);
    }
    
    @Override
    public final void onDownloadStatus(final String temporaryFileName, final int result) {
        // keep the temporary file name for these two result codes
        if (result == -3 || result == -1) {
            // Only results -3 and -1 store the name; any other code leaves the previous
            // temporaryFileName in place.
            player.temporaryFileName = temporaryFileName;
        }
    }
}
