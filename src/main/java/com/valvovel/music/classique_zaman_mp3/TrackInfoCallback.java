/*
 * Receives TrackInfo for one AudioItem and copies it into the player's info fields, then refreshes
 * the info dialog, marks it ready and shows it.
 */
package com.valvovel.music.classique_zaman_mp3;

final class TrackInfoCallback implements TrackInfoListener {

    final AudioItem item;
    final Audioplayer_1579288116_9ab9e8fdd1 audioplayer;

    TrackInfoCallback(Audioplayer_1579288116_9ab9e8fdd1 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Closes dialog 3 and clears the old info before the info dialog opens.
        audioplayer.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        Audioplayer_1579288116_9ab9e8fdd1.clearTrackInfo(audioplayer);
        audioplayer.infoTitle = item.title;
        // A null info leaves artist, album and year blank. The title and description come from the
        // item either way.
        if (info != null) {
            audioplayer.infoArtist = info.artist;
            audioplayer.infoAlbum = info.album;
            audioplayer.infoYear = info.year;

        } else {
            audioplayer.infoArtist = "";
            audioplayer.infoAlbum = "";
            audioplayer.infoYear = "";
        }
        // The comment field is blanked even when info is present, since nothing from info is used
        // for it.
        audioplayer.infoComment = "";
        audioplayer.infoDescription = item.description;
        Audioplayer_1579288116_9ab9e8fdd1.updateTrackInfoDialog(audioplayer);
        audioplayer.trackInfoReady = true;
        Audioplayer_1579288116_9ab9e8fdd1.showNowPlaying(audioplayer);
        audioplayer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
