package com.valvovel.music.classique_zaman_mp3;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * SET_DOWNLOADED: records the download KEY at PATH as cached and DOWNLOADED in the cache file
 * AUDIO_CACHE_FILENAME (its registered map, else the file, else a new map) and saves that file.
 * Answers SAVED with the incoming extras (KEY, PATH, AUTOPLAY, AUTOPLAY_INTENT) or ERROR with
 * KEY. Runs in the foreground.
 */
public class AudioCacheUpdater extends IntentService {

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudioCacheSaver.goForeground(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.extra.KEY");
        String result = "ERROR";
        if ("com.valvovel.music.classique_zaman_mp3.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())) {
            try {
                AudioCacheMap map = AudioCacheService.getCacheMap(filename);
                if (map == null) {
                    try {
                        map = AudioCacheMap.load(this, filename, AudioCacheService.defaultCacheSize());
                    } catch (FileNotFoundException e) {
                        map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
                    }
                }
                map.setCached(key, true);
                map.setPath(key, intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.extra.PATH"));
                map.setStatus(key, CacheItem.Status.DOWNLOADED);
                map.save(this, filename);
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent answer = new Intent("com.valvovel.music.classique_zaman_mp3.AudioCacheUpdater.broadcast." + result);
        answer.addCategory(Intent.CATEGORY_DEFAULT);
        answer.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(answer);
    }
}
