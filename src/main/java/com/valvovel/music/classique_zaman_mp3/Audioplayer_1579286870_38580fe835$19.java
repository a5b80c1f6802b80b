/*
 * Closes the loading dialog and shows a long toast saying track info could not be fetched; the
 * outer's info fields and trackInfoReady are not changed.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.widget.Toast;

final class Audioplayer_1579286870_38580fe835$19
        implements Runnable
{
    final Audioplayer_1579286870_38580fe835 outer;

    Audioplayer_1579286870_38580fe835$19(Audioplayer_1579286870_38580fe835 audioplayer_1579286870_38580fe)
    {
        outer = audioplayer_1579286870_38580fe;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        // Dialog 3 is removed first, so only the toast remains.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
