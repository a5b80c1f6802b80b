/*
 * Download listener bound to one player and one item: a finished download is passed with both to
 * onTrackHeadFetched, and only an HTTP or IO error status stores its message in the owner's
 * downloadErrorMessage.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579287503_1db34fb64e$16 implements Downloader.DownloadListener {
    final Audioplayer_1579287503_1db34fb64e owner;
    final AudioItem item;

    Audioplayer_1579287503_1db34fb64e$16(Audioplayer_1579287503_1db34fb64e audioplayer_1579287503_1db34fb64e, AudioItem audioitem) {
        owner = audioplayer_1579287503_1db34fb64e;
        item = audioitem;
    }

    @Override
    public final void onDownloadFinished(DownloadResult downloadresult) {
        Audioplayer_1579287503_1db34fb64e.onTrackHeadFetched(owner, item, downloadresult);
    }

    @Override
    public final void onDownloadStatus(String message, int code) {
        if (code == Downloader.STATUS_HTTP_ERROR || code == Downloader.STATUS_IO_ERROR) {
            owner.downloadErrorMessage = message;
        }
    }
}
