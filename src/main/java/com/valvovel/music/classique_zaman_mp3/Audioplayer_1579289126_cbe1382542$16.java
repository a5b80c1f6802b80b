/*
 * Listens to one download on behalf of an Audioplayer_1579289126_cbe1382542 instance for a given
 * audio item. When the download finishes, the result and the item are passed to that class's
 * static onTrackHeadFetched. HTTP and I/O error messages are stored on the instance.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579289126_cbe1382542$16
    implements Downloader.DownloadListener
{
    final Audioplayer_1579289126_cbe1382542 this$0;
    final AudioItem audioItem;

    Audioplayer_1579289126_cbe1382542$16(Audioplayer_1579289126_cbe1382542 audioplayer_1579289126_cbe1382542, AudioItem audioitem)
    {
        this.this$0 = audioplayer_1579289126_cbe1382542;
        this.audioItem = audioitem;
    }

    @Override
    public final void onDownloadFinished(DownloadResult loadresult)
    {
        Audioplayer_1579289126_cbe1382542.onTrackHeadFetched(this$0, audioItem, loadresult);
    }

    @Override
    public final void onDownloadStatus(String message, int code)
    {
        // Only these two codes are recorded, and a later error message overwrites an earlier one;
        // other statuses are ignored.
        if(code == Downloader.STATUS_HTTP_ERROR || code == Downloader.STATUS_IO_ERROR)
            this$0.downloadErrorMessage = message;
    }
}
