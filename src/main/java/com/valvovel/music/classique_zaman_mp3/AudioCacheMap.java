/*
 * Keeps per-URL download state in an access-ordered LinkedHashMap. Every lookup through item()
 * makes that key the most recently used, and creating a key beyond maxSize evicts the eldest entry
 * and deletes its file. All setters go through item(), so they create missing entries, while the
 * getters check contains() first and never create one. save and load share one binary layout: a
 * count, then for each entry its key, path, cached flag and status name.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.content.Context;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache items keyed by URL, at most maxSize of them: past that, the least recently used item
 * is dropped and its file deleted (reported to deleteListener). Status changes are reported to
 * statusListener. Saved to and loaded from a file in the app's files directory.
 */
public class AudioCacheMap {

    public interface DeleteListener {
        void onDelete(String key, String path, boolean isSuccess);
    }

    public interface StatusListener {
        void onStatusChanged(String key, CacheItem.Status status);
    }

    /**
     * With maxSize 0, item() puts the new entry and at once removes it again as the eldest, so
     * setters leave EMPTY with no entries and its getters answer as for an unknown key.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    DeleteListener deleteListener;
    StatusListener statusListener;

    private final int maxSize;
    /**
     * The third argument, true, selects access order: get and put move a key to the end, so
     * iteration starts at the least recently used entry.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>(16, 0.75f, true);

    public AudioCacheMap(int maxSize, DeleteListener deleteListener) {
        this.maxSize = maxSize;
        this.deleteListener = deleteListener;
    }

    /**
     * Returns the live stored entry, creating it when absent, and only creation can evict. With
     * maxSize 2 holding A then B, item(C) puts C, the size becomes 3 > 2, and A, the eldest, is
     * removed and its file deleted.
     */
    private synchronized CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
            if (items.size() > maxSize) {
                Iterator<Map.Entry<String, CacheItem>> eldest = items.entrySet().iterator();
                Map.Entry<String, CacheItem> entry = eldest.next();
                eldest.remove();
                // A file is deleted and reported only when the evicted entry has a non-empty path
                // that exists on disk; the listener receives the result of delete().
                if (entry.getValue().path.length() > 0 && new File(entry.getValue().path).exists()) {
                    boolean deleted = new File(entry.getValue().path).delete();
                    if (deleteListener != null) {
                        deleteListener.onDelete(entry.getKey(), entry.getValue().path, deleted);
                    }
                }
            }
        }
        return item;
    }

    /**
     * Locks this map and then other. item() runs first so that a new key is counted against
     * maxSize, and may evict, before put replaces the entry with a copy of other's item.
     */
    public synchronized void mergeFrom(AudioCacheMap other) {
        synchronized (other) {
            for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
                item(entry.getKey());
                items.put(entry.getKey(), entry.getValue().copy());
            }
        }
    }

    /**
     * Like every setter, this creates the entry for an unknown key, which can evict the eldest
     * one.
     */
    public void setProgress(String key, int progress) {
        item(key).progress = progress;
    }

    public void setProgress(String key, int progress, CacheItem.Status status) {
        setProgress(key, progress);
        setStatus(key, status);
    }

    /**
     * The listener is called on every set, even when the status is unchanged, on the caller's
     * thread.
     */
    public void setStatus(String key, CacheItem.Status status) {
        item(key).status = status;
        if (statusListener != null) {
            statusListener.onStatusChanged(key, status);
        }
    }

    public void setCached(String key, boolean cached) {
        item(key).cached = cached;
    }

    public void setPath(String key, String path) {
        item(key).path = path;
    }

    public synchronized boolean contains(String key) {
        return items.containsKey(key);
    }

    /**
     * Unknown keys and known keys not marked cached both answer false.
     */
    public synchronized boolean isCached(String key) {
        return contains(key) && items.get(key).cached;
    }

    /**
     * An unknown key gives an empty path, so getFileName then returns the name of new File(""),
     * which is an empty string.
     */
    public synchronized String getPath(String key) {
        return contains(key) ? items.get(key).path : "";
    }

    public synchronized CacheItem.Status getStatus(String key) {
        return contains(key) ? items.get(key).status : null;
    }

    /** A copy of the key's item, or an empty item for an unknown key. */
    public synchronized CacheItem getItem(String key) {
        // items.get counts as an access in this map, so reading an item also makes it the most
        // recently used.
        return contains(key) ? items.get(key).copy() : CacheItem.empty();
    }

    public String getFileName(String key) {
        return new File(getPath(key)).getName();
    }

    /** The directory of the downloaded files. */
    public String getDirectory() {
        // Needs AppContext.set to have run first; the result is a folder named audio inside the
        // app's private files directory.
        return new File(AppContext.get().getFilesDir(), "audio").getAbsolutePath();
    }

    /** The path in getDirectory() that key's download is written to. */
    public String createTempPath(String key) {
        // The hex hash of the whole URL is put in front of the guessed file name, so two URLs that
        // both end in the same file name get different names unless their hashes collide.
        String name = Integer.toHexString(key.hashCode()) + "_" + URLUtil.guessFileName(key, null, null);
        return new File(getDirectory(), name).getAbsolutePath();
    }

    /** Writes the items to filename in the app's files directory. */
    public synchronized void save(Context context, String filename) throws IOException {
        try (DataOutputStream out = new DataOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE))) {
            // The count comes first so load knows how many records follow. Entries are written in
            // access order, eldest first, so load, which adds them in the order read, rebuilds the
            // same recency order.
            out.writeInt(items.size());
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                out.writeUTF(entry.getKey());
                out.writeUTF(entry.getValue().path);
                out.writeBoolean(entry.getValue().cached);
                // name() is called on each status, so every saved entry must have one; load reads
                // it back with valueOf.
                out.writeUTF(entry.getValue().status.name());
            }
        }
    }

    /** Reads a map written by save; FileNotFoundException when there is no such file. */
    public static AudioCacheMap load(Context context, String filename, int maxSize) throws IOException {
        AudioCacheMap map = new AudioCacheMap(maxSize, null);
        try (DataInputStream in = new DataInputStream(context.openFileInput(filename))) {
            // Entries are added through item(), so a file with more records than maxSize keeps
            // only the last maxSize; the earlier ones are evicted, and their files deleted, once
            // their paths have been read.
            for (int n = in.readInt(); n > 0; n--) {
                CacheItem item = map.item(in.readUTF());
                item.path = in.readUTF();
                item.cached = in.readBoolean();
                item.status = CacheItem.Status.valueOf(in.readUTF());
            }
        } catch (IllegalArgumentException e) {
            throw new IOException("Bad cache file " + filename, e);
        }
        return map;
    }
}
