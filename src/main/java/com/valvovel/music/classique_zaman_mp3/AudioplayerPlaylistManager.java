/*
 * Runs playlist work on one background thread: a load intent reads a playlist file and checks its
 * age, an expand intent builds a new playlist from the current one plus four string-array
 * resources, and a save intent writes the current playlist to a file. A successful load or expand
 * is kept in a static field shared by the whole process, which expand and save then read as their
 * input. Each step records a status both in a volatile field and in private shared preferences, so
 * static helpers can report progress to other components. Each outcome is announced by a local
 * broadcast carrying the status, file name or playlist id. A cancel intent is acted on at once on
 * the main thread: it sets a flag and signals the current loader or expander, which the worker
 * checks after its step.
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
 * This <code>IntentService</code> loads a playlist file in a background thread.
 * It is also able to produce an expanded playlist from string-array resources and to save it to a file.
 * The current status is kept in the Shared Preferences and reported through local broadcasts.
 * It is the playlist manager of the player Audioplayer_1579286618_a94902498a, whose name
 * its action, broadcast and preference names carry.
 */
public class AudioplayerPlaylistManager extends IntentService {
    static final String LOAD_ACTION = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286618_a94902498a.PlaylistManager.action.LOAD";
    static final String EXPAND_ACTION = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286618_a94902498a.PlaylistManager.action.EXPAND";
    static final String SAVE_ACTION = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286618_a94902498a.PlaylistManager.action.SAVE";
    static final String CANCEL_ACTION = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286618_a94902498a.PlaylistManager.action.CANCEL";
    /**
     * Broadcasts go through LocalBroadcastManager, so only receivers registered in this process
     * get them.
     */
    static final String PLAYLIST_LOADED_BROADCAST_ACTION = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286618_a94902498a.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String PLAYLIST_NOT_LOADED_BROADCAST_ACTION = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286618_a94902498a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String PLAYLIST_EXPANDED_BROADCAST_ACTION = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286618_a94902498a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String PLAYLIST_SAVED_BROADCAST_ACTION = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286618_a94902498a.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String ERROR_BROADCAST_ACTION = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286618_a94902498a.PlaylistManager.broadcast.ERROR";
    static final String EXTRA_FILENAME = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.FILENAME";
    static final String EXTRA_FILES_RES_ID = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_PLAYLIST_ID = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Age limit in milliseconds for a loaded file; zero or a negative value turns the staleness
     * check off, and a load intent without this extra gets 86,400,000, which is 24 hours.
     */
    static final String EXTRA_MAX_AGE_MILLISECS = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Holds a PlaylistStatus name, as produced by name(), on not-loaded and error broadcasts.
     */
    static final String EXTRA_STATUS = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.STATUS";
    /**
     * Single preference key under which setStatus stores the latest status, overwriting the one
     * before.
     */
    private static final String STATUS_KEY = "STATUS";
    private static final String PREFS_NAME = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286618_a94902498a.PlaylistManager";
    private LocalBroadcastManager broadcastManager;
    /**
     * Written on the worker thread and read on the main thread by onStartCommand and onDestroy,
     * hence volatile; load and save each put a new loader here, so a cancel reaches whichever ran
     * last.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set by a cancel intent and never cleared, so every later load or expand handled by this same
     * service instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the persisted status; the not-loaded and error broadcasts read it to fill
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Process-wide playlist: set after a successful load or expand, read as the source of an
     * expand and as the playlist to save; null until one of those succeeds or setCurrentPlaylist
     * is called.
     */
    private static Playlist currentPlaylist = null;
    
    /**
     * Every action and broadcast name above begins with this prefix, so receivers can match them
     * by it; the extra keys use a shorter prefix and do not.
     */
    public static String getActionPrefix() {
        return PREFS_NAME + ".";
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }
    
    /**
     * Builds an intent for startService; a max age of 0 disables the staleness check, so the
     * file's age never makes this load STALE.
     */
    static Intent createLoadIntent(final Context ctx, final String playlistFileName) {
        final Intent playlistManagerIntent = new Intent(LOAD_ACTION, null, ctx, AudioplayerPlaylistManager.class);
        playlistManagerIntent.putExtra(EXTRA_FILENAME, playlistFileName);
        //Max age:
        playlistManagerIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return playlistManagerIntent;
    }
    
    /**
     * Checks if playlist file is currently being expanded in the background.
     */
    static boolean isExpanding(final ContextWrapper wrapper) {
        // Reads the persisted status, so it works from any component without a reference to the
        // running service.
        return AudioplayerPlaylistManager.readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Checks if playlist is currently being read in the background.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper wrapper) {
        final PlaylistStatus s = AudioplayerPlaylistManager.readStatus(wrapper);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Checks if playlist file is currently being saved in the background.
     */
    static boolean isSavingOrExpanding(final ContextWrapper wrapper) {
        // EXPANDING counts too, since an expand with SAVE_AFTER_EXPANDING goes on to save; SAVED
        // and ERROR_SAVING give false.
        final PlaylistStatus s = AudioplayerPlaylistManager.readStatus(wrapper);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Retrieves the current status from the Shared Preferences memory.
     */
    static PlaylistStatus readStatus(final ContextWrapper wrapper) {
        // Stays UNKNOWN when the key was never written, for example before the first intent; a
        // stored name is turned back into the enum with valueOf.
        PlaylistStatus s = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = wrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null && preferences.contains(STATUS_KEY)) {
            s = PlaylistStatus.valueOf(preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return s;
    }
    
    /**
     * The name goes to IntentService for its worker thread; intents are handled one at a time in
     * arrival order.
     */
    public AudioplayerPlaylistManager() {
        super("Audioplayer_1579286618_a94902498a_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Created here so it exists before onHandleIntent runs on the worker thread.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        //stop any playlist file processing still running:
        if (this.status != PlaylistStatus.SAVING && this.playlistFile != null && (this.playlistFile.isLoading() || this.playlistFile.isSaving())) {
            this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(final Intent workIntent) {
        String mFileName;
        if (workIntent == null) {
            return;
        }
        final String action = workIntent.getAction();
        if (AudioplayerPlaylistManager.LOAD_ACTION.equals(action)) {
            // LOADING is persisted before the file name is checked, so isLoadingOrExpanding is
            // true from here until a final status is set.
            setStatus(PlaylistStatus.LOADING);
            mFileName = workIntent.getStringExtra(AudioplayerPlaylistManager.EXTRA_FILENAME);
            long maxAge = workIntent.getLongExtra(AudioplayerPlaylistManager.EXTRA_MAX_AGE_MILLISECS, 86400000L);
            // A null or empty name skips loading and ends with ERROR_LOADING and an error
            // broadcast carrying the given name, which may be null.
            if (mFileName != null && !"".equals(mFileName)) {
                // loadPlaylist leaves FRESH, STALE, NOT_FOUND, ERROR_LOADING or CANCELLED_LOADING
                // and returns a playlist only on the FRESH path.
                final Playlist playlist = loadPlaylist(mFileName, maxAge);
                //cancel playlist file loading, if cancel signal received:
                if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                    // A cancel seen after loading wins even over a loaded playlist: FRESH is
                    // replaced by CANCELLED_LOADING and the playlist is not made current.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(mFileName, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        final Intent intent = new Intent();
                        intent.setAction(PLAYLIST_LOADED_BROADCAST_ACTION);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The loaded playlist becomes current before the broadcast is sent, so a
                        // receiver calling getCurrentPlaylist gets it.
                        currentPlaylist = playlist;
                        intent.putExtra(EXTRA_FILENAME, mFileName);
                        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(intent);
                    }
                } else {
                    // Here the status is the one loadPlaylist left: STALE, NOT_FOUND or
                    // ERROR_LOADING. It is sent so receivers can tell these cases apart.
                    final Intent intent = new Intent();
                    intent.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_STATUS, this.status.name());
                    intent.putExtra(EXTRA_FILENAME, mFileName);
                    broadcastManager.sendBroadcast(intent);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(mFileName, null);
            }
        } else if (EXPAND_ACTION.equals(action)) {
            // EXPANDING is set before anything else, including the check for a current playlist.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = null;
            // Read once into a local, so a load or setCurrentPlaylist during the expand does not
            // change the source.
            final Playlist fromPlaylist = currentPlaylist;
            if (fromPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String fromPlaylistId = fromPlaylist.id;
            // Each id must name a string-array resource; the default 0 names none, and
            // getStringArray then throws Resources.NotFoundException.
            final int filesResId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String mFileName2 = workIntent.getStringExtra(EXTRA_FILENAME);
            // Saving needs the flag set and a name other than empty; a missing name is null,
            // passes this test, and savePlaylist then reports ERROR_SAVING.
            final boolean saveAfterExpanding = !"".equals(mFileName2) && workIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            // Only the flag is checked before the arrays are read; a cancel that arrives during
            // the expand is seen through the expander below.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, fromPlaylist.id);
                return;
            } else if (fromPlaylist != null) {
                final Resources resources = getResources();
                if (resources != null) {
                    // The new playlist keeps the source's id and name, and the next lines copy its
                    // title, author, description and artwork; the track data comes from the four
                    // arrays passed to expand.
                    playlistExpander = new Playlist.PlaylistExpander(fromPlaylist.id, fromPlaylist.name);
                    if (playlistExpander != null) {
                        final String[] filesArray = resources.getStringArray(filesResId);
                        final String[] titlesArray = resources.getStringArray(titlesResId);
                        final String[] descriptionsArray = resources.getStringArray(descriptionsResId);
                        final String[] trackTypesArray = resources.getStringArray(trackTypesResId);
                        playlistExpander.title = fromPlaylist.title;
                        playlistExpander.author = fromPlaylist.author;
                        playlistExpander.description = fromPlaylist.description;
                        playlistExpander.artwork = fromPlaylist.artwork;
                        playlist = playlistExpander.expand(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
                    }
                }
            }
            // A cancel through the expander outranks a built playlist, which is then dropped.
            if (playlistExpander != null && playlistExpander.isCancelled()) {
                //Cancel signal received:
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, fromPlaylistId);
            } else if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService is told about the expanded playlist before it becomes current.
                AudioService.onPlaylistExpanded(playlist);
                if (playlist != null) {
                    final Intent intent2 = new Intent();
                    intent2.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION);
                    intent2.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = playlist;
                    intent2.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(intent2);
                }
                // Status goes EXPANDED, then SAVING, then SAVED or ERROR_SAVING, each with its own
                // broadcast.
                if (saveAfterExpanding) {
                    savePlaylist(playlist, mFileName2);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, fromPlaylistId);
            }
        } else if (SAVE_ACTION.equals(action)) {
            // Saves whatever playlist is current at this moment; with none, savePlaylist reports
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            final Playlist playlistToSave = currentPlaylist;
            mFileName = workIntent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlistToSave, mFileName);
        } else if (CANCEL_ACTION.equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread before super queues the intent, so a cancel acts at once instead
        // of waiting behind the work it is meant to stop.
        if (intent != null) {
            final String action = intent.getAction();
            if (CANCEL_ACTION.equals(action)) {
                cancelled = true;
                if (this.playlistFile != null) {
                    this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.playlistExpander != null) {
                    this.playlistExpander.cancel();
                }
                // super still queues the cancel intent, and onHandleIntent does nothing with it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Loads the playlist file in the background, saving its state internally.
     */
    private Playlist loadPlaylist(final String playlistFileName, final long maxAge) {
        this.playlistFile = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.playlistFile != null) {
            try {
                // now is taken before the load, so the time spent reading does not add to the age.
                final long now = System.currentTimeMillis();
                this.playlistFile.load(this, playlistFileName);
                // Cancel or error returns null with CANCELLED_LOADING or ERROR_LOADING.
                if (this.playlistFile.isCancelled() || this.playlistFile.hasError()) {
                    setStatus(this.playlistFile.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                    return playlist;
                }
                // With maxAge 86,400,000 and a file stamped 30 hours before now, age is
                // 108,000,000, above the limit, so STALE; a timestamp after now gives a negative
                // age and is STALE too.
                final long age = now - this.playlistFile.timestamp;
                if (maxAge > 0L && (age < 0L || age > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                // Only this path builds the playlist and hands it to AudioService before returning
                // it.
                playlist = this.playlistFile.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            } catch (final FileNotFoundException e2) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    
    /**
     * Saves the playlist to a file.
     */
    private void savePlaylist(final Playlist playlistToSave, final String mFileName) {
        // A null playlist or a null or empty name skips the save and falls through to ERROR_SAVING
        // with an error broadcast.
        if (playlistToSave != null && mFileName != null && !"".equals(mFileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so a cancel now reaches this save; onDestroy leaves it
            // alone while the status is SAVING.
            this.playlistFile = new Playlist.PlaylistLoader(playlistToSave);
            if (this.playlistFile == null) {
                return;
            }
            try {
                this.playlistFile.save(this, mFileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(mFileName);
                // Returning here keeps a successful save from reaching the error lines below,
                // which also run after an IOException.
                return;
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(mFileName, null);
    }
    
    /**
     * Updates current status.
     */
    private void setStatus(final PlaylistStatus n) {
        // The field is updated first, then persisted, so broadcasts built right after see the new
        // value.
        this.status = n;
        persistStatus(STATUS_KEY, n);
    }
    
    /**
     * Notifies receivers about the playlist being saved to a file.
     */
    private void broadcastSaved(final String mFileName) {
        final Intent intent = new Intent();
        intent.setAction(AudioplayerPlaylistManager.PLAYLIST_SAVED_BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioplayerPlaylistManager.EXTRA_FILENAME, mFileName);
        broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * Stores the status under the given key in the Shared Preferences memory (overwriting
     * previous value).
     */
    private void persistStatus(final String key, final PlaylistStatus value) {
        final SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously and returns once stored, so a readStatus made
                // afterwards sees the value.
                editor.commit();
            }
        }
    }
    
    /**
     * Notifies receivers about an error.
     */
    private void broadcastError(final String filenameBroadcasted, final String playlistIdBroadcasted) {
        // Example: an expand with no current playlist sends only EXTRA_STATUS set to
        // ERROR_EXPANDING, with neither file name nor id.
        final Intent intent = new Intent();
        intent.setAction(ERROR_BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filenameBroadcasted != null) {
            intent.putExtra(EXTRA_FILENAME, filenameBroadcasted);
        }
        if (playlistIdBroadcasted != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistIdBroadcasted);
        }
        broadcastManager.sendBroadcast(intent);
    }
}
