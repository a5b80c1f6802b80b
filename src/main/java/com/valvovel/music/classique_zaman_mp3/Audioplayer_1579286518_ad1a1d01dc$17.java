package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579286518_ad1a1d01dc$17 implements SongLinksListener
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
    public final void onSongLinks(SongLinks songlinks)
    {
        // Dialog 3 is removed before the track info is reset and refilled.
        activity.removeDialog(3);
        Audioplayer_1579286518_ad1a1d01dc.resetTrackInfo(activity);
        activity.trackInfoTitle = item.title;
        // A null result still opens the info dialog, with empty URL fields rather than null ones.
        if (songlinks != null)
        {
            activity.trackInfoArtistUrl = songlinks.artistUrl;
            activity.trackInfoAlbumUrl = songlinks.albumUrl;
            activity.trackInfoTrackUrl = songlinks.trackUrl;
        } else
        {
            activity.trackInfoArtistUrl = "";
            activity.trackInfoAlbumUrl = "";
            activity.trackInfoTrackUrl = "";
        }
        activity.trackInfoNote = "";
        activity.trackInfoDescription = item.description;
        Audioplayer_1579286518_ad1a1d01dc.updateTrackInfo(activity);
        // The info is filled and updateTrackInfo is called before trackInfoReady is set and dialog
        // 2 is shown.
        activity.trackInfoReady = true;
        Audioplayer_1579286518_ad1a1d01dc.clearTrackInfoRequest(activity);
        activity.showDialog(2);
    }
}
