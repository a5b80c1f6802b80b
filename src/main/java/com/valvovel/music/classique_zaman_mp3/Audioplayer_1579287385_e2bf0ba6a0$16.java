/*
 * Forwards download events for one audio item to the activity it was built with: a finished
 * download goes to onTrackHeadFetched together with that item.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579287385_e2bf0ba6a0$16 implements Downloader.DownloadListener
{
    final Audioplayer_1579287385_e2bf0ba6a0 this$0;
    final AudioItem audioItem;
    
    Audioplayer_1579287385_e2bf0ba6a0$16(final Audioplayer_1579287385_e2bf0ba6a0 activity, AudioItem item) {
        this.this$0 = activity;
        this.audioItem = item;
    }
    
    @Override
    public final void onDownloadFinished(final DownloadResult result) {
        Audioplayer_1579287385_e2bf0ba6a0.onTrackHeadFetched(this.this$0, this.audioItem, result);
    }
    
    @Override
    public final void onDownloadStatus(final String message, final int code) {
        // Only HTTP and IO error statuses are kept; any other code is ignored, and a later error
        // message replaces an earlier one.
        if (code == Downloader.STATUS_HTTP_ERROR || code == Downloader.STATUS_IO_ERROR) {
            this.this$0.downloadErrorMessage = message;
        }
    }
}
