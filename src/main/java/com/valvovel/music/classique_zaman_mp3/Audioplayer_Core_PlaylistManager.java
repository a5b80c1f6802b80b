/*
 * Manages one shared playlist in a background IntentService. Each queued LOAD, EXPAND or SAVE
 * intent runs to completion on the worker thread, while CANCEL is caught earlier in onStartCommand
 * on the main thread so it can stop the job already running. LOAD reads a file through
 * PlaylistLoader, EXPAND builds a fuller playlist from four string-array resources with
 * PlaylistExpander, and SAVE writes a playlist out again. The result of LOAD and EXPAND is kept in
 * the static currentPlaylist, which later EXPAND and SAVE intents work on, and AudioService is
 * told about it directly. Each LOAD, EXPAND and SAVE ends in a local broadcast, and each status
 * change is also written to shared preferences.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.valvovel.music.classique_zaman_mp3.Playlist.PlaylistExpander;
import com.valvovel.music.classique_zaman_mp3.Playlist.PlaylistLoader;
import com.valvovel.music.classique_zaman_mp3.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs each LOAD, EXPAND and SAVE intent one at a time on the IntentService worker thread. The
 * status is mirrored into shared preferences so other components can query it through readStatus
 * without binding to the service.
 * It is the playlist manager of the player Audioplayer_1579287655_ec661c20dc, whose name
 * its action, broadcast and preference names carry.
 */
public class Audioplayer_Core_PlaylistManager extends IntentService {

    /**
     * Written on the worker thread and read from onStartCommand and onDestroy on the main thread,
     * hence volatile. Each load and each save replaces it, so a cancel reaches only the latest
     * one.
     */
    private volatile PlaylistLoader playlistLoader;
    /**
     * Set by each EXPAND and kept after expansion ends, so its cancelled flag is still checked by
     * later LOAD intents.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * Mirrors the last value passed to setStatus. broadcastError and the PLAYLIST_NOT_LOADED
     * broadcast read it, so the status must be set before those broadcasts are built.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set only in onStartCommand and never cleared in this class, so once set it applies to every
     * later intent this service instance handles.
     */
    private volatile boolean cancelRequested;
    /**
     * Static, so it outlives the service instance. LOAD, EXPAND and setCurrentPlaylist write it,
     * and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

    /**
     * Builds a LOAD intent with a maximum age of 0, which loadPlaylist treats as no age limit; an
     * intent without that extra gets the 86400000 ms default in onHandleIntent instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287655_ec661c20dc.PlaylistManager.action.LOAD", null, context, Audioplayer_Core_PlaylistManager.class);
        intent.putExtra("com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale, is not found or raises an I/O
     * error. A failure sets ERROR_LOADING; a cancel leaves the status for the caller to set.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        this.playlistLoader = new PlaylistLoader();
        if (this.playlistLoader != null)
            try {
                // The age is measured from the moment loading started, not from when it finished.
                long startMillis = System.currentTimeMillis();
                this.playlistLoader.load(this, filename);
                // When the loader was cancelled, no status is set here and null is returned;
                // onHandleIntent then sets CANCELLED_LOADING.
                if (!this.playlistLoader.isCancelled())
                    if (!this.playlistLoader.hasError()) {
                        // Example: with a limit of 86400000 ms, a playlist stamped 90000000 ms
                        // before start gives ageMillis 90000000, which is over the limit, so the
                        // status becomes STALE. A timestamp later than start gives a negative age,
                        // which is also STALE.
                        long ageMillis = startMillis - this.playlistLoader.timestamp;
                        // A positive maximum age rejects playlists that are older or dated in the future
                        if ((maxAgeMillis <= 0) || ((0 <= ageMillis) && (ageMillis <= maxAgeMillis))) {
                            playlist = this.playlistLoader.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                            // AudioService hears of the playlist here, before onHandleIntent
                            // checks for a cancel, so it can receive a playlist that is then
                            // reported as cancelled.
                            AudioService.onPlaylistLoaded(playlist);
                        } else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
            } catch (FileNotFoundException ex) {
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // first to yield NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        return playlist;
    }

    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Mode 0 is MODE_PRIVATE, the same file saveStatus writes. The stored value lasts beyond
        // the service, so this returns the last status written even when no intent is running. An
        // unset key gives UNKNOWN, and a stored name that is not a PlaylistStatus constant makes
        // valueOf throw IllegalArgumentException.
        SharedPreferences preferences = wrapper.getSharedPreferences("com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287655_ec661c20dc.PlaylistManager", 0);
        if ((preferences != null) && (preferences.contains("STATUS")))
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * These helpers read only the persisted status, so they work without binding to or starting
     * the service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Matches the start of every action and broadcast name this class uses; the extra names use a
     * different prefix.
     */
    public static String getActionPrefix() {
        return "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287655_ec661c20dc.PlaylistManager.";
    }

    public Audioplayer_Core_PlaylistManager() {
        // The name given to super names the IntentService worker thread.
        super("Audioplayer_1579287655_ec661c20dc_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this manager, so broadcasts stay within the app process.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is left alone so a save can finish; otherwise a
        // loader that is loading or saving is marked CANCELLED.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.playlistLoader != null) {
                if ((this.playlistLoader.isLoading()) || (this.playlistLoader.isSaving()))
                    this.playlistLoader.state = LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status, when it is running or pending.
        if (this.playlistExpander != null)
            if ((this.playlistExpander.isRunning()) || (playlistExpander.isPending()))
                playlistExpander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287655_ec661c20dc.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is written before the filename check, so readers see it even for an
                // intent that is rejected at once.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.FILENAME");
                long maxAgeMilliseconds = intent.getLongExtra("com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                Playlist loadedList = null;
                // A null or empty filename fails at once with ERROR_LOADING and an ERROR
                // broadcast, without creating a loader.
                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    loadedList = loadPlaylist(filename, maxAgeMilliseconds);
                    // The cancel check comes before the null check, so a cancel turns even a
                    // successful load into CANCELLED_LOADING and leaves currentPlaylist unchanged.
                    // The expander term can be true because of an earlier cancelled EXPAND.
                    if ((this.cancelRequested) || (((this.playlistLoader != null) && (this.playlistLoader.isCancelled()))) || (((this.playlistExpander != null) && (this.playlistExpander.isCancelled())))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedList != null) {
                        if (loadedList != null) {
                            Intent newintent = new Intent();
                            newintent.setAction("com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287655_ec661c20dc.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            newintent.addCategory("android.intent.category.DEFAULT");
                            // Stored before sending, so receivers can fetch it through
                            // getCurrentPlaylist; the broadcast itself carries only the filename
                            // and playlist id.
                            currentPlaylist = loadedList;
                            newintent.putExtra("com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.FILENAME", filename);
                            newintent.putExtra("com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.PLAYLIST_ID", loadedList.id);
                            this.broadcastManager.sendBroadcast(newintent);
                        }
                    } else {
                        Intent intent2 = new Intent();
                        intent2.setAction("com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287655_ec661c20dc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intent2.addCategory("android.intent.category.DEFAULT");
                        // The STATUS extra tells receivers why nothing loaded: NOT_FOUND, STALE
                        // or ERROR_LOADING.
                        intent2.putExtra("com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.STATUS", this.status.name());
                        intent2.putExtra("com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.FILENAME", filename);
                        this.broadcastManager.sendBroadcast(intent2);
                    }
                }
            } else if ("com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287655_ec661c20dc.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND works on whatever currentPlaylist holds. With none, it ends in
                // ERROR_EXPANDING and an error broadcast with no filename or id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    Playlist expandedList = null;
                    // Each resource id defaults to 0, which getStringArray cannot resolve and
                    // answers with Resources.NotFoundException, so all four extras must be
                    // supplied.
                    int filesResId = intent.getIntExtra("com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String pathFilename = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.FILENAME");
                    boolean shouldSaveAfterExpanding = false;
                    // A null filename passes this test, because the empty-string equals check is
                    // false for null; savePlaylist then rejects it. Example: SAVE_AFTER_EXPANDING
                    // true with no FILENAME extra gives EXPANDED, then ERROR_SAVING.
                    if ((!"".equals(pathFilename)) && (intent.getBooleanExtra("com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
                        shouldSaveAfterExpanding = true;
                    // A cancel that arrived before this point stops the expansion before any
                    // resources are read.
                    if (this.cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            this.playlistExpander = new PlaylistExpander(playlist.id, playlist.name);
                            if (this.playlistExpander != null) {
                                String[] strFiles = resources.getStringArray(
                                        filesResId);
                                String[] strTitles = resources.getStringArray(
                                        titlesResId);
                                String[] strDescs = resources.getStringArray(
                                        descriptionsResId);
                                String[] strTrackTypes = resources.getStringArray(
                                        trackTypesResId);
                                // The playlist metadata is copied onto the expander before expand
                                // runs, so the built playlist keeps it. The arrays are passed as
                                // files, titles, descriptions and track types, in that order.
                                PlaylistExpander expander = this.playlistExpander;
                                expander.description = playlist.description;
                                expander.artwork = playlist.artwork;
                                expander.title = playlist.title;
                                expander.author = playlist.author;
                                expandedList = expander.expand(strFiles, strTitles, strDescs, strTrackTypes).build();
                            }
                        }
                    }
                    // A cancel during expansion takes precedence over a built result.
                    if ((this.playlistExpander != null) && (this.playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedList != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist before currentPlaylist is
                        // replaced and the broadcast is sent.
                        AudioService.onPlaylistExpanded(expandedList);
                        if (expandedList != null) {
                            Intent intent3 = new Intent();
                            intent3.setAction("com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287655_ec661c20dc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent3.addCategory("android.intent.category.DEFAULT");
                            currentPlaylist = expandedList;
                            intent3.putExtra("com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.PLAYLIST_ID", expandedList.id);
                            this.broadcastManager.sendBroadcast(intent3);
                        }
                        if (shouldSaveAfterExpanding) {
                            // Saving after the broadcast moves the status on to SAVING, then to
                            // SAVED or ERROR_SAVING, so readStatus no longer shows EXPANDED.
                            savePlaylist(expandedList, pathFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287655_ec661c20dc.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String pathFilename = intent.getStringExtra("com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.FILENAME");
                // Saves whatever currentPlaylist holds; with none it ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, pathFilename);
            } else if ("com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287655_ec661c20dc.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // onStartCommand runs on the main thread as soon as the intent arrives, while
            // onHandleIntent would reach CANCEL only after the current job, so the cancel takes
            // effect here.
            if ("com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287655_ec661c20dc.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelRequested = true;
                if (this.playlistLoader != null)
                    this.playlistLoader.state = LoaderState.CANCELLED;
                if (this.playlistExpander != null)
                    this.playlistExpander.cancel();
                // stopSelf leads to onDestroy, which checks the loader and expander again.
                stopSelf();
            }
        }
        // CANCEL is still passed on and queued, and onHandleIntent then does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The parameter hides the static currentPlaylist of the same name. Both SAVE and
     * save-after-expand call this method, which is why SAVING is set again inside it.
     */
    private void savePlaylist(Playlist currentPlaylist, String filename) {
        if ((currentPlaylist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replacing playlistLoader with a loader holding this playlist lets a CANCEL or
            // onDestroy reach the save.
            this.playlistLoader = new PlaylistLoader(currentPlaylist);
            if (this.playlistLoader != null)
                try {
                    this.playlistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287655_ec661c20dc.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287655_ec661c20dc.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        // The status name comes from the field, so callers must set the status first. The filename
        // and id extras are added only when non-null.
        intent.putExtra("com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        saveStatus("STATUS", playlistStatus);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences pref = getSharedPreferences("com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287655_ec661c20dc.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously on the worker thread, so a readStatus right after
                // sees the new value; its boolean result is not checked.
                editor.commit();
            }
        }
    }

    /**
     * Sets the playlist that later EXPAND and SAVE intents work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
}
