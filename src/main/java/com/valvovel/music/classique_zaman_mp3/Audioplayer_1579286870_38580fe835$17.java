package com.valvovel.music.classique_zaman_mp3;

/**
 * Fills the outer player's track info fields from a lookup result, then shows dialog 2 in place of
 * dialog 3.
 */
final class Audioplayer_1579286870_38580fe835$17
        implements TrackInfoListener
{
    final Audioplayer_1579286870_38580fe835 outer;
    final AudioItem item;

    Audioplayer_1579286870_38580fe835$17(Audioplayer_1579286870_38580fe835 audioplayer_1579286870_38580fe, AudioItem audioitem)
    {
        outer = audioplayer_1579286870_38580fe;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        outer.resetTrackInfo();
        outer.trackInfoTitle = item.title;
        // A null result still shows the dialog, with artist, album and year blank.
        if(trackinfo != null)
        {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoComment = "";
        // Title and description always come from the item, whatever the lookup returns.
        outer.trackInfoDescription = item.description;
        outer.applyTrackInfo();
        outer.trackInfoRequested = true;
        outer.refreshControls();
        outer.showDialog(2);
    }
}
