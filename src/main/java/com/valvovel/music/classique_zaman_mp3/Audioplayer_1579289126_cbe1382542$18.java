/*
 * Shows the track info dialog for one audio item when no track details are available. Only the
 * title and filename are filled from the item, and every other info field is left blank.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579289126_cbe1382542$18
    implements Runnable
{
    final Audioplayer_1579289126_cbe1382542 this$0;
    final AudioItem audioItem;

    Audioplayer_1579289126_cbe1382542$18(Audioplayer_1579289126_cbe1382542 audioplayer_1579289126_cbe1382542, AudioItem audioitem)
    {
        this.this$0 = audioplayer_1579289126_cbe1382542;
        this.audioItem = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        Audioplayer_1579289126_cbe1382542.clearTrackInfo(this$0);
        // Unlike the listener that receives track info, this calls showNowPlaying before the info
        // fields are set.
        Audioplayer_1579289126_cbe1382542.showNowPlaying(this$0);
        this$0.infoTitle = audioItem.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoDetails = "";
        this$0.infoComment = "";
        this$0.infoFileName = audioItem.fileName;
        Audioplayer_1579289126_cbe1382542.updateTrackInfoDialog(this$0);
        // The flag is set even though no details were fetched, and just before the dialog is
        // shown.
        this$0.trackInfoReady = true;
        this$0.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
