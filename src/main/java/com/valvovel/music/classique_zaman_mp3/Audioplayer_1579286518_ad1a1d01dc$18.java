/*
 * Shows the track-info dialog for one audio item with only the item's own title and description.
 * It removes the loading dialog first and leaves all URL and comment fields empty.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579286518_ad1a1d01dc$18 implements Runnable
{

    final Audioplayer_1579286518_ad1a1d01dc activity;
    final AudioItem item;

    Audioplayer_1579286518_ad1a1d01dc$18(
            Audioplayer_1579286518_ad1a1d01dc activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        Audioplayer_1579286518_ad1a1d01dc.clearTrackInfo(activity);
        // Here the now-playing line is refreshed before the fields are filled, unlike the track-info
        // path, which refreshes it afterwards.
        Audioplayer_1579286518_ad1a1d01dc.showNowPlaying(activity);
        activity.infoTitle = item.title;
        activity.infoArtistUrl = "";
        activity.infoAlbumUrl = "";
        activity.infoTrackUrl = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        Audioplayer_1579286518_ad1a1d01dc.updateTrackInfoDialog(activity);
        // trackInfoReady is set after updateTrackInfoDialog and just before the dialog is shown.
        activity.trackInfoReady = true;
        activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
