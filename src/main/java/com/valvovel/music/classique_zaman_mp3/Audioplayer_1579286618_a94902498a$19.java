/*
 * Removes the track-info loading dialog and tells the user, with a long toast, that track info
 * could not be obtained.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast.
 */
final class Audioplayer_1579286618_a94902498a$19 implements Runnable {
    final Audioplayer_1579286618_a94902498a outer;

    Audioplayer_1579286618_a94902498a$19(Audioplayer_1579286618_a94902498a activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        // The activity serves as the toast's context.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
