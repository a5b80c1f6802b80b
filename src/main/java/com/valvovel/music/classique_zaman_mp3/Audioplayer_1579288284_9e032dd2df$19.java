/*
 * Dismisses the player's loading dialog and shows a long toast saying the track info could not be
 * fetched.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.widget.Toast;

final class Audioplayer_1579288284_9e032dd2df$19 
implements Runnable {
	final Audioplayer_1579288284_9e032dd2df player;
	
	Audioplayer_1579288284_9e032dd2df$19 
	(final Audioplayer_1579288284_9e032dd2df audioplayer) {
		this.player = audioplayer;
	}

	@Override
	public final void run() {
		// Dismiss the loading dialog
		player.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
		// The player itself is passed as the Context for the toast.
		Toast.makeText(player, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
