/*
 * Passes one audio item's download events to the player activity. A finished download goes, with
 * the captured item, to the activity's static onTrackHeadFetched, and status reports may store
 * their message in the activity's downloadErrorMessage.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579286518_ad1a1d01dc$16 implements Downloader.DownloadListener
{

    final Audioplayer_1579286518_ad1a1d01dc activity;
    final AudioItem item;

    Audioplayer_1579286518_ad1a1d01dc$16(
            Audioplayer_1579286518_ad1a1d01dc activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onDownloadFinished(DownloadResult result)
    {
        Audioplayer_1579286518_ad1a1d01dc.onTrackHeadFetched(activity, item, result);
    }

    @Override
    public final void onDownloadStatus(String message, int code)
    {
        // Only the codes -3 and -1 record the message as downloadErrorMessage. All other codes are
        // ignored.
        if (code == Downloader.STATUS_HTTP_ERROR || code == Downloader.STATUS_IO_ERROR)
            activity.downloadErrorMessage = message;
    }
}
