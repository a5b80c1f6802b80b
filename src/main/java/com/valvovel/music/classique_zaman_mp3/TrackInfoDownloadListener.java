/*
 * Passes a finished download for one AudioItem to onTrackHeadFetched and keeps the message of an
 * HTTP or I/O failure in downloadErrorMessage.
 */
package com.valvovel.music.classique_zaman_mp3;

final class TrackInfoDownloadListener implements Downloader.DownloadListener {

    final Audioplayer_1579288116_9ab9e8fdd1 audioplayer;
    final AudioItem item;

    TrackInfoDownloadListener(Audioplayer_1579288116_9ab9e8fdd1 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onDownloadFinished(DownloadResult result) {
        Audioplayer_1579288116_9ab9e8fdd1.onTrackHeadFetched(audioplayer, item, result);
    }

    @Override
    public final void onDownloadStatus(String message, int code) {
        // Only these two codes record the message as downloadErrorMessage. Other codes are ignored.
        if (code == Downloader.STATUS_HTTP_ERROR || code == Downloader.STATUS_IO_ERROR) {
            // Each later status of either kind overwrites the stored message, so it holds the most
            // recent one.
            audioplayer.downloadErrorMessage = message;
        }
    }
}
