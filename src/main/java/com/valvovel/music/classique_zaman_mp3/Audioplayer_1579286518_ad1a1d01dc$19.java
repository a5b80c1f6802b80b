/*
 * Ends a failed track-info request by removing the loading dialog and showing a long toast with
 * the unable-to-get-track-info message, without opening any info dialog.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.widget.Toast;

final class Audioplayer_1579286518_ad1a1d01dc$19 implements Runnable
{

    final Audioplayer_1579286518_ad1a1d01dc activity;

    Audioplayer_1579286518_ad1a1d01dc$19(
            Audioplayer_1579286518_ad1a1d01dc activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        // Dialog 3 is dismissed first.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
