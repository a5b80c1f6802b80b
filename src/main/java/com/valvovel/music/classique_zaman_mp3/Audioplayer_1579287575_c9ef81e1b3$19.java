/*
 * Closes the loading dialog and shows a long toast saying the track info could not be fetched,
 * leaving the activity's track info fields untouched.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.widget.Toast;

final class Audioplayer_1579287575_c9ef81e1b3$19 implements Runnable {

	final Audioplayer_1579287575_c9ef81e1b3 activity;

	Audioplayer_1579287575_c9ef81e1b3$19(Audioplayer_1579287575_c9ef81e1b3 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
		// No share dialog is shown on this path.
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
