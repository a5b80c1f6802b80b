/*
 * Receives the fetched track info for one audio item and shows it. The loading dialog is removed,
 * the activity's info fields are cleared and refilled from the item and the result, the dialog
 * content is updated, the now-playing display is refreshed and the track-info dialog is opened.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579286518_ad1a1d01dc$17 implements TrackInfoListener
{

    final Audioplayer_1579286518_ad1a1d01dc activity;
    final AudioItem item;

    Audioplayer_1579286518_ad1a1d01dc$17(
            Audioplayer_1579286518_ad1a1d01dc activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        Audioplayer_1579286518_ad1a1d01dc.clearTrackInfo(activity);
        activity.infoTitle = item.title;
        if (trackInfo != null)
        {
            activity.infoArtistUrl = trackInfo.artistUrl;
            activity.infoAlbumUrl = trackInfo.albumUrl;
            activity.infoTrackUrl = trackInfo.trackUrl;
        } else
        {
            // A null result still opens the dialog, with the item's title and description and
            // empty URL fields.
            activity.infoArtistUrl = "";
            activity.infoAlbumUrl = "";
            activity.infoTrackUrl = "";
        }
        activity.infoComment = "";
        activity.infoDescription = item.description;
        Audioplayer_1579286518_ad1a1d01dc.updateTrackInfoDialog(activity);
        // The info is filled and updateTrackInfoDialog is called before trackInfoReady is set and dialog
        // 2 is shown.
        activity.trackInfoReady = true;
        Audioplayer_1579286518_ad1a1d01dc.showNowPlaying(activity);
        activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
