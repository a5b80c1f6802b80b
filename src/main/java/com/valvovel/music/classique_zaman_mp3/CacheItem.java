package com.valvovel.music.classique_zaman_mp3;

/** The cache record of one URL: its local file, whether that file is complete, its status. */
public class CacheItem {

    public enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    String path = "";
    boolean cached;
    Status status = Status.READY;
    int progress;

    /** The item of a URL the cache does not know. */
    public static CacheItem empty() {
        return new CacheItem();
    }

    CacheItem copy() {
        CacheItem item = new CacheItem();
        item.path = path;
        item.cached = cached;
        item.status = status;
        item.progress = progress;
        return item;
    }

    public String getPath() {
        return path;
    }

    public boolean isCached() {
        return cached;
    }

    public Status getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }
}
