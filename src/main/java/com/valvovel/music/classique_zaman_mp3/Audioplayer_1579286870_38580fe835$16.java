/*
 * Download listener bound to one AudioItem: the finished result goes to the outer class's
 * onTrackHeadFetched together with that item, and the message of an HTTP or IO error status report
 * is kept in the outer's downloadErrorMessage.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579286870_38580fe835$16 implements Downloader.DownloadListener {
    final Audioplayer_1579286870_38580fe835 outer;
    final AudioItem item;

    Audioplayer_1579286870_38580fe835$16(Audioplayer_1579286870_38580fe835 audioplayer_1579286870_38580fe, AudioItem audioitem) {
        outer = audioplayer_1579286870_38580fe;
        item = audioitem;
    }

    @Override
    public final void onDownloadFinished(DownloadResult downloadresult) {
        // The stored item is passed along so the outer class knows which track the result belongs
        // to.
        Audioplayer_1579286870_38580fe835.onTrackHeadFetched(outer, item, downloadresult);
    }

    @Override
    public final void onDownloadStatus(String message, int code) {
        // Only these two codes carry a message worth keeping
        if(code == Downloader.STATUS_HTTP_ERROR || code == Downloader.STATUS_IO_ERROR)
            outer.downloadErrorMessage = message;
    }
}
