/*
 * Runnable that fills the outer object's track info from its item alone: title and description are
 * set and the other fields are blanked, then the track-info dialog is shown.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579288352_e95412e1b4$18 implements Runnable {
    final Audioplayer_1579288352_e95412e1b4 outer;
    final AudioItem item;

    Audioplayer_1579288352_e95412e1b4$18(final Audioplayer_1579288352_e95412e1b4 outer,
										 final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        Audioplayer_1579288352_e95412e1b4.clearTrackInfo(outer);
        // Unlike the track-info listener, this calls showNowPlaying before the fields are filled
        // and before trackInfoReady is set.
        Audioplayer_1579288352_e95412e1b4.showNowPlaying(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1579288352_e95412e1b4.updateTrackInfoDialog(outer);
        outer.trackInfoReady = true;
        outer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
