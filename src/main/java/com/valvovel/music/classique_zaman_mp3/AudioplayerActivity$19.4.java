package com.valvovel.music.classique_zaman_mp3;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {

    AudioplayerActivity$19(AudioplayerActivity l) {
        outer = l;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast toast = Toast.makeText(outer, R.string.unable_to_get_track_info, 1);
        toast.show();
    }

    final AudioplayerActivity outer;
}
