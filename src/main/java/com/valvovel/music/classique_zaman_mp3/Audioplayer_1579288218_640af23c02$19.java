package com.valvovel.music.classique_zaman_mp3;

import android.widget.Toast;

/**
 * Runnable that notifies the user that the track
 * information could not be retrieved
 */
final class Audioplayer_1579288218_640af23c02$19 implements Runnable {

	final Audioplayer_1579288218_640af23c02 activity;

	Audioplayer_1579288218_640af23c02$19(Audioplayer_1579288218_640af23c02 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
    	// Only dialog 3 is removed. The info fields are not touched and dialog 2 is not shown.
    	activity.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();

	}
}
