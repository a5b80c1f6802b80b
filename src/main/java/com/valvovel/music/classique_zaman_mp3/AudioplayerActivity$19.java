/*
 * Failure path for fetching track info: closes the loading dialog and shows a long toast saying
 * the track info could not be obtained.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
    final AudioplayerActivity player;
    
    AudioplayerActivity$19(final AudioplayerActivity player) {
        this.player = player;
    }
    
    @Override
    public final void run() {
        this.player.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
