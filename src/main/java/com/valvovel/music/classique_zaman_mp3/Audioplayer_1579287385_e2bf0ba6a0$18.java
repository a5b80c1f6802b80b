/*
 * Shows the track info dialog for one audio item without looked-up details: only title and url
 * come from the item, and artist, album, genre and comment are empty strings.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579287385_e2bf0ba6a0$18 implements Runnable
{
    final Audioplayer_1579287385_e2bf0ba6a0 this$0;
    final AudioItem audioItem;
    
    Audioplayer_1579287385_e2bf0ba6a0$18(final Audioplayer_1579287385_e2bf0ba6a0 activity, AudioItem item) {
        this.this$0 = activity;
        this.audioItem = item;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        Audioplayer_1579287385_e2bf0ba6a0.clearTrackInfo(this.this$0);
        // Unlike the TrackInfo path, now playing is shown here before the info fields are reset.
        Audioplayer_1579287385_e2bf0ba6a0.showNowPlaying(this.this$0);
        this.this$0.infoTitle = this.audioItem.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoUrl = this.audioItem.url;
        Audioplayer_1579287385_e2bf0ba6a0.updateTrackInfoDialog(this.this$0);
        // The ready flag is set only after the dialog is refreshed, just before it is shown.
        this.this$0.trackInfoReady = true;
        this.this$0.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
