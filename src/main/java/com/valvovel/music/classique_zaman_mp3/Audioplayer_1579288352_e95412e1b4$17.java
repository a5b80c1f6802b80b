/*
 * Track-info listener that fills the outer object's info fields from its AudioItem and the
 * TrackInfo it receives, then shows the now-playing view and the track-info dialog.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579288352_e95412e1b4$17 implements TrackInfoListener {
    final Audioplayer_1579288352_e95412e1b4 outer;
    final AudioItem item;

    Audioplayer_1579288352_e95412e1b4$17(final Audioplayer_1579288352_e95412e1b4 outer,
										 final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // The loading dialog goes first and the old fields are cleared, so nothing from a previous
        // track is left in the dialog.
        outer.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        Audioplayer_1579288352_e95412e1b4.clearTrackInfo(outer);
        outer.infoTitle = item.title;

        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoYear = trackInfo.year;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }

        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1579288352_e95412e1b4.updateTrackInfoDialog(outer);
        // The flag is set after the dialog contents are refreshed and before showNowPlaying and
        // the dialog are shown.
        outer.trackInfoReady = true;
        Audioplayer_1579288352_e95412e1b4.showNowPlaying(outer);
        outer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
