/*
 * Passes download events for one audio item back to the main activity. A finished download goes to
 * Audioplayer_Main.onTrackHeadFetched together with the item, and an HTTP or I/O error message is
 * kept in the activity's downloadErrorMessage.
 */
package com.valvovel.music.classique_zaman_mp3;

import com.valvovel.music.classique_zaman_mp3.Downloader.DownloadListener;

final class Audioplayer_Main$16 implements DownloadListener {
    final Audioplayer_Main activity;
    final AudioItem item;

    Audioplayer_Main$16(Audioplayer_Main activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onDownloadFinished(DownloadResult loadResult) {
        Audioplayer_Main.onTrackHeadFetched(this.activity, this.item, loadResult);
    }

    @Override
    public final void onDownloadStatus(String message, int code) {
        // Only codes -3 and -1 record the message in downloadErrorMessage. Every other failure code is
        // ignored.
        if (code != Downloader.STATUS_HTTP_ERROR) {
            if (code == Downloader.STATUS_IO_ERROR) {
                // Any other code leaves an earlier message in place.
                this.activity.downloadErrorMessage = message;
            }
        } else {
            this.activity.downloadErrorMessage = message;
        }
    }
}
