/*
 * Fills the activity's track-info fields when track information arrives for one item, then shows
 * the track-info dialog. Title and location always come from the item; artist, album and genre
 * come from trackInfo, or are blanked when it is null, and the comment is always empty. The
 * loading dialog is removed first, and trackInfoReady is set only after updateTrackInfoDialog has
 * run.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_Main$17 implements TrackInfoListener {
    final Audioplayer_Main activity;
    final AudioItem item;

    Audioplayer_Main$17(Audioplayer_Main activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        Audioplayer_Main.clearTrackInfo(this.activity);
        this.activity.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        } else {
            // A null result still shows the dialog, with only the title and location filled in.
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoComment = "";
        this.activity.infoLocation = this.item.location;
        Audioplayer_Main.updateTrackInfoDialog(this.activity);
        this.activity.trackInfoReady = true;
        Audioplayer_Main.showNowPlaying(this.activity);
        this.activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
