/*
 * Writes a map held by AudioCacheService to disk on the IntentService worker thread and reports
 * SAVED or ERROR through a local broadcast. goForeground is shared with AudioCacheUpdater;
 * onCreate calls it before any intent is handled.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Saves the map registered under FILENAME (AudioCacheService.getCacheMap) to that file in the
 * app's files directory and answers SAVED or ERROR with FILENAME. Runs in the foreground.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /** Puts a started-in-the-foreground service into the foreground (channel of AudioCacheService). */
    static void goForeground(Service service) {
        // Both services that call this use the notification id R.id.audio_cache_notification and
        // the channel id audio_cache, so they post to the same notification.
        service.startForeground(R.id.audio_cache_notification,
                new NotificationCompat.Builder(service, "audio_cache")
                        .setContentTitle(service.getString(R.string.audio_manager_notification_channel))
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per service instance, before the first intent reaches onHandleIntent.
        goForeground(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.extra.FILENAME");
        // When no map is registered under filename, nothing is written and the answer stays ERROR.
        AudioCacheMap map = AudioCacheService.getCacheMap(filename);
        String result = "ERROR";
        try {
            if (map != null) {
                map.save(this, filename);
                result = "SAVED";
            }
        } catch (IOException e) {
            // An IOException also leaves result at ERROR, and the broadcast below is still sent.
            e.printStackTrace();
        }
        Intent answer = new Intent("com.valvovel.music.classique_zaman_mp3.AudioCacheSaver.broadcast." + result);
        answer.addCategory(Intent.CATEGORY_DEFAULT);
        answer.putExtra("com.valvovel.music.classique_zaman_mp3.extra.FILENAME", filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(answer);
    }
}
