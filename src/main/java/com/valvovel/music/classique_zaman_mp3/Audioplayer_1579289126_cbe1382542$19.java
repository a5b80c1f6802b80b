/*
 * Closes the loading dialog and tells the user that track info could not be obtained.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.widget.Toast;

final class Audioplayer_1579289126_cbe1382542$19
    implements Runnable
{
    final Audioplayer_1579289126_cbe1382542 this$0;

    Audioplayer_1579289126_cbe1382542$19(Audioplayer_1579289126_cbe1382542 audioplayer_1579289126_cbe1382542)
    {
        this.this$0 = audioplayer_1579289126_cbe1382542;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        // A long toast is shown, and no info fields or dialogs are changed beyond removing the
        // loading one.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
