/*
 * Runnable that removes the loading dialog and shows a long toast saying that track info could not
 * be fetched.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.widget.Toast;

final class Audioplayer_1579288352_e95412e1b4$19 implements Runnable {
    final Audioplayer_1579288352_e95412e1b4 outer;

    Audioplayer_1579288352_e95412e1b4$19(final Audioplayer_1579288352_e95412e1b4 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        // The outer object serves as the Context for the toast.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
