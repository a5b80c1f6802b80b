/*
 * Declares what a bound client can ask of the audio cache service: choosing or merging the cache
 * file, starting and cancelling downloads, deleting items, and reading an item's state, cached
 * flag, path, file name and the download directory.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.app.PendingIntent;

/** What AudioCacheService offers its bound clients. */
public interface AudioCacheHandler {

    interface StatusListener {
        void onStatusChanged(String key, CacheItem.Status status);
    }

    void changeFile(String filename);

    void mergeCache(String filename);

    boolean download(String fromUri);

    boolean download(String fromUri, boolean force, boolean autoPlay, PendingIntent autoPlayIntent);

    void cancelDownload(String fromUri);

    boolean delete(String key);

    CacheItem getItem(String key);

    boolean contains(String key);

    boolean isCached(String key);

    String getPath(String key);

    String getFileName(String key);

    String getDirectory();
}
