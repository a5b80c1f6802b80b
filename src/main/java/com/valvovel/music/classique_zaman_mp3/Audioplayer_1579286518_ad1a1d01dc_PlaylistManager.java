/*
 * Runs playlist work on an IntentService worker thread: it loads a playlist file, expands the
 * current playlist from string-array resources, or saves it to a file. Each step writes a
 * PlaylistStatus to a volatile field and to shared preferences under the key STATUS, so readStatus
 * and the is... helpers can report progress from any context. Results go out as local broadcasts
 * carrying the file name, playlist id or status name. A loaded or expanded playlist becomes the
 * process-wide current playlist, which EXPAND and SAVE then read. A CANCEL intent is caught in
 * onStartCommand on the main thread, which marks the loader and expander cancelled and stops the
 * service.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1579286518_ad1a1d01dc_PlaylistManager
extends IntentService {
    /**
     * Resource ids of the four string arrays that EXPAND reads (file URIs, titles, descriptions,
     * track types); each one reads as 0 when the extra is absent.
     */
    static final String EXTRA_FILES_RES_ID = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * File name for LOAD and SAVE; for EXPAND, any value other than an empty string lets
     * SAVE_AFTER_EXPANDING take effect.
     */
    static final String EXTRA_FILENAME = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.FILENAME";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.STATUS";
    /**
     * Maximum file age for LOAD; 0 or less turns the staleness check off.
     */
    static final String EXTRA_MAX_AGE_MILLISECS = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_PLAYLIST_ID = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Actions and broadcasts share the prefix returned by getActionPrefix, while the extras above
     * use a shorter prefix without the Audioplayer part.
     */
    static final String ACTION_LOAD = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286518_ad1a1d01dc.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286518_ad1a1d01dc.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286518_ad1a1d01dc.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286518_ad1a1d01dc.PlaylistManager.action.CANCEL";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286518_ad1a1d01dc.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286518_ad1a1d01dc.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286518_ad1a1d01dc.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286518_ad1a1d01dc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286518_ad1a1d01dc.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PREFS_NAME = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286518_ad1a1d01dc.PlaylistManager";
    /**
     * Static, so every instance in the process shares it: set after a successful load or expand,
     * read by EXPAND and SAVE, and left unchanged on failure.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and cancel it while
     * onHandleIntent uses it on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a CANCEL intent and never cleared, so later LOAD and EXPAND intents handled by this
     * same instance take their cancelled paths.
     */
    private volatile boolean cancelled;
    /**
     * Null until onCreate; onHandleIntent runs only after onCreate, so the broadcast helpers see
     * it set.
     */
    private LocalBroadcastManager broadcaster = null;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1579286518_ad1a1d01dc_PlaylistManager() {
        super("Audioplayer_1579286518_ad1a1d01dc_PlaylistManager");
    }

    /**
     * Builds a LOAD intent with max age 0, which turns the staleness check off, so the file loads
     * however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579286518_ad1a1d01dc_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the load is cancelled or fails, or the file is stale,
     * missing or unreadable; status records which case it was. Only a parsed list reaches
     * AudioService.
     */
    private Playlist loadPlaylist(String playlistFileName, long maxAgeMs) {
        long t;
        // A new loader for each call; the field is what onStartCommand and onDestroy mark
        // cancelled.
        this.playlistFile = new Playlist.PlaylistLoader();
        // Every path in the body returns or breaks, so the body runs once.
        do {
            if (this.playlistFile == null) {
                return null;
            }
            try {
                // The clock is read before load, so the age counts from the start of the load.
                t = System.currentTimeMillis();
                this.playlistFile.load(this, playlistFileName);
                // A cancelled or failed load leaves the loop, and the status set after the loop
                // tells the two cases apart.
                if (this.playlistFile.isCancelled() || this.playlistFile.hasError()) break;
                long age = t - this.playlistFile.timestamp;
                // A negative age means the file's timestamp is ahead of the clock, and it
                // counts as stale. Example: max 86400000 and a file written 25 hours ago gives age
                // 90000000, so STALE.
                if (maxAgeMs > 0 && (age < 0 || age > maxAgeMs)) {
                    this.setStatus(PlaylistStatus.STALE);
                    return null;
                }
                Playlist list = this.playlistFile.getPlaylist(this);
                this.setStatus(PlaylistStatus.FRESH);
                // AudioService hears of the list here, before onHandleIntent makes it current and
                // broadcasts PLAYLIST_LOADED.
                AudioService.onPlaylistLoaded(list);
                return list;
            }
            catch (FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
                return null;
            }
            catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
        } while (true);
        this.setStatus(this.playlistFile.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
        return null;
    }

    /**
     * Every status change goes through here, keeping the field read by broadcastError equal to the
     * stored value read by readStatus.
     */
    private void setStatus(PlaylistStatus s) {
        this.status = s;
        this.saveStatus("STATUS", s);
    }

    private void saveStatus(String name, PlaylistStatus status) {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences preferences = this.getSharedPreferences(PREFS_NAME, 0);
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        if (preferencesEditor == null) {
            return;
        }
        preferencesEditor.putString(name, status.name());
        // commit writes synchronously on the worker thread, so a readStatus after this returns
        // sees the new value.
        preferencesEditor.commit();
    }

    /**
     * A null or empty path fails at once with ERROR_SAVING and an error broadcast; a null path is
     * left out of that broadcast.
     */
    private void savePlaylist(Playlist playlist, String relativePath) {
        if (playlist == null || relativePath == null || "".equals(relativePath)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(relativePath, null);
            return;
        }
        this.setStatus(PlaylistStatus.SAVING);
        // The playlist is wrapped in a loader held in playlistFile, so a CANCEL during the save
        // can mark it cancelled; onDestroy skips this while the status is SAVING.
        this.playlistFile = new Playlist.PlaylistLoader(playlist);
        if (this.playlistFile == null) {
            return;
        }
        try {
            this.playlistFile.save(this, relativePath);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastPlaylistSaved(relativePath);
            return;
        }
        catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(relativePath, null);
            return;
        }
    }

    private void broadcastPlaylistSaved(String playlistFileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, playlistFileName);
        this.broadcaster.sendBroadcast(intent);
    }

    /**
     * Takes the status from the field, so callers must call setStatus before this to report the
     * right case.
     */
    private void broadcastError(String playlistFileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (playlistFileName != null) {
            intent.putExtra(EXTRA_FILENAME, playlistFileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public static String getActionPrefix() {
        return "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286518_ad1a1d01dc.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns UNKNOWN when nothing is stored; a stored name that is not a PlaylistStatus constant
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, 0);
        if (preferences != null && preferences.contains("STATUS")) {
            String statusName = preferences.getString("STATUS", status.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return Audioplayer_1579286518_ad1a1d01dc_PlaylistManager.readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Reads the stored value, and onDestroy writes no status, so the result is whatever the last
     * handled step set.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = Audioplayer_1579286518_ad1a1d01dc_PlaylistManager.readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = Audioplayer_1579286518_ad1a1d01dc_PlaylistManager.readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is loading or saving is marked cancelled, except while the status is
        // SAVING.
        if (this.status != PlaylistStatus.SAVING && this.playlistFile != null && (this.playlistFile.isLoading() || this.playlistFile.isSaving())) {
            this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * IntentService calls this on its worker thread for one intent at a time, in arrival order.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String name;
        Resources resources;
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            long maxAgeMs;
            // LOADING is stored before the name check, so an invalid name moves the status from
            // LOADING to ERROR_LOADING.
            this.setStatus(PlaylistStatus.LOADING);
            name = intent.getStringExtra(EXTRA_FILENAME);
            // defaults to one day
            maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            if (name == null || "".equals(name)) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(name, null);
                return;
            }
            Playlist playlist = this.loadPlaylist(name, maxAgeMs);
            // The cancel check comes after the load and overrides its result: a loaded list is
            // dropped and reported as CANCELLED_LOADING, although loadPlaylist may already have
            // passed it to AudioService.
            if (this.cancelled || this.playlistFile != null && this.playlistFile.isCancelled() || this.expander != null && this.expander.isCancelled()) {
                this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                this.broadcastError(name, null);
                return;
            }
            if (playlist != null) {
                if (playlist == null) return;
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                broadcastIntent.addCategory("android.intent.category.DEFAULT");
                // The list is made current before the broadcast, so receivers that call
                // getCurrentPlaylist get the new list.
                Audioplayer_1579286518_ad1a1d01dc_PlaylistManager.setCurrentPlaylist(playlist);
                broadcastIntent.putExtra(EXTRA_FILENAME, name);
                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                this.broadcaster.sendBroadcast(broadcastIntent);
                return;
            }
            // The status extra lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcastIntent.addCategory("android.intent.category.DEFAULT");
            broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
            broadcastIntent.putExtra(EXTRA_FILENAME, name);
            this.broadcaster.sendBroadcast(broadcastIntent);
            return;
        }
        if (ACTION_EXPAND.equals(action)) {
            Playlist partialPlaylist = null;
            Playlist newPlaylist = null;
            this.setStatus(PlaylistStatus.EXPANDING);
            // EXPAND needs a playlist left current by an earlier LOAD or EXPAND.
            partialPlaylist = Audioplayer_1579286518_ad1a1d01dc_PlaylistManager.getCurrentPlaylist();
            if (partialPlaylist == null) {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, null);
                return;
            }
            String playlistId = partialPlaylist.id;
            // getStringArray throws Resources.NotFoundException for id 0, so an EXPAND intent must
            // carry all four resource ids.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            name = intent.getStringExtra(EXTRA_FILENAME);
            boolean saveAfterExpand = false;
            // A null name also passes this test, so saveAfterExpand can be true with no name, and
            // savePlaylist then reports ERROR_SAVING.
            if (!"".equals(name)) {
                saveAfterExpand = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            }
            if (this.cancelled) {
                newPlaylist = null;
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                this.broadcastError(null, partialPlaylist.id);
                return;
            } else if (partialPlaylist != null && (resources = this.getResources()) != null) {
                // Kept in a field so that onStartCommand and onDestroy can cancel it while expand
                // runs.
                this.expander = new Playlist.PlaylistExpander(partialPlaylist.id, partialPlaylist.name);
                if (this.expander != null) {
                    String[] uris = resources.getStringArray(filesResId);
                    String[] titles = resources.getStringArray(titlesResId);
                    String[] descriptions = resources.getStringArray(descriptionsResId);
                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                    // Copied so the expanded playlist keeps the partial one's title, author,
                    // artwork and description.
                    this.expander.title = partialPlaylist.title;
                    this.expander.author = partialPlaylist.author;
                    this.expander.artwork = partialPlaylist.artwork;
                    this.expander.description = partialPlaylist.description;
                    newPlaylist = this.expander.expand(uris, titles, descriptions, trackTypes).build();
                }
            }
            // A cancel during expand overrides a built playlist, which is then neither made
            // current nor broadcast.
            if (this.expander != null && this.expander.isCancelled()) {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                this.broadcastError(null, playlistId);
                return;
            }
            if (newPlaylist != null) {
                this.setStatus(PlaylistStatus.EXPANDED);
                // AudioService gets the new list before it becomes current and before
                // PLAYLIST_EXPANDED goes out.
                AudioService.onPlaylistExpanded(newPlaylist);
                if (newPlaylist == null) return;
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                broadcastIntent.addCategory("android.intent.category.DEFAULT");
                Audioplayer_1579286518_ad1a1d01dc_PlaylistManager.setCurrentPlaylist(newPlaylist);
                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                this.broadcaster.sendBroadcast(broadcastIntent);
                // The save runs after the EXPANDED broadcast, so receivers see EXPANDED first and
                // then SAVED or an error.
                if (saveAfterExpand) {
                    this.savePlaylist(newPlaylist, name);
                    return;
                }
                return;
            }
            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
            this.broadcastError(null, playlistId);
            return;
        }
        // Saves the current playlist; when there is none, savePlaylist reports ERROR_SAVING.
        if (ACTION_SAVE.equals(action)) {
            this.setStatus(PlaylistStatus.SAVING);
            Playlist playlist = Audioplayer_1579286518_ad1a1d01dc_PlaylistManager.getCurrentPlaylist();
            String saveFileName = intent.getStringExtra(EXTRA_FILENAME);
            this.savePlaylist(playlist, saveFileName);
            return;
        }
        // cancelling is handled in onStartCommand
        if (!ACTION_CANCEL.equals(action)) return;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so it takes effect while a long
        // load or expand is still running on the worker.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.playlistFile != null) {
                this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            this.stopSelf();
        }
        // CANCEL is still passed on and queued, and onHandleIntent then ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
