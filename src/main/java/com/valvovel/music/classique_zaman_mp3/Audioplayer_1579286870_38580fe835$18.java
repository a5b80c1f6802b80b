package com.valvovel.music.classique_zaman_mp3;

/**
 * Shows dialog 2 using only the item's title and description, with every looked-up field blank.
 */
final class Audioplayer_1579286870_38580fe835$18
        implements Runnable
{
    final Audioplayer_1579286870_38580fe835 outer;
    final AudioItem item;

    Audioplayer_1579286870_38580fe835$18(Audioplayer_1579286870_38580fe835 audioplayer_1579286870_38580fe, AudioItem audioitem)
    {
        outer = audioplayer_1579286870_38580fe;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        outer.resetTrackInfo();
        // Here controls refresh before the fields are filled, the reverse of the order in the
        // TrackInfoListener.
        outer.refreshControls();
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoComment = "";
        outer.trackInfoDescription = item.description;
        outer.applyTrackInfo();
        outer.trackInfoRequested = true;
        outer.showDialog(2);
    }
}
