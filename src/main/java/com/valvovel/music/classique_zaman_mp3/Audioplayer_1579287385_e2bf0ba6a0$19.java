/*
 * Ends a track info lookup that failed by removing the loading dialog and showing a long toast
 * with the unable_to_get_track_info message.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.widget.Toast;

final class Audioplayer_1579287385_e2bf0ba6a0$19 implements Runnable
{
    final Audioplayer_1579287385_e2bf0ba6a0 this$0;
    
    Audioplayer_1579287385_e2bf0ba6a0$19(final Audioplayer_1579287385_e2bf0ba6a0 activity) {
        this.this$0 = activity;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
