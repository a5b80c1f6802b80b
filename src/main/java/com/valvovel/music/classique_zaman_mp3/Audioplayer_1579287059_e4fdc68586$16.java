/*
 * Download listener tied to one activity and one AudioItem: a finished download is handed to
 * onTrackHeadFetched together with both. Status messages are stored on the activity only for the
 * HTTP and IO error codes, so any other code leaves the last error message in place.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579287059_e4fdc68586$16 implements Downloader.DownloadListener
{
    final Audioplayer_1579287059_e4fdc68586 activity;
    final AudioItem item;

    @Override
    public final void onDownloadFinished(DownloadResult result)
    {
        Audioplayer_1579287059_e4fdc68586.onTrackHeadFetched(activity, item, result);
    }

    @Override
    public final void onDownloadStatus(String message, int code)
    {
        // Keep the message for the status codes -3 and -1
        if (code == Downloader.STATUS_HTTP_ERROR || code == Downloader.STATUS_IO_ERROR)
        {
            activity.downloadErrorMessage = message;
        }
    }

    Audioplayer_1579287059_e4fdc68586$16(Audioplayer_1579287059_e4fdc68586 audioplayer_1579287059_e4fdc68586, AudioItem audioitem)
    {
        activity = audioplayer_1579287059_e4fdc68586;
        item = audioitem;
    }
}
