/*
 * Closes the loading dialog and shows the unable_to_get_track_info message as a long toast instead
 * of the track info dialog.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.widget.Toast;

final class Audioplayer_1579287350_62e322e353$19
implements Runnable {

	final Audioplayer_1579287350_62e322e353 this$0;

	Audioplayer_1579287350_62e322e353$19(final Audioplayer_1579287350_62e322e353 audioplayer_1579287350_62e322e353) {
		this.this$0 = audioplayer_1579287350_62e322e353;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
