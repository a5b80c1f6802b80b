/*
 * Removes the track-info loading dialog and shows a long toast saying the track info could not be
 * obtained.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.widget.Toast;

final class Audioplayer_Main$19 implements Runnable {
    final Audioplayer_Main activity;

    Audioplayer_Main$19(Audioplayer_Main activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        // Removes dialog 3 first.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
