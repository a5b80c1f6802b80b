/*
 * Track-info callback for one AudioItem. It closes the loading dialog and clears the outer's info
 * fields, then takes title and description from the item and artist, album and year from the
 * lookup. When the lookup gives null, those three become empty strings; the track-info dialog is
 * then refreshed and shown.
 */
package com.valvovel.music.classique_zaman_mp3;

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
        outer.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        Audioplayer_1579286870_38580fe835.clearTrackInfo(outer);
        outer.infoTitle = item.title;
        if(trackinfo != null)
        {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoYear = trackinfo.year;
        } else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1579286870_38580fe835.updateTrackInfoDialog(outer);
        // The flag is set after the dialog contents are updated but before showNowPlaying and
        // showDialog run.
        outer.trackInfoReady = true;
        Audioplayer_1579286870_38580fe835.showNowPlaying(outer);
        outer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
