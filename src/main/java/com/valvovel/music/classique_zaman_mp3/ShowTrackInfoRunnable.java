/*
 * Fills the track-info fields from the AudioItem alone and opens the track-info dialog, after
 * closing the loading dialog and clearing the old values.
 */
package com.valvovel.music.classique_zaman_mp3;

final class ShowTrackInfoRunnable implements Runnable {

    final Audioplayer_1579288116_9ab9e8fdd1 audioplayer;
    final AudioItem item;

    ShowTrackInfoRunnable(Audioplayer_1579288116_9ab9e8fdd1 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        Audioplayer_1579288116_9ab9e8fdd1.clearTrackInfo(audioplayer);
        // Here the now-playing line is refreshed before the fields are set, unlike TrackInfoCallback.
        Audioplayer_1579288116_9ab9e8fdd1.showNowPlaying(audioplayer);
        audioplayer.infoTitle = item.title;
        // No tag data is used here, so artist, album, year and comment are blanked, and only the
        // title and description come from the item.
        audioplayer.infoArtist = "";
        audioplayer.infoAlbum = "";
        audioplayer.infoYear = "";
        audioplayer.infoComment = "";
        audioplayer.infoDescription = item.description;
        Audioplayer_1579288116_9ab9e8fdd1.updateTrackInfoDialog(audioplayer);
        audioplayer.trackInfoReady = true;
        audioplayer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
