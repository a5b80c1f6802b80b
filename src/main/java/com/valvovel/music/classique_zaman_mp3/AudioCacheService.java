/*
 * Keeps an in-memory map of downloaded audio items, keyed by source URI, for whichever named cache
 * file is active. It also starts the helper services that download files, save maps and load maps,
 * and turns their local broadcasts into cache updates and broadcasts of its own. Downloads go out
 * through FileDownloader, and their DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED and ERROR results
 * come back through FileDownloaderReceiver. Each finished download lowers downloadCount; at zero
 * the map is saved and the service leaves the foreground. The static cacheMaps registry hands maps
 * between instances and to the saver by filename, while savingFilename and loadingFilename keep
 * one save and one load per name at a time.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Most public methods forward to the active AudioCacheMap behind a null check, because onDestroy
 * sets cache to null and bound callers may still hold this instance.
 */
public class AudioCacheService extends Service implements AudioCacheHandler {

    /**
     * Set in onCreate; every send method and listener broadcasts through it, so none of them may
     * run before onCreate.
     */
    LocalBroadcastManager localBroadcastManager;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * When set, it receives each status change after the local STATUS_CHANGE broadcast has gone
     * out.
     */
    private AudioCacheHandler.StatusListener externalStatusListener;

    /**
     * Wall-clock milliseconds of the last SAVED result for savingFilename; it is compared only
     * with lastChangeTime.
     */
    private long lastSaveTime;
    /**
     * Stamped by statusListener and after a load or merge; for example a change at 1000 and a save
     * at 1200 make isChanged false, and a later change at 1300 makes it true again.
     */
    private long lastChangeTime;

    /**
     * Raised once for each started download and lowered once for each pending download that ends;
     * when it falls to zero or below it is clamped to 0, the map is saved and the foreground
     * notification is removed.
     */
    private int downloadCount;

    /**
     * Name of the cache file that the active map belongs to; it stays empty until changeFile picks
     * a file, and receivers compare the AUDIO_CACHE_FILENAME extra against it.
     */
    private String currentFile = "";
    /**
     * A file to load once the running save ends; the saver receiver loads it and clears it, and
     * load clears it when that name gets loaded directly.
     */
    private String pendingFile = "";
    /**
     * Name of the save in progress, or empty; startSave skips a second save of the same name, and
     * only saver results for this name are acted on.
     */
    private String savingFilename;
    /**
     * Name of the load in progress, or empty; load skips a repeat request for the same name until
     * a loader result clears it.
     */
    private String loadingFilename;

    /**
     * Source URIs of downloads this service is tracking; created on first add and set back to null
     * once emptied, so every reader checks it for null.
     */
    private Set<String> pendingDownloads;

    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Capacity handed to each new AudioCacheMap built by this service.
     */
    static int defaultCacheSize() {
        return 1024;
    }

    /**
     * Each call counts one more download; repeating startForeground with the same id replaces the
     * one notification rather than adding another.
     */
    private void startForegroundNotification(Notification notification) {
        downloadCount += 1;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Static, so registered maps outlive any one service instance; created lazily as a
     * ConcurrentHashMap, which needs no lock when different threads read and write it.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * A null or empty filename is ignored. A null map removes the entry instead, because
     * ConcurrentHashMap refuses null values.
     */
    public static void putCacheMap(String filename, AudioCacheMap audioCacheMap) {
        if (filename != null && filename.length() > 0) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<>();
            }

            if (audioCacheMap != null) {
                cacheMaps.put(filename, audioCacheMap);
            } else {
                cacheMaps.remove(filename);
            }
        }
    }

    /**
     * Returns null when the name is null or empty, when the registry was never created, or when no
     * map is registered under the name.
     */
    public static AudioCacheMap getCacheMap(String filename) {
        AudioCacheMap cache = null;
        if (filename != null && filename.length() > 0) {
            if (cacheMaps != null) {
                cache = cacheMaps.get(filename);
            }
        }
        return cache;
    }

    /**
     * Sets a "notfound_" flag for the name in private preferences; mergeCache reads the same key
     * and never merges a flagged name again. apply writes in the background and does not report
     * failure.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences sharedPref = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (sharedPref != null) {
                SharedPreferences.Editor editor = sharedPref.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + filename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Skips a second save of the name already being saved, and does nothing for an empty name or a
     * null map. The intent carries only the filename, so the map is registered under that name
     * first. A save of a different name replaces savingFilename, so afterwards only results for
     * the newer name are acted on.
     */
    private void startSave(String filename, AudioCacheMap cacheMap) {
        if (filename != null && filename.length() > 0 && cacheMap != null) {
            if (!filename.equals(savingFilename)) {
                Intent intent = new Intent(AudioCacheService.this,
                        AudioCacheSaver.class);

                AudioCacheService.putCacheMap(filename, cacheMap);

                intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.FILENAME", filename);

                savingFilename = filename;
                // startForegroundService is used because the saver is launched as a foreground
                // service on newer platforms.
                ContextCompat.startForegroundService(this, intent);
            }
        }
    }

    /**
     * Makes filename's map the active cache. With no map registered, a fresh map takes its place,
     * holding the old active map's entries when mergeWithExisting is set, and a load is started,
     * whose result comes back through AudioCacheLoaderReceiver. With a registered map, this
     * service's listeners are reattached, since a map in cacheMaps can outlive the instance that
     * set them and onDestroy clears them.
     */
    private void switchFile(String filename, boolean mergeWithExisting) {
        // A registered map under this name takes precedence over building a new one.
        AudioCacheMap existingMap = getCacheMap(filename);

        if (existingMap == null) {
            // The outgoing active map is kept so its entries can be copied into the replacement
            // when merging is requested.
            AudioCacheMap collected = cache;
            cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(),
                    deleteListener);
            if (mergeWithExisting && collected != null) {
                cache.mergeFrom(collected);
            }
            cache.statusListener = statusListener;
            // Registered before the load starts. When LOADED arrives for currentFile, switchFile
            // runs again, finds this entry, and merges the active map into whatever map is then
            // registered under the name, if that map is a different one.
            putCacheMap(filename, cache);
            load(filename);
        } else {
            // Listeners are reattached because onDestroy of an earlier instance sets them to null
            // on any map it leaves in the registry.
            existingMap.deleteListener = deleteListener;
            existingMap.statusListener = statusListener;

            // The identity check keeps a map from being merged into itself when the active map is
            // already the registered one.
            if (mergeWithExisting && cache != null && existingMap != cache) {
                existingMap.mergeFrom(cache);
            }

            cache = existingMap;
        }

        // Set in both branches, so later downloads are tagged with the new name even while its
        // load is still running.
        currentFile = filename;
    }

    /**
     * Saves only when a status change came after the last confirmed save; onDestroy and the end of
     * the last download use it.
     */
    private void saveCurrent() {
        if (isChanged()) {
            startSave(currentFile, cache);
        }
    }

    /**
     * Sent by download when the target file already exists, in place of starting a new transfer.
     */
    private void sendAlreadyInCache(final String fromUri, final String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.valvovel.music.classique_zaman_mp3.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.FROM_URI", fromUri);
        intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    // True when the cache changed after it was last saved.
    private boolean isChanged() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Built once and reused, so progress updates change the same builder that the foreground
     * notification came from. Its channel id "audio_cache" matches the channel created in
     * onCreate.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),
                    "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Unlike saveCurrent, this saves whether or not anything changed, and always writes the active
     * map, even when filename names another file.
     */
    private void saveFile(final String filename) {
        startSave(filename, cache);
    }

    /**
     * ArraySet keeps each key once, so a key added by download and again by a DOWNLOADING
     * broadcast is still removed by a single remove.
     */
    private void addPending(final String key) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(key);
    }

    /**
     * Skips a repeat load of the name already loading; the result arrives through
     * AudioCacheLoaderReceiver.
     */
    final void load(String filename) {
        if (filename != null && filename.length() > 0) {
            if (!filename.equals(loadingFilename)) {
                Intent intent = new Intent(AudioCacheService.this, AudioCacheLoader.class);

                intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.FILENAME", filename);

                loadingFilename = filename;
                startService(intent);

                // Clears a queued pending load of the same name so that the saver receiver does
                // not load it a second time.
                if (filename.equals(pendingFile)) {
                    pendingFile = "";
                }
            }
        }
    }

    /**
     * Declared above cache on purpose: field initializers run in source order, so it must be
     * assigned before the cache field's initializer passes it to the AudioCacheMap constructor, or
     * that map would get null.
     */
    private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {
        @Override
        public final void onDelete(String key, String path, boolean isSuccess) {
            // Turns the map's delete report into a DELETED broadcast on success, or an ERROR
            // broadcast with a localized message naming the path.
            if (isSuccess) {
                sendDeleted(key, path);
            } else {
                String errorMessage = getString(R.string.unable_to_delete_file,
                        path);
                sendDeleteError(key, errorMessage);
            }
        }
    };

    /**
     * Replaced by switchFile and by a merge-load, and set to null in onDestroy; every public
     * accessor checks for null first.
     */
    private AudioCacheMap cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(), deleteListener);

    /**
     * Attached separately in onCreate and switchFile, because the AudioCacheMap constructor
     * receives only the delete listener.
     */
    private AudioCacheMap.StatusListener statusListener = new AudioCacheMap.StatusListener() {
        @Override
        public final void onStatusChanged(String key, CacheItem.Status status) {
            // Stamping here makes isChanged true, which is what lets saveCurrent write the map.
            lastChangeTime = System.currentTimeMillis();

            Intent intent = new Intent();
            intent.setAction("com.valvovel.music.classique_zaman_mp3.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The status travels as the enum name, so receivers must compare it with the name of a
            // CacheItem.Status value.
            intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.STATUS", status.name());
            intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.FILE", key);
            localBroadcastManager.sendBroadcast(intent);

            if (externalStatusListener != null) {
                externalStatusListener.onStatusChanged(key, status);
            }
        }
    };

    public final void setProgress(final String key, final int progress) {
        if (cache != null) {
            cache.setProgress(key, progress);
        }
    }

    public final void setProgress(final String key, final int progress, final CacheItem.Status status) {
        if (cache != null) {
            cache.setProgress(key, progress, status);
        }
    }

    public final void setStatus(final String key, final CacheItem.Status status) {
        if (cache != null) {
            cache.setStatus(key, status);
        }
    }

    final void sendDownloaded(final String fromUri, final String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.valvovel.music.classique_zaman_mp3.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.FROM_URI", fromUri);
        intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    public final void setCached(final String key, final boolean isCached) {
        if (cache != null) {
            cache.setCached(key, isCached);
        }
    }

    /**
     * Returns true when the key is already pending, when it is cached and its file exists, or when
     * a download was started. It returns false for a null or empty URI, a null cache, or no
     * network. For example a cached key whose file has been deleted is downloaded again, and force
     * skips the cached check entirely.
     */
    public final boolean download(final String fromUri,
                            final boolean force,
                            boolean autoPlay,
                            PendingIntent autoPlayIntent) {

        // A download already tracked is not started twice; the caller is still told true.
        if (isPending(fromUri)) {
            return true;
        } else {
            if (cache != null && fromUri != null && fromUri.length() > 0) {
                boolean canDownload = false;

                if (!force && cache.isCached(fromUri)) {
                    String toPath = cache.getPath(fromUri);
                    File toFile = new File(toPath);
                    if (!toFile.exists()) {
                        canDownload = true;
                    } else {
                        // An existing file only needs the status reset to READY and the
                        // ALREADY_IN_CACHE broadcast, so no network is needed.
                        cache.setStatus(fromUri, CacheItem.Status.READY);
                        sendAlreadyInCache(fromUri, toPath);
                        return true;
                    }
                } else {
                    canDownload = true;
                }

                if (canDownload) {
                    if (NetworkUtils.isOnline()) {
                        Notification notification = getNotificationBuilder()
                                .setContentText("")
                                .build();

                        // The download is counted and the service goes into the foreground before
                        // the downloader starts, so the matching decrement in a receiver always
                        // has a count to lower.
                        startForegroundNotification(notification);

                        cache.setStatus(fromUri, CacheItem.Status.QUEUED);

                        // The cache directory is created first so that the downloader has
                        // somewhere to write the temporary path.
                        String directory = cache.getDirectory();
                        File dir = new File(directory);
                        dir.mkdirs();

                        String toPath = cache.createTempPath(fromUri);

                        // The temporary path is recorded in the map before the transfer starts, so
                        // getPath already returns it while the download runs.
                        cache.setPath(fromUri, toPath);

                        Intent intent = new Intent(AudioCacheService.this,
                                FileDownloader.class);

                        intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.FROM_URI", fromUri);
                        intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.TO_PATH", cache.getPath(fromUri));
                        intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.ACCEPT_HEADER", "audio/*");

                        intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.AUTOPLAY", autoPlay);
                        // Tagging the request with currentFile lets FileDownloaderReceiver tell
                        // whether the result belongs to the active map or must go to
                        // AudioCacheUpdater.
                        intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.AUDIO_CACHE_FILENAME", currentFile);
                        intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.TIMESTAMP", System.currentTimeMillis());

                        if (autoPlayIntent != null) {
                            intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.AUTOPLAY_INTENT",
                                    autoPlayIntent);
                        }

                        // OVERWRITE is always sent as false here, whatever force was.
                        intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.OVERWRITE", false);

                        ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
                        unacceptableMimeTypes.add("text/html");
                        intent.putStringArrayListExtra(
                                "com.valvovel.music.classique_zaman_mp3.extra.UNACCEPTABLE_MIME_TYPES",
                                unacceptableMimeTypes);

                        startService(intent);

                        // Marked pending only after the service start call, so isPending stays
                        // false on the offline path.
                        addPending(fromUri);

                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns an empty string when no cache is active.
     */
    public final String getDirectory() {
        if (cache != null) {
            return cache.getDirectory();
        } else {
            return "";
        }
    }

    final void sendDeleted(final String fromUri, final String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.valvovel.music.classique_zaman_mp3.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.FROM_URI", fromUri);
        intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Shares the ERROR action with sendDeleteError but sends an empty FILE extra and no message,
     * for failures not tied to one item.
     */
    final void sendError() {
        final Intent intent = new Intent();
        intent.setAction("com.valvovel.music.classique_zaman_mp3.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.FILE", "");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Requires a non-null filename. Names flagged by markNotFound and the current file are
     * skipped; any other is loaded with MERGE_AND_DELETE, and the LOADED handler then merges it
     * into the active map.
     */
    public final void mergeCache(final String filename) {
        if (filename.length() > 0) {
            boolean notFound = false;

            SharedPreferences sharedPref = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (sharedPref != null) {
                notFound = sharedPref.getBoolean("notfound_" + filename, false);
            }

            if (!notFound) {
                if (!filename.equals(currentFile)) {
                    Intent intent = new Intent(AudioCacheService.this, AudioCacheLoader.class);

                    intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.FILENAME", filename);
                    intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.MERGE_AND_DELETE", true);

                    startService(intent);
                }
            }
        }
    }

    final void sendDeleteError(final String key, final String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.valvovel.music.classique_zaman_mp3.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.FILE", key);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Requires a non-null filename. The same name does nothing. With an active named file, its map
     * is registered and saved under the old name, and then a fresh or registered map is used
     * without merging. With no named file yet, entries gathered so far move into the new file: for
     * example currentFile "" with three downloaded items, then changeFile("a"), gives a map for
     * "a" that holds those three.
     */
    public final void changeFile(final String filename) {
        if (filename.length() > 0) {
            if (cache != null) {
                if (filename.equals(currentFile)) {
                    return;
                } else if (currentFile != null && currentFile.length() > 0) {
                    // The old map is registered before the save, so switchFile can find it again
                    // later if the user switches back.
                    putCacheMap(currentFile, cache);

                    saveFile(currentFile);
                } else {
                    switchFile(filename, true);
                    return;
                }
            }

            // Reached after saving the old file, and also when cache is null, so a missing cache
            // is never merged.
            switchFile(filename, false);
        }
    }

    /**
     * False for a null key or while nothing is pending.
     */
    final boolean isPending(final String key) {
        boolean isPending = false;
        if (pendingDownloads != null
                && key != null) {
            isPending = pendingDownloads.contains(key);
        }
        return isPending;
    }

    public final boolean download(String fromUri) {
        return download(fromUri, false, false, null);
    }

    /**
     * Only QUEUED or DOWNLOADING items are cancelled; the request goes to FileDownloader, and its
     * CANCELLED broadcast is what updates the status and the download count.
     */
    public final void cancelDownload(final String fromUri) {
        if (cache != null
                && fromUri != null
                && fromUri.length() > 0) {
            CacheItem.Status status = cache.getStatus(fromUri);
            if (status == CacheItem.Status.QUEUED
                    || status == CacheItem.Status.DOWNLOADING) {

                Intent intent = new Intent("com.valvovel.music.classique_zaman_mp3.FileDownloader.action.CANCEL", null,
                        getApplicationContext(), FileDownloader.class);

                intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.FROM_URI", fromUri);
                intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.TIMESTAMP", System.currentTimeMillis());
                // The file tag lets the CANCELLED result be matched against currentFile, as with a
                // started download.
                intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.AUDIO_CACHE_FILENAME", currentFile);

                startService(intent);
            }
        }
    }

    /**
     * Needs a non-empty key, a cache, a network connection and a cached entry; it returns true
     * when those hold, even when no file was deleted. An existing file is removed in the
     * background, and the callback then marks the entry uncached and READY. A missing file gets
     * the same map update at once but no DELETED broadcast, and an empty path changes nothing.
     */
    public final boolean delete(final String key) {
        if (cache != null) {
            if (key != null && key.length() > 0) {

                if (NetworkUtils.isOnline()) {

                    if (cache.isCached(key)) {
                        final String path = cache.getPath(key);

                        if (path != null && path.length() > 0) {
                            if (new File(path).exists()) {
                                new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                    @Override
                                    public final void onDeleteResult(final boolean success) {
                                        if (success) {
                                            cache.setCached(key, false);
                                            cache.setStatus(key, CacheItem.Status.READY);

                                            sendDeleted(key, path);
                                        } else {
                                            String errorMessage = getString(R.string.unable_to_delete_file,
                                                    path);
                                            sendDeleteError(key, errorMessage);
                                        }
                                    }
                                }).execute(path);
                            } else {
                                cache.setCached(key, false);
                                cache.setStatus(key, CacheItem.Status.READY);
                            }
                        }

                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * With no cache this returns CacheItem.empty() instead of null, so callers can read the result
     * without a null check.
     */
    public final CacheItem getItem(String key) {
        CacheItem item;
        if (cache != null) {
            item = cache.getItem(key);
        } else {
            item = CacheItem.empty();
        }
        return item;
    }

    /**
     * False whenever no cache is active.
     */
    public final boolean contains(String key) {
        boolean contains = false;
        if (cache != null) {
            contains = cache.contains(key);
        }
        return contains;
    }

    public final boolean isCached(String key) {
        boolean isCached = false;

        if (cache != null) {
            isCached = cache.isCached(key);
        }

        return isCached;
    }

    /**
     * Returns an empty string rather than null when no cache is active.
     */
    public final String getPath(String key) {
        String path = "";
        if (cache != null) {
            path = cache.getPath(key);
        }
        return path;
    }

    public final String getFileName(String key) {
        String name = "";
        if (cache != null) {
            name = cache.getFileName(key);
        }
        return name;
    }

    final void sendLoaded(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.valvovel.music.classique_zaman_mp3.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Used for cancelled saves and cancelled loads alike; the filename tells them apart.
     */
    final void sendCancelled(final String filename) {
        Intent intent = new Intent();
        intent.setAction("com.valvovel.music.classique_zaman_mp3.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder around this service, so callers can reach it directly
        // within the process.
        return new LocalBinder<AudioCacheService>(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // AppContext.set runs first, before any other setup in onCreate.
        AppContext.set(this);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O; the channel is low importance, hidden
        // on the lock screen, and has no badge, lights or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.audio_manager_notification_channel);
            NotificationChannel channel = new NotificationChannel(
                    "audio_cache", channelName,
                    NotificationManager.IMPORTANCE_LOW);

            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);

            notificationManager.createNotificationChannel(channel);
        }

        // An EMPTY sentinel is treated like null and replaced with a real map, so later updates
        // have somewhere to go.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(),
                    deleteListener);
        }

        cache.statusListener = statusListener;

        // Each receiver is registered only while its field is null, and onDestroy nulls the field
        // after unregistering, so a receiver is never registered twice.
        if (fileDownloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.valvovel.music.classique_zaman_mp3.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.valvovel.music.classique_zaman_mp3.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.valvovel.music.classique_zaman_mp3.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.valvovel.music.classique_zaman_mp3.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.valvovel.music.classique_zaman_mp3.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            localBroadcastManager.registerReceiver(fileDownloaderReceiver,
                    intentFilter);
        }

        if (saverReceiver == null) {
            IntentFilter saverIntentFilter = new IntentFilter(
                    "com.valvovel.music.classique_zaman_mp3.AudioCacheSaver.broadcast.SAVED");
            saverIntentFilter.addAction("com.valvovel.music.classique_zaman_mp3.AudioCacheSaver.broadcast.CANCELLED");
            saverIntentFilter.addAction("com.valvovel.music.classique_zaman_mp3.AudioCacheSaver.broadcast.ERROR");
            saverIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            localBroadcastManager.registerReceiver(saverReceiver,
                    saverIntentFilter);
            // Reset here so that a save name left from before does not block the first startSave.
            savingFilename = "";
        }

        if (loaderReceiver == null) {
            IntentFilter loaderIntentFilter = new IntentFilter(
                    "com.valvovel.music.classique_zaman_mp3.AudioCacheLoader.broadcast.LOADED");
            loaderIntentFilter.addAction("com.valvovel.music.classique_zaman_mp3.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            loaderIntentFilter.addAction("com.valvovel.music.classique_zaman_mp3.AudioCacheLoader.broadcast.CANCELLED");
            loaderIntentFilter.addAction("com.valvovel.music.classique_zaman_mp3.AudioCacheLoader.broadcast.ERROR");
            loaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            localBroadcastManager.registerReceiver(loaderReceiver,
                    loaderIntentFilter);
            // Reset for the same reason, so the first load of any name goes ahead.
            loadingFilename = "";
        }

        if (updaterReceiver == null) {
            IntentFilter updaterIntentFilter = new IntentFilter("com.valvovel.music.classique_zaman_mp3.AudioCacheUpdater.broadcast.SAVED");
            updaterIntentFilter.addAction("com.valvovel.music.classique_zaman_mp3.AudioCacheUpdater.broadcast.CANCELLED");
            updaterIntentFilter.addAction("com.valvovel.music.classique_zaman_mp3.AudioCacheUpdater.broadcast.ERROR");
            updaterIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            localBroadcastManager.registerReceiver(updaterReceiver,
                    updaterIntentFilter);
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are removed first so that no late broadcast changes the map while it is being
        // saved and detached.
        if (fileDownloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }

        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }

        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // The save is started while cache still points at the map; startSave registers it in
        // cacheMaps, so the saver can still find it by name after cache is nulled.
        saveCurrent();

        if (cache != null) {
            // Detaching the listeners keeps a map left in the static registry from calling back
            // into this destroyed instance; switchFile reattaches listeners when a new instance
            // picks the map up.
            cache.statusListener = null;
            cache.deleteListener = null;
        }

        cache = null;

        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the platform to call onRebind instead of onBind when a client binds
        // again.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is dispatched on its action; START and SET_ITEM do nothing beyond starting
        // the service.
        String action = intent.getAction();
        if (action.equals("com.valvovel.music.classique_zaman_mp3.AudioCache.action.START")) {

        } else if (action.equals("com.valvovel.music.classique_zaman_mp3.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.extra.FILENAME");
            // With no filename extra, the current file is used; if that is empty too, the save or
            // load is skipped later by the empty-name check.
            if (filename == null || filename.length() == 0) {
                if (currentFile != null && currentFile.length() > 0) {
                    filename = currentFile;
                }
            }

            boolean saveRequired = true;

            // ONLY_IF_CHANGED makes the save depend on isChanged; without it the map is written
            // anyway.
            if (intent.getBooleanExtra("com.valvovel.music.classique_zaman_mp3.extra.ONLY_IF_CHANGED", false)) {
                saveRequired = isChanged();
            }

            if (saveRequired) {
                saveFile(filename);
            }
        } else if (action.equals("com.valvovel.music.classique_zaman_mp3.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                if (currentFile != null && currentFile.length() > 0) {
                    filename = currentFile;
                }
            }
            load(filename);
        } else if (action.equals("com.valvovel.music.classique_zaman_mp3.AudioCache.action.SET_ITEM")) {

        } else if (action.equals("com.valvovel.music.classique_zaman_mp3.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.valvovel.music.classique_zaman_mp3.extra.OVERWRITE", false);
            boolean autoPlay = intent.getBooleanExtra("com.valvovel.music.classique_zaman_mp3.extra.AUTOPLAY", false);
            PendingIntent autoPlayIntent = intent.getParcelableExtra(
                    "com.valvovel.music.classique_zaman_mp3.extra.AUTOPLAY_INTENT");
            download(fromUri, overwrite, autoPlay, autoPlayIntent);
        } else if (action.equals("com.valvovel.music.classique_zaman_mp3.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.extra.FROM_URI");
            delete(fromUri);
        }

        // START_NOT_STICKY means the platform does not restart the service on its own after
        // killing it.
        return Service.START_NOT_STICKY;
    }

    /**
     * Handles each downloader result. A result tagged with currentFile, or one whose key is in the
     * active map, updates that map. A DOWNLOADED result for any other file is also passed to
     * AudioCacheUpdater.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            String filename = intent.getStringExtra(
                    "com.valvovel.music.classique_zaman_mp3.extra.AUDIO_CACHE_FILENAME");

            boolean isCurrentFile = filename != null &&
                    filename.equals(currentFile);

            if ("com.valvovel.music.classique_zaman_mp3.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra(
                        "com.valvovel.music.classique_zaman_mp3.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {

                    // Downloads started elsewhere still become pending here, so their later
                    // DOWNLOADED, CANCELLED or ERROR result is treated like one started by this
                    // service.
                    if (isCurrentFile ||
                            cache.contains(fromUri)) {

                        String toPath = intent.getStringExtra(
                                "com.valvovel.music.classique_zaman_mp3.extra.TO_PATH");
                        cache.setStatus(fromUri, CacheItem.Status.DOWNLOADING);
                        addPending(fromUri);

                        Intent downloadingIntent = new Intent();
                        downloadingIntent.setAction("com.valvovel.music.classique_zaman_mp3.AudioCache.broadcast.DOWNLOADING");
                        downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        downloadingIntent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.FROM_URI", fromUri);
                        downloadingIntent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.TO_PATH", toPath);
                        localBroadcastManager.sendBroadcast(downloadingIntent);
                    }
                }
            }

            if ("com.valvovel.music.classique_zaman_mp3.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra(
                        "com.valvovel.music.classique_zaman_mp3.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    // A result for another file whose key is not in the active map changes nothing
                    // here; it is handled only by the updater forwarding below.
                    if (!isCurrentFile &&
                            !cache.contains(fromUri)) {

                    } else {
                        String toPath = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.extra.TO_PATH");

                        cache.setCached(fromUri, true);
                        cache.setStatus(fromUri, CacheItem.Status.DOWNLOADED);

                        final boolean autoPlay = intent.getBooleanExtra("com.valvovel.music.classique_zaman_mp3.extra.AUTOPLAY", false);

                        // Autoplay fires only when the flag was sent; a PendingIntent cancelled in
                        // the meantime is ignored.
                        if (autoPlay) {
                            PendingIntent autoPlayIntent = intent.getParcelableExtra(
                                    "com.valvovel.music.classique_zaman_mp3.extra.AUTOPLAY_INTENT");

                            if (autoPlayIntent != null) {
                                try {
                                    autoPlayIntent.send();
                                } catch (PendingIntent.CanceledException e) {

                                }
                            }
                        }

                        // Read before the key is removed, since isPending would be false
                        // afterwards and the count would never be lowered.
                        boolean isPending = isCurrentFile || isPending(fromUri);

                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        sendDownloaded(fromUri, toPath);

                        // Only downloads counted by this service lower downloadCount; the last one
                        // saves the map and removes the notification.
                        if (isPending) {
                            downloadCount -= 1;
                            if (downloadCount <= 0) {
                                downloadCount = 0;
                                saveCurrent();
                                stopForeground(true);
                            }
                        }
                    }

                    // Downloads for another cache file are recorded by the updater service.
                    if (!isCurrentFile) {
                        String key = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.extra.FROM_URI");
                        String path = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.extra.TO_PATH");

                        if (filename != null && !filename.isEmpty()
                                && key != null && !key.isEmpty()
                                && path != null && !path.isEmpty()) {
                            Intent svcIntent = new Intent(
                                    "com.valvovel.music.classique_zaman_mp3.AudioCacheUpdater.action.SET_DOWNLOADED", null,
                                    AudioCacheService.this.getApplicationContext(), AudioCacheUpdater.class);
                            // putExtras copies every incoming extra first; the three explicit puts
                            // after it replace any extras with the same names.
                            svcIntent.putExtras(intent.getExtras());
                            // All original extras, AUTOPLAY and AUTOPLAY_INTENT included, are copied along.
                            svcIntent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.AUDIO_CACHE_FILENAME", filename);
                            svcIntent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.KEY", key);
                            svcIntent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.PATH", path);
                            ContextCompat.startForegroundService(AudioCacheService.this, svcIntent);
                        }
                    }
                }
            }

            if ("com.valvovel.music.classique_zaman_mp3.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {

                    if (isCurrentFile || cache.contains(fromUri)) {

                        // Missing byte extras default to 0, which gives a progress bar of 0 out of
                        // 0.
                        long progressBytes = intent.getLongExtra("com.valvovel.music.classique_zaman_mp3.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra("com.valvovel.music.classique_zaman_mp3.extra.TOTAL_BYTES", 0);
                        String toPath = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.extra.TO_PATH");

                        String fileName = "";

                        // Keeps the part after the last separator: "/sdcard/music/song.mp3" gives
                        // "song.mp3". A path with no '/' falls back to '\\', so "a\\b.mp3" gives
                        // "b.mp3", and with neither the whole path is shown.
                        if (toPath != null) {
                            fileName = toPath;
                            int lastIndex = toPath.lastIndexOf('/');
                            if (lastIndex < 0) {
                                lastIndex = toPath.lastIndexOf('\\');
                            }
                            if (lastIndex >= 0) {
                                lastIndex += 1;
                                fileName = toPath.substring(lastIndex);
                            }
                        }

                        NotificationCompat.Builder builder = getNotificationBuilder();
                        Notification notification = builder.setContentText(fileName)
                                .setProgress((int) totalBytes, (int) progressBytes, false)
                                .build();

                        // Posting under the same id as startForeground updates the foreground
                        // notification in place.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            }

            if ("com.valvovel.music.classique_zaman_mp3.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isCurrentFile || cache.contains(fromUri)) {

                        // The status changes for any matching item, but only tracked downloads
                        // lower the count.
                        cache.setStatus(fromUri, CacheItem.Status.CANCELLED);

                        if (isCurrentFile || isPending(fromUri)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(fromUri);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }

                            downloadCount -= 1;
                            if (downloadCount <= 0) {
                                downloadCount = 0;
                                saveCurrent();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }

            if ("com.valvovel.music.classique_zaman_mp3.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isCurrentFile || cache.contains(fromUri)) {
                        cache.setStatus(fromUri, CacheItem.Status.ERROR);
                        // A specific message goes out with the failing key; otherwise the generic
                        // sendError broadcast is used.
                        String errorMsg = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.extra.ERROR_MESSAGE");
                        if (errorMsg != null && errorMsg.length() > 0) {
                            Intent errorIntent = new Intent();
                            errorIntent.setAction("com.valvovel.music.classique_zaman_mp3.AudioCache.broadcast.ERROR");
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            errorIntent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.ERROR_MESSAGE", errorMsg);
                            errorIntent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.FILE", fromUri);
                            localBroadcastManager.sendBroadcast(errorIntent);
                        } else {
                            sendError();
                        }

                        // Same bookkeeping as for cancellation: untrack the key and end the
                        // foreground when it was the last download.
                        if (isCurrentFile || isPending(fromUri)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(fromUri);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            downloadCount -= 1;
                            if (downloadCount <= 0) {
                                downloadCount = 0;
                                saveCurrent();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only on results whose filename equals savingFilename, so results for an earlier name
     * that was replaced are dropped.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if ("com.valvovel.music.classique_zaman_mp3.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra(
                        "com.valvovel.music.classique_zaman_mp3.extra.FILENAME");
                if (filename != null &&
                        filename.equals(savingFilename)) {

                    // Stamping the save time makes isChanged false until the next status change.
                    lastSaveTime = System.currentTimeMillis();

                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.valvovel.music.classique_zaman_mp3.AudioCache.broadcast.SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.valvovel.music.classique_zaman_mp3.extra.FILENAME", filename);
                    localBroadcastManager.sendBroadcast(savedIntent);

                    // Clearing the name before the pending load lets a later save of the same file
                    // start again.
                    savingFilename = "";

                    // A queued load starts once the save has ended, whether it succeeded, was
                    // cancelled or failed.
                    if (pendingFile != null && pendingFile.length() > 0) {
                        load(pendingFile);
                        pendingFile = "";
                    }
                }
            }

            if ("com.valvovel.music.classique_zaman_mp3.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra(
                        "com.valvovel.music.classique_zaman_mp3.extra.FILENAME");
                if (filename != null &&
                        filename.equals(savingFilename)) {

                    sendCancelled(filename);

                    savingFilename = "";

                    if (pendingFile != null && pendingFile.length() > 0) {
                        load(pendingFile);
                        pendingFile = "";
                    }
                }
            }

            if ("com.valvovel.music.classique_zaman_mp3.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra(
                        "com.valvovel.music.classique_zaman_mp3.extra.FILENAME");
                if (filename != null &&
                        filename.equals(savingFilename)) {

                    sendError();

                    savingFilename = "";

                    if (pendingFile != null && pendingFile.length() > 0) {
                        load(pendingFile);
                        pendingFile = "";
                    }
                }
            }
        }
    }

    /**
     * Handles both ordinary loads of the current file and MERGE_AND_DELETE loads started by
     * mergeCache; the extra decides which path a result takes.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.valvovel.music.classique_zaman_mp3.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    boolean mergeAndDelete = intent.getBooleanExtra("com.valvovel.music.classique_zaman_mp3.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDelete) {
                        // A merge of the current file into itself is skipped, and so is a merge
                        // whose map was not registered under that name.
                        if (!filename.equals(currentFile)) {
                            AudioCacheMap existingMap = AudioCacheService.getCacheMap(filename);
                            if (existingMap != null) {
                                existingMap.deleteListener = AudioCacheService.this.deleteListener;
                                existingMap.statusListener = AudioCacheService.this.statusListener;

                                // The active map's entries are copied into the loaded map, which
                                // then becomes the active one.
                                if (existingMap != cache && cache != null) {
                                    existingMap.mergeFrom(cache);
                                }

                                cache = existingMap;
                                // Registered again under the current name so that later lookups
                                // find the merged map; with an empty currentFile putCacheMap
                                // ignores it.
                                AudioCacheService.putCacheMap(currentFile, cache);

                                // The merged cache file is no longer needed.
                                File cacheFile = getFileStreamPath(filename);
                                // getFileStreamPath resolves the name inside the app's private
                                // files directory.
                                String path = cacheFile.getAbsolutePath();
                                if (cacheFile.exists()) {
                                    new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                        @Override
                                        public final void onDeleteResult(final boolean success) {
                                        }
                                    }).execute(path);
                                }

                                // Flagging the name stops mergeCache from loading it again after
                                // its file has been deleted.
                                markNotFound(AudioCacheService.this, filename);

                                if (cacheMaps != null) {
                                    cacheMaps.remove(filename);
                                }
                                // The merge counts as a change, so the next saveCurrent writes the
                                // combined map.
                                lastChangeTime = System.currentTimeMillis();

                                sendLoaded(filename);
                            }
                        }
                    } else {
                        // An ordinary load only takes effect when it is for the current file;
                        // switchFile then adopts or merges into the registered map.
                        if (filename.equals(currentFile)) {
                            switchFile(filename, true);

                            if (filename.equals(pendingFile)) {
                                pendingFile = "";
                            }

                            lastChangeTime = System.currentTimeMillis();

                            sendLoaded(filename);

                            // Cleared last, so a new load of the same name can be requested after
                            // this one.
                            loadingFilename = "";
                        }
                    }
                }
            }

            if ("com.valvovel.music.classique_zaman_mp3.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.extra.FILENAME");
                if (filename != null && filename.equals(loadingFilename)) {
                    // Only the load being tracked is reported; a cancelled merge-load sends
                    // nothing.
                    sendCancelled(filename);
                    loadingFilename = "";
                }
            }

            if ("com.valvovel.music.classique_zaman_mp3.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.valvovel.music.classique_zaman_mp3.extra.MERGE_AND_DELETE", false);

                // A missing merge source is only flagged, while a missing file for the tracked
                // load is reported as an error.
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, filename);
                } else {
                    if (filename != null && filename.equals(loadingFilename)) {
                        sendError();
                        loadingFilename = "";
                    }
                }
            }

            if ("com.valvovel.music.classique_zaman_mp3.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.valvovel.music.classique_zaman_mp3.extra.MERGE_AND_DELETE", false);

                // Errors from merge-loads are dropped without any broadcast.
                if (!mergeAndDelete) {
                    if (filename != null && filename.equals(loadingFilename)) {
                        sendError();
                        loadingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Receives the results of the SET_DOWNLOADED requests forwarded by FileDownloaderReceiver for
     * downloads tagged with another cache file.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if ("com.valvovel.music.classique_zaman_mp3.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.extra.KEY");
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.extra.PATH");

                    // The autoplay flag and intent are there because the forwarded request copied
                    // every extra of the downloader's broadcast.
                    boolean autoPlay = intent.getBooleanExtra("com.valvovel.music.classique_zaman_mp3.extra.AUTOPLAY", false);

                    if (autoPlay) {
                        PendingIntent autoPlayIntent = intent.getParcelableExtra(
                                "com.valvovel.music.classique_zaman_mp3.extra.AUTOPLAY_INTENT");
                        if (autoPlayIntent != null) {
                            try {
                                autoPlayIntent.send();
                            } catch (PendingIntent.CanceledException e) {

                            }
                        }
                    }

                    // A tracked key also lowers the count and may end the foreground; in both
                    // branches a DOWNLOADED broadcast goes out.
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        sendDownloaded(key, path);

                        downloadCount -= 1;
                        if (downloadCount <= 0) {
                            downloadCount = 0;
                            saveCurrent();
                            stopForeground(true);
                        }
                    } else {
                        sendDownloaded(key, path);
                    }
                }
            } else if ("com.valvovel.music.classique_zaman_mp3.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.extra.KEY");
                if (key != null && key.length() > 0) {
                    // Cancellation only untracks the key and lowers the count; no broadcast is
                    // sent here.
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        downloadCount -= 1;
                        if (downloadCount <= 0) {
                            downloadCount = 0;
                            saveCurrent();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.valvovel.music.classique_zaman_mp3.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.extra.KEY");
                if (key != null && key.length() > 0) {
                    // An updater error is handled like a cancellation, with no error broadcast
                    // from this receiver.
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        downloadCount -= 1;
                        if (downloadCount <= 0) {
                            downloadCount = 0;
                            saveCurrent();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }
}
