package com.valvovel.music.classique_zaman_mp3;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
    final AudioplayerActivity activity;
	
	// Callbacks:
	@Override
	public final void run() {
    	// On this failure path, no download dialog follows. The user gets only a long toast.
    	activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    
    AudioplayerActivity$19(AudioplayerActivity activity) {
    	this.activity = activity;
    }
}
