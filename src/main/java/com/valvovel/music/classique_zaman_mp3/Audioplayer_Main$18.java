/*
 * Shows the track-info dialog for one item with only its title and location, blanking artist,
 * album, genre and comment. It differs from the null-info path of the track-info listener in that
 * showNowPlaying runs before the fields are filled rather than after.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_Main$18 implements Runnable {
    final Audioplayer_Main activity;
    final AudioItem item;

    Audioplayer_Main$18(Audioplayer_Main activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        Audioplayer_Main.clearTrackInfo(this.activity);
        Audioplayer_Main.showNowPlaying(this.activity);
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoLocation = this.item.location;
        Audioplayer_Main.updateTrackInfoDialog(this.activity);
        // trackInfoReady is set after the dialog text is updated and before the dialog is shown.
        this.activity.trackInfoReady = true;
        this.activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
