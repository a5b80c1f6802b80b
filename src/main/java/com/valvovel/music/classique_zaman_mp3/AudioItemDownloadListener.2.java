package com.valvovel.music.classique_zaman_mp3;

/**
 * Passes download results back to the player together with the item they belong to.
 */
final class AudioItemDownloadListener implements Downloader.DownloadListener {

    final Audioplayer_1579288116_9ab9e8fdd1 audioplayer;
    final AudioItem item;

    AudioItemDownloadListener(Audioplayer_1579288116_9ab9e8fdd1 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onDownloadFinished(DownloadResult result) {
        audioplayer.handleDownloadResult(item, result);
    }

    @Override
    public final void onDownloadStatus(String filename, int result) {
        // Only these two codes record the filename as failed. Other codes are ignored.
        if (result == -3 || result == -1) {
            audioplayer.failedFilename = filename;
        }
    }
}
