/*
 * Posted as a Runnable, it closes the track-info loading dialog and shows a long toast saying
 * track info could not be obtained.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {

    final Audioplayer_1579288116_9ab9e8fdd1 audioplayer;

    ShowTrackInfoErrorRunnable(Audioplayer_1579288116_9ab9e8fdd1 audioplayer) {
        this.audioplayer = audioplayer;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
