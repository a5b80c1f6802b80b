package com.valvovel.music.classique_zaman_mp3;

import android.widget.Toast;

/**
 * 
 * Displays a toast message that the track info
 * could not be retrieved
 * 
 *
 */
final class AudioItemToastTask implements Runnable {
	final Audioplayer_1579287655_ec661c20dc owner;
	AudioItemToastTask(final Audioplayer_1579287655_ec661c20dc owner) {
		this.owner = owner;
	}
	@Override
	public final void run() {
		
		// The loading dialog is removed before the toast is shown.
		this.owner.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
		// The owner is the Context for the toast.
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		
	}
}
