/*
 * Track-info callback for one AudioItem: it closes the loading dialog, clears the activity's old
 * info, fills the fields from the item and the TrackInfo, refreshes the info dialog, marks the
 * info as ready, updates now-playing and opens the track-info dialog.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579287059_e4fdc68586$17
    implements TrackInfoListener
{

    final Audioplayer_1579287059_e4fdc68586 activity;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        Audioplayer_1579287059_e4fdc68586.clearTrackInfo(activity);
        activity.infoTitle = item.title;
        // A null TrackInfo still opens the dialog, with artist, album and year blank; the title
        // and file name always come from the item, and the comment is always blank.
        if (trackinfo != null)
        {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoYear = trackinfo.year;
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        activity.infoComment = "";
        activity.infoFileName = item.fileName;
        Audioplayer_1579287059_e4fdc68586.updateTrackInfoDialog(activity);
        // Set before showNowPlaying and showDialog(2) run.
        activity.trackInfoReady = true;
        Audioplayer_1579287059_e4fdc68586.showNowPlaying(activity);
        activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }

    Audioplayer_1579287059_e4fdc68586$17(Audioplayer_1579287059_e4fdc68586 audioplayer_1579287059_e4fdc68586, AudioItem audioitem)
    {
        activity = audioplayer_1579287059_e4fdc68586;
        item = audioitem;
    }
}
