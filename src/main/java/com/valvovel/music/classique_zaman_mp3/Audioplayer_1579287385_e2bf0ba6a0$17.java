/*
 * Fills the activity's track info fields for one audio item from a TrackInfo result, then
 * refreshes the track info dialog, shows now playing and opens the dialog.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579287385_e2bf0ba6a0$17 implements TrackInfoListener
{
    final Audioplayer_1579287385_e2bf0ba6a0 this$0;
    final AudioItem audioItem;
    
    Audioplayer_1579287385_e2bf0ba6a0$17(final Audioplayer_1579287385_e2bf0ba6a0 activity, AudioItem item) {
        this.this$0 = activity;
        this.audioItem = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // The loading dialog is removed and old info cleared first, so stale values never mix with
        // the new ones.
        this.this$0.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        Audioplayer_1579287385_e2bf0ba6a0.clearTrackInfo(this.this$0);
        this.this$0.infoTitle = this.audioItem.title;
        // A null result still yields a dialog: artist, album and genre become empty strings, while
        // title and url always come from the audio item.
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoGenre = trackInfo.genre;
        }
        else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoUrl = this.audioItem.url;
        Audioplayer_1579287385_e2bf0ba6a0.updateTrackInfoDialog(this.this$0);
        // trackInfoReady is set only after all fields and the dialog are updated.
        this.this$0.trackInfoReady = true;
        Audioplayer_1579287385_e2bf0ba6a0.showNowPlaying(this.this$0);
        this.this$0.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
