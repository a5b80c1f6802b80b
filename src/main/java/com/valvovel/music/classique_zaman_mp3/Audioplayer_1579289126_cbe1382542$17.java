/*
 * Receives track info for one audio item and shows it on the owning
 * Audioplayer_1579289126_cbe1382542. It closes the loading dialog, clears and then refills the
 * info fields, refreshes the info dialog, shows now-playing, and opens the track info dialog.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579289126_cbe1382542$17
    implements TrackInfoListener
{
    final Audioplayer_1579289126_cbe1382542 this$0;
    final AudioItem audioItem;

    Audioplayer_1579289126_cbe1382542$17(Audioplayer_1579289126_cbe1382542 audioplayer_1579289126_cbe1382542, AudioItem audioitem)
    {
        this.this$0 = audioplayer_1579289126_cbe1382542;
        this.audioItem = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        Audioplayer_1579289126_cbe1382542.clearTrackInfo(this$0);
        this$0.infoTitle = audioItem.title;
        // A null result still completes the flow with blank artist, album and details, so the
        // dialog opens either way.
        if(trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoDetails = trackinfo.details;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoDetails = "";
        }
        // The comment is always blank here, whether or not info arrived; the title and filename
        // always come from the audio item.
        this$0.infoComment = "";
        this$0.infoFileName = audioItem.fileName;
        Audioplayer_1579289126_cbe1382542.updateTrackInfoDialog(this$0);
        // The ready flag is set after the dialog text is updated and before the track info dialog
        // is shown.
        this$0.trackInfoReady = true;
        Audioplayer_1579289126_cbe1382542.showNowPlaying(this$0);
        this$0.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
