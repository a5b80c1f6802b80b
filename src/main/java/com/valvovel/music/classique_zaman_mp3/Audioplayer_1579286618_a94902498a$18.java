/*
 * Shows the track info dialog using only the item's title and description, with artist, album,
 * year and comment left empty.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579286618_a94902498a$18 implements Runnable {
    final Audioplayer_1579286618_a94902498a outer;
    final AudioItem item;

    Audioplayer_1579286618_a94902498a$18(Audioplayer_1579286618_a94902498a activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        Audioplayer_1579286618_a94902498a.clearTrackInfo(this.outer);
        // Here showNowPlaying runs before the info fields are filled, whereas the track-info
        // listener calls it after them.
        Audioplayer_1579286618_a94902498a.showNowPlaying(this.outer);
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoYear = "";
        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;
        Audioplayer_1579286618_a94902498a.updateTrackInfoDialog(this.outer);
        this.outer.trackInfoReady = true;
        this.outer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
