/*
 * Runs playlist loading, expansion and saving one request at a time on the IntentService worker
 * thread, driven by LOAD, EXPAND, SAVE and CANCEL intents. Each step records a PlaylistStatus both
 * in a volatile field and in private shared preferences, so static helpers such as readStatus can
 * report progress to any component that has a context. Results go out as local broadcasts: LOADED
 * and EXPANDED carry the playlist id, NOT_LOADED and ERROR carry the status name, and SAVED
 * carries the filename. A successful load or expansion replaces the static currentPlaylist, which
 * a later EXPAND or SAVE reads, so those two need a playlist loaded first. CANCEL is caught in
 * onStartCommand on the main thread, which flags the running loader or expander, and the worker
 * checks those flags after each step.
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

public class Audioplayer_1579287907_4b312fc3c6_PlaylistManager extends IntentService {
    /**
     * Every action and broadcast name begins with ACTION_PREFIX, so a receiver can match all of
     * this service's names by that prefix.
     */
    private static final String ACTION_LOAD = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287907_4b312fc3c6.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287907_4b312fc3c6.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287907_4b312fc3c6.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287907_4b312fc3c6.PlaylistManager.action.CANCEL";

    private static final String ACTION_PREFIX = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287907_4b312fc3c6.PlaylistManager.";

    private static final String ACTION_BROADCAST_LOADED =
            "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287907_4b312fc3c6.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_NOT_LOADED =
            "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287907_4b312fc3c6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_EXPANDED =
            "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287907_4b312fc3c6.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_SAVED =
            "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287907_4b312fc3c6.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_ERROR =
            "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287907_4b312fc3c6.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME =
            "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID =
            "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS =
            "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECONDS =
            "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID =
            "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * This preferences file holds only PREF_STATUS, which lets readStatus report the service state
     * without a service instance.
     */
    private static final String SHARED_PREFS = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287907_4b312fc3c6.PlaylistManager";

    private static final String PREF_STATUS = "STATUS";

    /**
     * setStatus writes this on the worker thread and onDestroy reads it on the main thread, hence
     * volatile. It mirrors the value persisted under PREF_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Loader for the latest load or save. Each loadPlaylist and savePlaylist call replaces it, and
     * the main thread can flag it CANCELLED.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * A CANCEL intent sets this and nothing in this class resets it, so any LOAD or EXPAND handled
     * afterwards by the same instance ends as cancelled.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    /**
     * Static, so the playlist outlives each service instance. A successful load or expansion sets
     * it, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1579287907_4b312fc3c6_PlaylistManager() {
        super("Audioplayer_1579287907_4b312fc3c6_PlaylistManager");
    }

    /**
     * When the max-age extra is absent, onHandleIntent falls back to 86400000 ms (24 hours), so
     * this intent sets it to 0 explicitly.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579287907_4b312fc3c6_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // To get a fresh playlist independently from how old any cached version might be, this
        // must be explicitly set to 0.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECONDS, (long) 0);
        return intent;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These helpers read the persisted value rather than the field, so they work from any
     * component and still report the last state after the service is destroyed.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. The stored text must be a PlaylistStatus
     * constant name, as saveStatus writes it, because valueOf throws IllegalArgumentException for
     * any other string.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            String statusName = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    /**
     * Receivers can filter on this to catch every action and broadcast name.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every result is sent through this manager, so it must exist before any intent is
        // handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Unless the status is SAVING, a loader that is still loading or saving is flagged
        // CANCELLED when the service goes away. During SAVING it is left to finish.
        if (status != PlaylistStatus.SAVING && playlistFile != null &&
                (playlistFile.isLoading() || playlistFile.isSaving())) {
            playlistFile.state =
                    Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a CANCEL takes effect while
        // onHandleIntent is still busy with an earlier request instead of waiting behind it.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state =
                            Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // super still queues the CANCEL intent, and onHandleIntent does nothing with it when it
        // comes up.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one intent at a time, so a load, an expansion and a save
        // never overlap within this service.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default of 86400000 ms is 24 hours. createLoadIntent sets 0, which turns the
                // age check off.
                long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS,
                        86400000);
                // A missing or empty name fails at once with ERROR_LOADING. A null name is
                // broadcast without a filename extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
                    // Cancellation can happen on the main thread while loadPlaylist runs, so all
                    // three flags are checked after it returns. A cancelled load reports
                    // CANCELLED_LOADING even if a playlist came back.
                    boolean loaderCancelled =
                            playlistFile != null && playlistFile.isCancelled();
                    boolean expanderCancelled = playlistExpander != null &&
                            playlistExpander.isCancelled();
                    if (cancelled || loaderCancelled || expanderCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(ACTION_BROADCAST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is assigned before sending, so a receiver that
                                // calls getCurrentPlaylist sees the new playlist.
                                currentPlaylist = playlist;
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(broadcast);
                            }
                        } else {
                            Intent broadcast = new Intent();
                            broadcast.setAction(ACTION_BROADCAST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status tells receivers why nothing was loaded: STALE, NOT_FOUND
                            // or ERROR_LOADING.
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                boolean saveAfterExpanding = false;
                // EXPAND works on the playlist that an earlier LOAD made current. Without one it
                // fails with ERROR_EXPANDING and sends no extras.
                Playlist unexpandedPlaylist = currentPlaylist;
                if (unexpandedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = unexpandedPlaylist.id;
                Playlist expandedPlaylist = null;
                // Each resource id defaults to 0, which is not a valid resource, so callers must
                // supply all four for getStringArray to succeed.
                int playlistFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int trackTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int trackDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename still reads the flag. savePlaylist then rejects the null name
                // and reports ERROR_SAVING after the expansion.
                if (!"".equals(filename)) {
                    saveAfterExpanding =
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }
                // This check comes before the resources are read, so a cancel already received
                // skips the expansion work.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, unexpandedPlaylist.id);
                    return;
                } else {
                    Resources res = getResources();
                    if (res != null) {
                        // Keeping the expander in the field lets onStartCommand and onDestroy
                        // cancel it while expand runs.
                        playlistExpander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.name);
                        if (playlistExpander != null) {
                            String[] playlistFiles =
                                    res.getStringArray(playlistFilesResId);
                            String[] trackTitles =
                                    res.getStringArray(trackTitlesResId);
                            String[] trackDescriptions =
                                    res.getStringArray(trackDescriptionsResId);
                            String[] trackTypes =
                                    res.getStringArray(trackTypesResId);
                            Playlist.PlaylistExpander expander = playlistExpander;
                            // Metadata is copied from the unexpanded playlist, and only the tracks
                            // come from the four string arrays.
                            expander.description = unexpandedPlaylist.description;
                            expander.artwork = unexpandedPlaylist.artwork;
                            expander.author = unexpandedPlaylist.author;
                            expander.title = unexpandedPlaylist.title;
                            expandedPlaylist = expander.expand(playlistFiles, trackTitles,
                                    trackDescriptions, trackTypes).build();
                        }
                    }
                }
                // expandedPlaylist stays null when getResources returned null, and
                // expandIfNotCancelled reports that as ERROR_EXPANDING.
                expandIfNotCancelled(saveAfterExpanding, filename, expandedPlaylist,
                        unexpandedPlaylist, playlistId);
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // SAVE writes whatever playlist is current, whether loaded or expanded.
                // savePlaylist reports ERROR_SAVING if there is none.
                Playlist playlist = currentPlaylist;
                savePlaylist(playlist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist playlist = null;
        // Each call makes a fresh loader. Storing it in the field lets a CANCEL on the main thread
        // flag it during load.
        playlistFile =
                new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // The time is taken before load, so the time spent loading does not count toward
                // the file's age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                boolean loaderCancelled =
                        playlistFile != null && playlistFile.isCancelled();
                if (loaderCancelled || playlistFile.hasError()) {
                    setStatus(loaderCancelled ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                } else {
                    long fileAge = now - playlistFile.timestamp;
                    // For example, a max age of 86400000 with a timestamp 90000000 ms before now
                    // gives an age of 90000000, which means STALE and a null result. A timestamp
                    // after now gives a negative age, which is also STALE.
                    if (maxAgeMilliseconds > 0 && (fileAge < 0 || fileAge > maxAgeMilliseconds)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified only for a FRESH result. Every other path
                        // returns null.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException must be caught before its superclass IOException. A
                // missing file maps to NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void expandIfNotCancelled(boolean saveAfterExpanding, String filename,
                                      Playlist expandedPlaylist, Playlist unexpandedPlaylist,
                                      String unexpandedPlaylistId) {
        // Only the expander's own flag is checked here. The service-wide cancelled flag was
        // checked before the expansion began.
        boolean expanderCancelled = playlistExpander != null &&
                playlistExpander.isCancelled();
        if (expanderCancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, unexpandedPlaylistId);

        } else {
            if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // This is passed the expanded playlist before it becomes current.
                AudioService.onPlaylistExpanded(expandedPlaylist);
                if (expandedPlaylist != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(ACTION_BROADCAST_EXPANDED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The expanded playlist is made current before the broadcast, so receivers
                    // read it.
                    currentPlaylist = expandedPlaylist;
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    broadcastManager.sendBroadcast(broadcast);
                }
                // Saving follows the EXPANDED broadcast, so receivers get EXPANDED and then SAVED
                // or ERROR for the same expansion.
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, unexpandedPlaylistId);
            }
        }
    }

    private void savePlaylist(Playlist expandedPlaylist, String filename) {
        // error starts true, so a null playlist, a null or empty filename and an IOException all
        // end in ERROR_SAVING with the filename.
        boolean error = true;
        if (expandedPlaylist != null && filename != null && !"".equals(filename)) {
            // This matters after an expansion, when the status is EXPANDED: onDestroy then sees
            // SAVING and leaves this save running.
            setStatus(PlaylistStatus.SAVING);
            playlistFile =
                    new Playlist.PlaylistLoader(expandedPlaylist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    error = false;

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Reads the status field, so callers must set the failing status first. The filename and
     * playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_BROADCAST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * The field and the preferences are updated together so that in-process checks and readStatus
     * agree.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;
        saveStatus(PREF_STATUS, playlistStatus);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs =
                getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the status is stored before
                // any broadcast that follows.
                editor.commit();
            }
        }
    }
}
