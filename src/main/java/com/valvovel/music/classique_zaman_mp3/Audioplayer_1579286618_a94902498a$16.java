/*
 * Download listener bound to one activity and one track: a finished download goes to the
 * activity's onTrackHeadFetched with that item, and the messages of HTTP and IO error statuses are
 * stored in the activity's downloadErrorMessage.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579286618_a94902498a$16 implements Downloader.DownloadListener {
    final Audioplayer_1579286618_a94902498a outer;
    final AudioItem item;

    Audioplayer_1579286618_a94902498a$16(Audioplayer_1579286618_a94902498a activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onDownloadFinished(DownloadResult result) {
        Audioplayer_1579286618_a94902498a.onTrackHeadFetched(this.outer, this.item, result);
    }

    @Override
    public final void onDownloadStatus(String message, int code) {
        // Other codes are ignored, and each error overwrites the last, so only the latest HTTP or
        // IO message is kept.
        if (code == Downloader.STATUS_HTTP_ERROR || code == Downloader.STATUS_IO_ERROR) {
            this.outer.downloadErrorMessage = message;
        }
    }
}
