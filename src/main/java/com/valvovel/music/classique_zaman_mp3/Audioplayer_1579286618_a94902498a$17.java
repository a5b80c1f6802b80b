/*
 * Takes the track info for one item, fills the activity's info fields, and replaces the loading
 * dialog with the track info dialog.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579286618_a94902498a$17 implements TrackInfoListener {
    final Audioplayer_1579286618_a94902498a outer;
    final AudioItem item;

    Audioplayer_1579286618_a94902498a$17(Audioplayer_1579286618_a94902498a activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        Audioplayer_1579286618_a94902498a.clearTrackInfo(this.outer);
        this.outer.infoTitle = this.item.title;
        // With no info, artist, album and year become empty strings, while the title and
        // description still come from the item.
        if (trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoYear = trackInfo.year;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoYear = "";
        }
        // The comment is always empty here, whatever trackInfo holds.
        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;
        Audioplayer_1579286618_a94902498a.updateTrackInfoDialog(this.outer);
        // trackInfoReady is set only after updateTrackInfoDialog has run, just before the dialog
        // is shown.
        this.outer.trackInfoReady = true;
        Audioplayer_1579286618_a94902498a.showNowPlaying(this.outer);
        this.outer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
