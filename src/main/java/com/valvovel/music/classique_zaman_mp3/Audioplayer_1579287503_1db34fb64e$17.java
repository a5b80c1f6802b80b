/*
 * Track-info callback for one item that closes the loading dialog, clears and refills the owner's
 * info fields, marks the info ready, updates the now-playing view and opens the track info dialog.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579287503_1db34fb64e$17 implements TrackInfoListener {
    final Audioplayer_1579287503_1db34fb64e owner;
    final AudioItem item;

    Audioplayer_1579287503_1db34fb64e$17(Audioplayer_1579287503_1db34fb64e audioplayer_1579287503_1db34fb64e, AudioItem audioitem) {
        owner = audioplayer_1579287503_1db34fb64e;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        owner.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        Audioplayer_1579287503_1db34fb64e.clearTrackInfo(owner);
        owner.infoTitle = item.title;
        // With no track info the title and description still come from the item, and artist, album
        // and genre become empty strings.
        if (trackinfo != null) {
            owner.infoArtist = trackinfo.artist;
            owner.infoAlbum = trackinfo.album;
            owner.infoGenre = trackinfo.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoDescription = item.description;
        Audioplayer_1579287503_1db34fb64e.updateTrackInfoDialog(owner);
        // Set only after the dialog content has been filled, and before the dialog is shown.
        owner.trackInfoReady = true;
        Audioplayer_1579287503_1db34fb64e.showNowPlaying(owner);
        owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
