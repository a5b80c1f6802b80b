package com.valvovel.music.classique_zaman_mp3;

/**
 * Runnable for one item that fills the owner's info fields like the callback's no-info case, with
 * empty artist, album, genre and comment, but updates the now-playing view before the fields are
 * refilled, then marks the info ready and shows the track info dialog.
 */
final class Audioplayer_1579287503_1db34fb64e$18 implements Runnable {
    final Audioplayer_1579287503_1db34fb64e owner;
    final AudioItem item;

    Audioplayer_1579287503_1db34fb64e$18(Audioplayer_1579287503_1db34fb64e audioplayer_1579287503_1db34fb64e, AudioItem audioitem) {
        owner = audioplayer_1579287503_1db34fb64e;
        item = audioitem;
    }

    @Override
    public final void run() {
        owner.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        Audioplayer_1579287503_1db34fb64e.clearTrackInfo(owner);
        Audioplayer_1579287503_1db34fb64e.showNowPlaying(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoDescription = item.description;
        Audioplayer_1579287503_1db34fb64e.updateTrackInfoDialog(owner);
        owner.trackInfoReady = true;
        owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
