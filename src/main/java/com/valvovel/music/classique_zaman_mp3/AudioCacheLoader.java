/*
 * Handles one intent at a time on the IntentService worker thread: it loads the named cache file,
 * capped at the service's default size, hands the map to AudioCacheService, and reports the
 * outcome with a local broadcast whose action ends in the result word.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads the cache map file named by FILENAME from the app's files directory, registers it with
 * AudioCacheService.putCacheMap and answers LOADED, FILE_NOT_FOUND or ERROR, echoing FILENAME
 * and MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.extra.FILENAME");
        String result = "LOADED";
        try {
            // The map is registered only when load returns; on either failure nothing is put into
            // the service, and only the broadcast tells the caller.
            AudioCacheService.putCacheMap(filename,
                    AudioCacheMap.load(this, filename, AudioCacheService.defaultCacheSize()));
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            // Any IOException other than a missing file, such as a truncated file or an unknown
            // status name, ends as ERROR.
            e.printStackTrace();
            result = "ERROR";
        }
        Intent answer = new Intent("com.valvovel.music.classique_zaman_mp3.AudioCacheLoader.broadcast." + result);
        answer.addCategory(Intent.CATEGORY_DEFAULT);
        answer.putExtra("com.valvovel.music.classique_zaman_mp3.extra.FILENAME", filename);
        // The flag goes back exactly as it came in, or false if the intent had none, so the
        // receiver of the answer sees the flag it sent.
        answer.putExtra("com.valvovel.music.classique_zaman_mp3.extra.MERGE_AND_DELETE", intent.getBooleanExtra(
                "com.valvovel.music.classique_zaman_mp3.extra.MERGE_AND_DELETE", false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(answer);
    }
}
