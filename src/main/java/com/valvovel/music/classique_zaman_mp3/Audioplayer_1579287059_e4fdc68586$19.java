/*
 * Closes the track-info loading dialog and shows a long toast saying the track info could not be
 * fetched; only the activity is held, since no item data is displayed.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.widget.Toast;

final class Audioplayer_1579287059_e4fdc68586$19
    implements Runnable
{

    final Audioplayer_1579287059_e4fdc68586 activity;

    @Override
    public final void run()
    {
        activity.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1579287059_e4fdc68586$19(Audioplayer_1579287059_e4fdc68586 audioplayer_1579287059_e4fdc68586)
    {
        activity = audioplayer_1579287059_e4fdc68586;
    }
}
