/*
 * Runs playlist jobs on the IntentService worker thread, one intent at a time. LOAD reads a
 * playlist file and checks its age. EXPAND rebuilds the cached playlist with extra tracks taken
 * from string-array resources. SAVE writes the cached playlist to a file. Each step records a
 * PlaylistStatus both in a field and in private SharedPreferences, so the static getStatus helpers
 * can report progress, and then sends a local broadcast carrying that status. A successful load or
 * expansion notifies AudioService and replaces the static cached playlist before its broadcast
 * goes out, while CANCEL is acted on in onStartCommand on the main thread.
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

public class Audioplayer_1579287154_1ba7d0c171_PlaylistManager
 extends IntentService {
    private static final String ACTION_PREFIX = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287154_1ba7d0c171.PlaylistManager.";

    private static final String PREFS_NAME = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287154_1ba7d0c171.PlaylistManager";
    private static final String STATUS_PREF_STATUS = "STATUS";

    private static final String LOAD_ACTION = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287154_1ba7d0c171.PlaylistManager.action.LOAD";
    /**
     * Used only when a LOAD intent has no max-age extra. createLoadIntent always puts 0, which
     * turns the check off.
     */
    private static final long LOAD_ACTION_MAX_AGE_MILLISECS = 1L * 24L * 60L * 60L * 1000L;		// 1 day.

    private static final String EXPAND_ACTION = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287154_1ba7d0c171.PlaylistManager.action.EXPAND";
    private static final String SAVE_ACTION = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287154_1ba7d0c171.PlaylistManager.action.SAVE";
    private static final String CANCEL_ACTION = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287154_1ba7d0c171.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

    public static final String PLAYLIST_LOADED_BROADCAST = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String PLAYLIST_NOT_LOADED_BROADCAST = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_LOAD_ERROR_BROADCAST = BROADCAST_PREFIX + "ERROR";

    public static final String PLAYLIST_SAVED_BROADCAST = BROADCAST_PREFIX + "PLAYLIST_SAVED";

    public static final String PLAYLIST_EXPANDED_BROADCAST = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    private static final String EXTRA_PREFIX = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.";

    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Replaced by broadcastLoaded and broadcastExpanded just before they send, and by
     * setCurrentPlaylist. Being static, it outlives each service instance.
     */
    private static Playlist currentPlaylist = null;			//	Cached playlist shared with the rest of the app.

    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because onHandleIntent assigns these on the worker thread while onStartCommand and
     * onDestroy read them on the main thread to cancel work in progress. The loader field is
     * replaced by both loading and saving.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * In-memory copy of the last status, whose name broadcastNotLoaded and broadcastError send.
     * getStatus reads the persisted copy instead.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set only by a CANCEL request. LOAD checks it after loading, and EXPAND checks it before
     * building the expander.
     */
    private volatile boolean cancelled;

    public Audioplayer_1579287154_1ba7d0c171_PlaylistManager() {
        super("Audioplayer_1579287154_1ba7d0c171_PlaylistManager");
    }

    /**
     * Builds a LOAD intent for this service; the file is echoed back in the result broadcast under
     * EXTRA_FILENAME. Because max age is 0, loads started this way accept a file of any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent result = new Intent(LOAD_ACTION, null, context, Audioplayer_1579287154_1ba7d0c171_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filename);
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);		// 0L disables the age check.
        return result;
    }

    /**
     * Reads the status written by saveStatus, so callers outside the service still see the last
     * step after the service has stopped. With no stored value the result is UNKNOWN, and a stored
     * name is mapped back with valueOf.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains(STATUS_PREF_STATUS))) {
            String s = prefs.getString(STATUS_PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(s);
        }

        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Set the cached playlist.
     *
     * @param newPlaylist the playlist to cache
     */
    static void setCurrentPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * True while a LOAD or EXPAND job is between its first setStatus call and its final one.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);
        return ((playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);
        return ((playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Obtained once here and used by every broadcast method, so results are delivered only
        // inside this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isLoading()) || (loader.isSaving()))) {		// Cancel the loader while it loads or saves, unless the status is SAVING.
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {			// Cancel a pending or running expansion.
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handled here rather than in onHandleIntent because the worker thread runs one intent at
        // a time. A CANCEL queued there would be seen only after the job it should stop had
        // finished.
        if ((intent != null) && (CANCEL_ACTION.equals(intent.getAction()))) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }

            // stopSelf ends the service, and onDestroy then repeats the cancellation for a loader
            // or expander still active.
            stopSelf();
        }

        // The CANCEL intent still goes to the superclass, so it is queued and later reaches
        // onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (LOAD_ACTION.equals(action)) {
                // Set before the work so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, LOAD_ACTION_MAX_AGE_MILLISECS);
                Playlist playlist = null;

                if ((filename != null) && (!("".equals(filename)))) {
                    // Load
                    playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation is checked before the result, so a playlist that finished
                    // loading is still reported as an error once a cancel has arrived.
                    if (cancelled || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {			// Cancelled while loading.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // setStatus runs first so the error broadcast carries CANCELLED_LOADING,
                        // overwriting whatever loadPlaylist stored, such as FRESH.
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastLoaded(filename, playlist);
                    } else {
                        // The playlist is null when loadPlaylist stored STALE, NOT_FOUND or
                        // ERROR_LOADING. The broadcast carries that status so receivers can tell
                        // these cases apart.
                        broadcastNotLoaded(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);	// Filename is null or empty here.
                }
            } else if (EXPAND_ACTION.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local so the whole job works on one playlist even if the static
                // cache is replaced meanwhile.
                final Playlist currentPl = currentPlaylist;
                boolean saveAfterExpanding = false;
                Playlist expandedPlaylist = null;
                if (currentPl != null) {
                    // Kept so error broadcasts name the playlist as it was before expansion.
                    final String originalPlaylistId = currentPl.id;
                    // Each ID must name a string-array resource, because getStringArray is called
                    // on all four; 0 is only the fallback when an extra is absent.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, since "".equals(null) is false;
                    // savePlaylist then rejects it and reports ERROR_SAVING. Only an empty
                    // filename turns saving off.
                    saveAfterExpanding = (!("".equals(filename))) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPl.id);
                        return;
                    } else if (currentPl != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field so onStartCommand and onDestroy can cancel it.
                            // It starts with the original id and name, and the lines below copy
                            // the remaining metadata.
                            expander = new Playlist.PlaylistExpander(currentPl.id, currentPl.name);
                            if (expander != null) {
                                String[] filesArray = res.getStringArray(filesResId);
                                String[] titlesArray = res.getStringArray(titlesResId);
                                String[] descriptionsArray = res.getStringArray(descriptionsResId);
                                String[] trackTypesArray = res.getStringArray(trackTypesResId);

                                expander.description = currentPl.description;
                                expander.author = currentPl.author;
                                expander.title = currentPl.title;
                                expander.artwork = currentPl.artwork;
                                expandedPlaylist = expander.expand(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
                            }
                        }
                    }

                    if ((expander != null) && (expander.isCancelled())) {			// Cancelled during expanding.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    } else if (expandedPlaylist != null) {
                        // Order matters: the status is persisted, AudioService is told, and
                        // broadcastExpanded replaces the cache and broadcasts. Only then does the
                        // optional save start, moving the status on to SAVING and then to SAVED or
                        // ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);			// Notify the AudioService.

                        broadcastExpanded(expandedPlaylist);

                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);		// No playlist to expand.
                }
            } else if (SAVE_ACTION.equals(action)) {
                // savePlaylist sets SAVING again itself. A null cache or a missing filename ends
                // in ERROR_SAVING with an error broadcast.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (CANCEL_ACTION.equals(action)) {
                // Cancelling is handled in onStartCommand.

            }
        }
    }

    /* The following methods are run on the thread assigned by the IntentService framework. */

    private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
        Playlist result = null;

        // Assigned to the field before loading so a cancel from the main thread can reach it.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                // If load() leaves the loader cancelled or in error, CANCELLED_LOADING or
                // ERROR_LOADING is stored and null is returned.
                if ((!(loader.isCancelled())) && (!(loader.hasError()))) {
                    // Age is measured from the moment before load(). A timestamp in the future
                    // gives a negative age, which counts as stale. With the one-day limit, a file
                    // written 25 hours ago (age 90,000,000 ms) is STALE.
                    final long age = now - loader.timestamp;

                    if ((maxAgeMilliSecs <= 0L) || ((age >= 0L) && (age <= maxAgeMilliSecs))) {		// A non-positive max age disables the age check.
                        // Only this branch yields a non-null result. Every other path returns null
                        // with a status that onHandleIntent passes on in its broadcast.
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);		// Notify the AudioService.
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else {
                    setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Save the playlist to the given file and broadcast the result.
     *
     * @param playlist the playlist to save
     * @param filename the file to save to
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        boolean saved = false;

        // A null playlist, or a null or empty filename, skips straight to the failure path below.
        if ((playlist != null) && (filename != null) && (!("".equals(filename)))) {
            setStatus(PlaylistStatus.SAVING);
            // The field is replaced so a cancel from onStartCommand reaches this save. onDestroy
            // leaves it alone because the status is already SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    saved = true;
                    // SAVED is stored before the broadcast so a receiver calling getStatus already
                    // sees it.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        // An IOException leaves saved false, so a failed write and rejected arguments share this
        // ERROR_SAVING path. The filename extra is left out when the filename is null.
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change goes through here, updating both the field read by the broadcast methods
     * and the preference read by getStatus.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(STATUS_PREF_STATUS, status);
    }

    /**
     * Send a broadcast saying that the playlist is loaded.
     *
     * @param filename the passed in parameter.
     */
    private void broadcastLoaded(final String filename, final Playlist playlist) {
        Intent broadcast = new Intent();
        broadcast.setAction(PLAYLIST_LOADED_BROADCAST);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The cache is replaced before sending so a receiver calling getCurrentPlaylist gets the
        // playlist just loaded.
        currentPlaylist = playlist;
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastSaved(final String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(PLAYLIST_SAVED_BROADCAST);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Send a broadcast saying that the expanded playlist is ready.
     */
    private void broadcastExpanded(final Playlist expandedPlaylist) {
        Intent broadcast = new Intent();
        broadcast.setAction(PLAYLIST_EXPANDED_BROADCAST);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // As in broadcastLoaded, the cache holds the expanded playlist before any receiver hears
        // of it.
        currentPlaylist = expandedPlaylist;
        broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Send a broadcast saying that the playlist wasn't loaded, with the current status.
     * <p>
     * This happens, for example, when the file is older than the max desired age.
     *
     * @param filename the passed in parameter.
     */
    private void broadcastNotLoaded(final String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Send an error broadcast with the current status.
     *
     * @param filename the passed in parameter.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent broadcast = new Intent();
        // One action serves load, expand and save failures alike. Receivers tell them apart by
        // EXTRA_STATUS, for example CANCELLED_EXPANDING or ERROR_SAVING.
        broadcast.setAction(PLAYLIST_LOAD_ERROR_BROADCAST);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());

        // Extras are added only when present. Expand errors carry a playlist ID and load or save
        // errors a filename, never both from the callers in this class.
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(broadcast);
    }

    private void saveStatus(String prefName, PlaylistStatus prefValue) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(prefName, prefValue.name());
                // commit() writes synchronously, so the new status is stored before the broadcast
                // that follows it.
                editor.commit();
            }
        }
    }
}
