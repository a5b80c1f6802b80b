/*
 * Fallback that shows the track-info dialog for one AudioItem with only its title and file name,
 * leaving artist, album, year and comment blank, after the loading dialog is closed.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579287059_e4fdc68586$18
    implements Runnable
{

    final Audioplayer_1579287059_e4fdc68586 activity;
    final AudioItem item;

    @Override
    public final void run()
    {
        activity.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        Audioplayer_1579287059_e4fdc68586.clearTrackInfo(activity);
        // Here showNowPlaying runs before trackInfoReady is set, unlike the listener that has track
        // info.
        Audioplayer_1579287059_e4fdc68586.showNowPlaying(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoComment = "";
        activity.infoFileName = item.fileName;
        Audioplayer_1579287059_e4fdc68586.updateTrackInfoDialog(activity);
        // Set only after updateTrackInfoDialog has filled the dialog, and before showDialog opens
        // it.
        activity.trackInfoReady = true;
        activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }

    Audioplayer_1579287059_e4fdc68586$18(Audioplayer_1579287059_e4fdc68586 audioplayer_1579287059_e4fdc68586, AudioItem audioitem)
    {
        activity = audioplayer_1579287059_e4fdc68586;
        item = audioitem;
    }
}
