/*
 * Fallback for one AudioItem when no track info lookup is used. It closes the loading dialog,
 * clears and fills the outer's info fields with only the item's title and description, blanks the
 * rest, and shows the track-info dialog. Unlike the lookup callback, it calls showNowPlaying
 * before the fields are filled.
 */
package com.valvovel.music.classique_zaman_mp3;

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
        outer.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        Audioplayer_1579286870_38580fe835.clearTrackInfo(outer);
        Audioplayer_1579286870_38580fe835.showNowPlaying(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1579286870_38580fe835.updateTrackInfoDialog(outer);
        outer.trackInfoReady = true;
        outer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
