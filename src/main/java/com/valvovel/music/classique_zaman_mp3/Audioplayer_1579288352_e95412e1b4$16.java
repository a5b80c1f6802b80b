/*
 * Download listener created for one AudioItem: it passes the finished track-head download, with
 * that item, to the outer object's onTrackHeadFetched, and keeps the message of HTTP or IO error
 * statuses.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579288352_e95412e1b4$16 implements Downloader.DownloadListener {
    final Audioplayer_1579288352_e95412e1b4 outer;
    final AudioItem item;

    Audioplayer_1579288352_e95412e1b4$16(final Audioplayer_1579288352_e95412e1b4 outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onDownloadFinished(final DownloadResult loadResult) {
        Audioplayer_1579288352_e95412e1b4.onTrackHeadFetched(outer, item, loadResult);
    }

    @Override
    public final void onDownloadStatus(final String message, final int code) {

        // Only codes -3 and -1 record the message in downloadErrorMessage. All other codes are
        // ignored.
        if (code == Downloader.STATUS_HTTP_ERROR || code == Downloader.STATUS_IO_ERROR) {
            // Each matching status overwrites any message stored before it.
            outer.downloadErrorMessage = message;
        }

    }
}
