/*
 * An IntentService that loads, expands and saves one playlist on its worker thread and reports
 * each outcome through local broadcasts. Callers send intents whose action is ACTION_PREFIX plus
 * LOAD, EXPAND, SAVE or CANCEL. onHandleIntent handles them one at a time, while onStartCommand
 * acts on CANCEL at once by setting the shared volatile cancelled, loader and expander fields. A
 * loaded or expanded playlist becomes the static currentPlaylist, which EXPAND and SAVE then read,
 * so a load or a setCurrentPlaylist call must come first. Each status change is kept in a field
 * and also written to shared preferences, where the static readStatus helpers read it from other
 * components.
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

public class Audioplayer_1579285879_a9267b64b8_PlaylistManager extends IntentService {

    /**
     * Action strings are built by appending suffixes such as "action.LOAD" or "broadcast.ERROR".
     * With its trailing dot removed, it also names the shared-preferences file that holds the
     * status.
     */
    private static final String ACTION_PREFIX = "com.exampledev.music.classique_zaman_mp3.Audioplayer_1579285879_a9267b64b8.PlaylistManager.";
    /**
     * Prefix for every extra key, so senders and receivers must build the keys the same way.
     */
    private static final String EXTRA_PREFIX = "com.exampledev.music.classique_zaman_mp3.PlaylistManager.";
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Static, so the playlist outlives each service instance. It is written by the loaded and
     * expanded broadcasts and by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onHandleIntent writes it on the worker thread while onDestroy reads it on
     * the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The loader of the current load or save. onStartCommand and onDestroy mark it CANCELLED from
     * the main thread while the worker thread uses it.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    /**
     * Set only by a CANCEL intent and not reset within this instance. LOAD checks it after
     * loading, and EXPAND checks it before expanding.
     */
    private volatile boolean cancelled;
    /**
     * Expander of the current EXPAND request, held in a field so that a CANCEL or onDestroy can
     * cancel it while it runs.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;


    public Audioplayer_1579285879_a9267b64b8_PlaylistManager() {

        // The name is given to the worker thread that IntentService runs onHandleIntent on.
        super("Audioplayer_1579285879_a9267b64b8_PlaylistManager");
    }

    /**
     * Creates the intent to load the playlist. Sets the maxAgeMillis parameter to zero. Any existing
     * version of the playlist file is loaded regardless of its age.
     */
    static Intent createLoadIntent(
            Context context, String playlistFilename)
    {
        Intent intent = new Intent(
                ACTION_PREFIX + "action.LOAD",
                null,
                context,
                Audioplayer_1579285879_a9267b64b8_PlaylistManager.class
        );
        intent.putExtra(
                EXTRA_PREFIX + "extra.FILENAME",
                playlistFilename);
        // Zero turns off the age test in loadPlaylist, which applies only when maxAgeMillis is
        // above zero. An intent without this extra gets one day instead.
        intent.putExtra(
                EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS",
                0L
        );
        return intent;
    }

    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // The loader is spared only while status is SAVING. The expander below is cancelled in any
        // status.
        if ((status != PlaylistStatus.SAVING) && (playlistFile != null)
                && (playlistFile.isLoading() || playlistFile.isSaving())) {
            playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if ((playlistExpander != null) && (playlistExpander.isPending()
                || playlistExpander.isRunning()))
        {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null) {
            final String action = intent.getAction();

            if ((ACTION_PREFIX + "action.LOAD").equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String playlistFilename = intent.getStringExtra(
                        EXTRA_PREFIX + "extra.FILENAME");
                // The default is 24*60*60*1000 = 86,400,000 ms, one day. For example, a file
                // stamped 90,000,000 ms ago is then stale and nothing is loaded.
                final long maxAgeMillis = intent.getLongExtra(
                        EXTRA_PREFIX
                                + "extra.MAX_AGE_MILLISECS",
                        (24 * 60 * 60 * 1000));
                // A null or empty filename skips loading and is reported as ERROR_LOADING.
                if ((playlistFilename != null) && !"".equals(playlistFilename)) {
                    Playlist playlist = loadPlaylist(playlistFilename, maxAgeMillis);
                    // Cancellation takes precedence over a loaded playlist. Even if loadPlaylist
                    // returned one, a cancel seen here sends an error with CANCELLED_LOADING, and
                    // currentPlaylist is not replaced.
                    if (cancelled || ((playlistFile != null) && playlistFile.isCancelled()) ||
                            ((playlistExpander != null) && playlistExpander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    }
                    else if (playlist != null) {
                        broadcastPlaylistLoaded(playlist, playlistFilename);
                    }
                    else {
                        // A null result without cancellation means STALE, NOT_FOUND or
                        // ERROR_LOADING. loadPlaylist has already stored that status, and the
                        // broadcast carries it.
                        broadcastPlaylistNotLoaded(playlistFilename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                }
            }
            else if ((ACTION_PREFIX + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion always works on the static currentPlaylist. The intent carries only
                // resource ids and the optional save target.
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    // The intent must carry all four ids, each naming a string-array resource. The
                    // default 0 names no resource, and getStringArray then throws
                    // Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra(
                            EXTRA_PREFIX + "extra.FILES_RES_ID",
                            0);
                    final int titlesResId = intent.getIntExtra(
                            EXTRA_PREFIX + "extra.TITLES_RES_ID",
                            0);
                    final int descriptionsResId = intent.getIntExtra(
                            EXTRA_PREFIX
                                    + "extra.DESCRIPTIONS_RES_ID",
                            0);
                    final int trackTypesResId = intent.getIntExtra(
                            EXTRA_PREFIX
                                    + "extra.TRACK_TYPES_RES_ID",
                            0);
                    String playlistFilename = intent.getStringExtra(
                            EXTRA_PREFIX + "extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // A missing (null) filename still passes this test. savePlaylist later rejects
                    // it with ERROR_SAVING.
                    if (!"".equals(playlistFilename)) {
                        saveAfterExpanding = intent.getBooleanExtra(
                                EXTRA_PREFIX
                                        + "extra.SAVE_AFTER_EXPANDING",
                                false);
                    }
                    String fileResourceIds[];
                    String titleResourceIds[];
                    String descriptionResourceIds[];
                    String trackTypeResourceIds[];

                    Playlist expandedPlaylist = null;

                    // A cancel that arrived before this point ends the request before any resource
                    // is read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else {
                        if (playlist != null) {
                            final Resources resources = getResources();
                            if (resources != null) {
                                playlistExpander = new Playlist.PlaylistExpander(
                                        playlist.id,
                                        playlist.name);
                                if (playlistExpander != null) {
                                    fileResourceIds = resources.getStringArray(
                                            filesResId);
                                    titleResourceIds =
                                            resources.getStringArray(titlesResId);
                                    descriptionResourceIds =
                                            resources.getStringArray(descriptionsResId);
                                    trackTypeResourceIds =
                                            resources.getStringArray(trackTypesResId);
                                    final Playlist.PlaylistExpander expander = playlistExpander;
                                    // Metadata is copied from the current playlist before expand.
                                    // expand takes the four arrays in the order files, titles,
                                    // descriptions, track types, and build then yields the
                                    // expanded playlist.
                                    expander.title =
                                            playlist.title;
                                    expander.author =
                                            playlist.author;
                                    expander.description =
                                            playlist.description;
                                    expander.artwork =
                                            playlist.artwork;

                                    expandedPlaylist = expander.expand(
                                            fileResourceIds,
                                            titleResourceIds,
                                            descriptionResourceIds,
                                            trackTypeResourceIds
                                            ).build();
                                }
                            }
                        }
                    }
                    // A cancel request may have arrived while the playlist was being expanded.
                    if ((playlistExpander != null)
                            && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        // AudioService is told before the broadcast. broadcastPlaylistExpanded
                        // replaces currentPlaylist, so a later SAVE writes the expanded list.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        broadcastPlaylistExpanded(expandedPlaylist);
                        if (saveAfterExpanding) {
                            // The save comes after the expanded broadcast, so listeners get
                            // PLAYLIST_EXPANDED before PLAYLIST_SAVED or a save error.
                            savePlaylist(expandedPlaylist, playlistFilename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // With no current playlist, the error carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ((ACTION_PREFIX + "action.SAVE").equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                String playlistFilename = intent.getStringExtra(
                        EXTRA_PREFIX + "extra.FILENAME");
                // savePlaylist itself handles a null current playlist or filename by reporting
                // ERROR_SAVING.
                savePlaylist(playlist, playlistFilename);
            }
            else if ((ACTION_PREFIX + "action.CANCEL").equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null) {
            final String action = intent.getAction();
            // This runs on the main thread, so a CANCEL takes effect at once even while
            // onHandleIntent is busy with an earlier intent. The intent is still passed to super
            // and queued, and onHandleIntent then ignores it.
            if ((ACTION_PREFIX + "action.CANCEL").equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf stops the service, and onDestroy then cancels any loader or expander
                // that is still active.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(
            String playlistFilename, long maxAgeMillis)
    {
        Playlist result = null;
        // A new loader is made for each request and stored in the shared field, so a CANCEL can
        // reach it during load.
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // The time is taken before load, so the time spent loading is not counted in the
                // file's age.
                final long nowMillis = System.currentTimeMillis();
                playlistFile.load(
                        this,
                        playlistFilename);
                if (!(playlistFile.isCancelled() || playlistFile.hasError())) {
                    final long ageOfFile = nowMillis - playlistFile.timestamp;
                    // A negative age, meaning a timestamp in the future, also counts as stale. For
                    // example, with maxAgeMillis 86,400,000 and a timestamp 3,600,000 ms before
                    // now, the age is 3,600,000, so the playlist is read and marked FRESH.
                    if ((maxAgeMillis > 0) && ((ageOfFile < 0) || (ageOfFile > maxAgeMillis))) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        result = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService learns of the playlist here, before onHandleIntent decides
                        // whether to broadcast it.
                        AudioService.onPlaylistLoaded(result);
                    }
                }
                else {
                    setStatus(playlistFile.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fex) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first.
                // A missing file becomes NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    private void savePlaylist(
            Playlist p, String playlistFilename)
    {
        // A null playlist, or a null or empty filename, goes straight to the error path below.
        if ((p != null) && (playlistFilename != null) &&
                !"".equals(playlistFilename))
        {
            setStatus(PlaylistStatus.SAVING);
            // The loader wraps the playlist to write it and replaces the shared field, so a CANCEL
            // during the save reaches this loader.
            playlistFile = new Playlist.PlaylistLoader(p);
            if (playlistFile == null)
                return;
            try {
                playlistFile.save(
                        this,
                        playlistFilename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(playlistFilename);
                // Returning here skips the error report that every other path reaches.
                return;
            }
            catch (IOException ioex) {
                ioex.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFilename, null);
    }

    private void broadcastPlaylistLoaded(
            Playlist playlist, String playlistFilename)
    {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Loading replaces the static current playlist as a side effect, before listeners are
            // told.
            currentPlaylist = playlist;
            intent.putExtra(
                    EXTRA_PREFIX + "extra.FILENAME",
                    playlistFilename);
            intent.putExtra(
                    EXTRA_PREFIX + "extra.PLAYLIST_ID",
                    playlist.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String playlistFilename)
    {
        Intent intent = new Intent();
        intent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status extra tells listeners the reason, for example STALE or NOT_FOUND.
        intent.putExtra(
                EXTRA_PREFIX + "extra.STATUS",
                status.name());
        intent.putExtra(
                EXTRA_PREFIX + "extra.FILENAME",
                playlistFilename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist p)
    {
        if (p != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = p;
            intent.putExtra(
                    EXTRA_PREFIX + "extra.PLAYLIST_ID",
                    p.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String playlistFilename)
    {
        Intent intent = new Intent();
        intent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
                EXTRA_PREFIX + "extra.FILENAME",
                playlistFilename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(
            String playlistFilename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(ACTION_PREFIX + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers set the status before calling this, because the broadcast reports its current
        // name. The filename and id extras are left out when null.
        intent.putExtra(
                EXTRA_PREFIX + "extra.STATUS",
                status.name());
        if (playlistFilename != null) {
            intent.putExtra(
                    EXTRA_PREFIX + "extra.FILENAME",
                    playlistFilename);
        }
        if (playlistId != null) {
            intent.putExtra(
                    EXTRA_PREFIX + "extra.PLAYLIST_ID",
                    playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    private void setStatus(PlaylistStatus value)
    {
        // The field serves this instance. The preference copy lets other components read the
        // status through readStatus.
        status = value;
        putStatus("STATUS", value);
    }

    private void putStatus(String key, PlaylistStatus value)
    {
        SharedPreferences prefs = getSharedPreferences(
                ACTION_PREFIX.substring(
                        0, ACTION_PREFIX.length() - 1),
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString(key, value.name());
                // commit writes synchronously, so readStatus sees the new value as soon as
                // setStatus returns.
                ed.commit();
            }
        }
    }

    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                ACTION_PREFIX.substring(
                        0, ACTION_PREFIX.length() - 1),
                Context.MODE_PRIVATE);
        // Without a stored status the result is UNKNOWN. valueOf would throw for a name that
        // matches no constant, but only name() values are written.
        if ((prefs != null) && prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(prefs.getString(
                    "STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * These helpers read the persisted status, which stays until the next setStatus. They
     * therefore report the last recorded state even when no service instance is running.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }


}
