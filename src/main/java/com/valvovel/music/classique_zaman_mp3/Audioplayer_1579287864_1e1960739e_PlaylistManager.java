/*
 * Runs playlist loading, expanding and saving as queued jobs on an IntentService worker thread,
 * and reports each outcome through local broadcasts. onHandleIntent sends load intents to
 * loadPlaylist, expand intents to a Playlist.PlaylistExpander, and save intents to savePlaylist;
 * cancel intents are acted on at once in onStartCommand on the main thread. Every status change
 * goes through setStatus, which keeps an in-memory copy and writes it to SharedPreferences, so the
 * static getStatus helpers can report progress without the service instance. The playlist last
 * loaded or expanded is kept in a static field shared by all callers.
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

/**
 * IntentService handles one intent at a time on a single worker thread, so load, expand and save
 * jobs never overlap; onStartCommand and the lifecycle callbacks run on the main thread alongside
 * them.
 */
public class Audioplayer_1579287864_1e1960739e_PlaylistManager extends IntentService {
    /**
     * All four action strings are built from this prefix, which getActionPrefix returns with a
     * trailing dot so callers can recognise them.
     */
    private static final String PACKAGE_NAME =
            "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287864_1e1960739e.PlaylistManager";
    private static final String ACTION_LOAD = PACKAGE_NAME + ".action.LOAD";
    private static final String ACTION_SAVE = PACKAGE_NAME + ".action.SAVE";
    private static final String ACTION_EXPAND = PACKAGE_NAME + ".action.EXPAND";
    private static final String ACTION_CANCEL = PACKAGE_NAME + ".action.CANCEL";
    private static final String EXTRA_FILES_RES_ID =
            "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILENAME =
            "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS =
            "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
            "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.PLAYLIST_ID";

    private static final String BROADCAST_PACKAGE_NAME =
            "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287864_1e1960739e.PlaylistManager.broadcast";
    private static final String BROADCAST_ACTION_PLAYLIST_LOADED =
            BROADCAST_PACKAGE_NAME + ".PLAYLIST_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED =
            BROADCAST_PACKAGE_NAME + ".PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_SAVED =
            BROADCAST_PACKAGE_NAME + ".PLAYLIST_SAVED";
    private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED =
            BROADCAST_PACKAGE_NAME + ".PLAYLIST_EXPANDED";
    private static final String BROADCAST_ACTION_ERROR = BROADCAST_PACKAGE_NAME + ".ERROR";

    /**
     * Status is stored in a prefs file named after the service, so getStatus can read it through
     * any ContextWrapper.
     */
    private static final String SHARED_PREF_KEY = PACKAGE_NAME;
    private static final String SHARED_PREF_STATUS = "STATUS";

    /**
     * Static, so it outlives each service instance and getCurrentPlaylist can read it without one;
     * a successful load or expand replaces it.
     */
    private static Playlist currentPlaylist;

    /**
     * The volatile fields are written by the worker thread and read or changed by onStartCommand
     * and onDestroy on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel intent and never cleared in this class, so any later load or expand handled
     * by the same instance is reported as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Assigned in onCreate; every broadcast sent here goes through it.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1579287864_1e1960739e_PlaylistManager() {
        super("Audioplayer_1579287864_1e1960739e_PlaylistManager");

    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a load started with this
     * intent accepts a saved playlist of any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1579287864_1e1960739e_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    /**
     * Returns the loaded playlist, or null after setting a status that gives the reason: STALE,
     * CANCELLED_LOADING, ERROR_LOADING or NOT_FOUND.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;
        PlaylistStatus errorStatus = null;
        // Kept in the field rather than a local, so onStartCommand and onDestroy can mark this
        // load cancelled while load is running.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before load runs, so the age is measured from the moment
                // loading began.
                long currentTime = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasError()) {
                    // Example: with maxAgeMilliSecs 86400000 and a timestamp 90000000 ms before
                    // currentTime, age is 90000000 and the playlist is STALE; a timestamp later
                    // than currentTime gives a negative age and is also treated as stale.
                    long age = currentTime - loader.timestamp;
                    // A non-positive maximum age means the saved playlist never goes stale.
                    if (maxAgeMilliSecs > 0 && ((age < 0 || age > maxAgeMilliSecs))) {
                        setStatus(PlaylistStatus.STALE);
                        // Returns null with status STALE, which onHandleIntent passes on in its
                        // not-loaded broadcast.
                        return playlist;
                    }
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService receives the playlist before onHandleIntent stores it in
                    // currentPlaylist and broadcasts it.
                    AudioService.onPlaylistLoaded(playlist);
                } else {
                    errorStatus = loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING;
                }
            } catch (FileNotFoundException e) {
                // This catch must come before the IOException one, because FileNotFoundException
                // is a subclass of IOException; a missing file is reported as NOT_FOUND, not as
                // ERROR_LOADING.
                errorStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                errorStatus = PlaylistStatus.ERROR_LOADING;
            }
            // Only failure paths set a status here; the success path has already set FRESH.
            if (errorStatus != null) {
                setStatus(errorStatus);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when nothing is stored; Enum.valueOf throws IllegalArgumentException if the
     * stored text is not the name of a constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus s = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains(SHARED_PREF_STATUS)) {
                s = PlaylistStatus.valueOf(
                        sp.getString(SHARED_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return s;
    }

    public static String getActionPrefix() {
        return PACKAGE_NAME + ".";
    }

    /**
     * Lets other classes replace the shared playlist directly, without a load or expand job.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException from save all end in
     * ERROR_SAVING and an error broadcast carrying the filename; success sets SAVED and broadcasts
     * that.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Set before saving, so isSavingOrExpanding reports true and onDestroy does not mark
            // this loader cancelled.
            setStatus(PlaylistStatus.SAVING);
            // The loader is built around the playlist and kept in the field, where a cancel intent
            // can reach it.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Every status change passes through here, which keeps the in-memory field, read by
     * broadcastError and onDestroy, in step with the persisted value read by getStatus.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        putStatus(SHARED_PREF_STATUS, newStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a getStatus call made after setStatus returns
                // sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status field, so callers must first call setStatus with the failure
     * status; filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read only the persisted status, so they work without the running service;
     * LOADING or EXPANDING stays stored until the job sets another status.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus s = getStatus(context);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus s = getStatus(context);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running load or save is marked cancelled unless the status is SAVING, so a save in
        // progress is left to finish; the expander is cancelled only while pending or running.
        if (status != PlaylistStatus.SAVING && loader != null
                && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first, so isLoadingOrExpanding is true for the whole job.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the maximum age defaults to 24 * 60 * 60 * 1000 = 86400000
                // ms; createLoadIntent always supplies 0 instead.
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        (long) (24 * 60 * 60) * 1000);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // A cancel that arrives during the load replaces whatever status loadPlaylist
                    // set, FRESH included, and the result is neither stored in currentPlaylist nor
                    // broadcast.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced only on success, so a stale or
                            // failed load keeps the previous one.
                            currentPlaylist = playlist;
                            i.putExtra(EXTRA_FILENAME, filename);
                            i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(i);
                        }
                    } else {
                        Intent i = new Intent();
                        i.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // This is the status loadPlaylist set, such as STALE or NOT_FOUND, so
                        // receivers can tell why nothing was loaded.
                        i.putExtra(EXTRA_STATUS, status.name());
                        i.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(i);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion works on the shared currentPlaylist; when there is none, it fails at
                // once with ERROR_EXPANDING and no playlist id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null) {
                    String playlistId = currentPlaylist.id;
                    // Each of the four ids is passed to getStringArray, so each must name a
                    // string-array resource; a missing extra defaults to 0.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns the save off, but a null one does not; with the save
                    // flag set and a null filename, savePlaylist ends in ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    // A cancel already received by this instance skips expansion entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the field so a cancel intent can stop it mid-expansion; the
                            // playlist's metadata is copied onto it before expand so the built
                            // playlist keeps those fields.
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id,
                                    currentPlaylist.name);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.description = currentPlaylist.description;
                                expander.title = currentPlaylist.title;
                                expander.author = currentPlaylist.author;
                                expander.artwork = currentPlaylist.artwork;
                                expandedPlaylist =
                                        expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancelled expander is reported as cancelled even when a playlist was
                    // built.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told before the shared field changes and before the
                        // broadcast goes out.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Qualified because the local currentPlaylist hides the static field
                            // in this block.
                            Audioplayer_1579287864_1e1960739e_PlaylistManager.currentPlaylist = expandedPlaylist;
                            i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(i);
                        }
                        // The save runs after the EXPANDED broadcast, so receivers see EXPANDED
                        // before the status moves to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself; a null shared playlist or a missing
                // filename ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist currentPlaylist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf asks the service to stop, which leads to onDestroy and its own cancellation
            // checks.
            stopSelf();
        }
        // The cancel intent is still passed to super, so it is also queued and later reaches the
        // empty cancel branch in onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
