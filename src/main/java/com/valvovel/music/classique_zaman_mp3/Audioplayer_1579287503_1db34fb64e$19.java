package com.valvovel.music.classique_zaman_mp3;

import android.widget.Toast;

/**
 * Runnable that closes the loading dialog and shows a long toast saying the track info could not
 * be fetched, leaving every info field and flag unchanged.
 */
final class Audioplayer_1579287503_1db34fb64e$19 implements Runnable {
    final Audioplayer_1579287503_1db34fb64e owner;

    Audioplayer_1579287503_1db34fb64e$19(Audioplayer_1579287503_1db34fb64e audioplayer_1579287503_1db34fb64e) {
        owner = audioplayer_1579287503_1db34fb64e;
    }

    @Override
    public final void run() {
        owner.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
