/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome by local broadcast. Every step is recorded in the status field and also
 * persisted under "STATUS" in a private SharedPreferences file, so the static helpers such as
 * getStatus can read it from any ContextWrapper. The loaded or expanded playlist is kept in a
 * static field shared across instances; EXPAND and SAVE work on whatever it holds, so a LOAD or a
 * setCurrentPlaylist call has to come first. A CANCEL intent is handled in onStartCommand on the
 * main thread, which flags the running loader or expander while the worker is still busy.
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

public class Audioplayer_1579286736_92e78c61e6_PlaylistManager extends IntentService {

    /**
     * Static so it outlives the service instance, which IntentService stops once its queue is
     * empty; written by broadcastPlaylist and setCurrentPlaylist and read by the EXPAND and SAVE
     * branches.
     */
    private static Playlist currentPlaylist;

    /**
     * In-memory copy of the last value passed to setStatus; broadcastError and the not-loaded
     * broadcast send its name, so it has to be set before they run. It is volatile because
     * onDestroy reads it on the main thread while onHandleIntent writes it on the worker.
     */
    private volatile PlaylistStatus status;

    private LocalBroadcastManager broadcaster;

    /**
     * These are written on the worker thread and read or changed from onStartCommand and onDestroy
     * on the main thread, so volatile makes a cancel request visible to the running work;
     * cancelled is never reset for this instance.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;

    public Audioplayer_1579286736_92e78c61e6_PlaylistManager() {
        super(Audioplayer_1579286736_92e78c61e6_PlaylistManager.class.getSimpleName());

        // Stays UNKNOWN in memory until the first setStatus call.
        this.status = PlaylistStatus.UNKNOWN;

    }

    public static String getActionPrefix() { return "com.sampleapps.music.classique_zaman_mp3.Audioplayer_1579286736_92e78c61e6.PlaylistManager."; }

    /**
     * Reads the persisted status rather than a live instance, so it answers even when no service
     * instance is running.
     */
    static final boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }
    static final boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    static final boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Falls back to UNKNOWN when no STATUS key has been written yet; mode 0 is MODE_PRIVATE. Enum
     * valueOf throws IllegalArgumentException for a stored string that matches no constant name.
     */
    static final PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences("com.sampleapps.music.classique_zaman_mp3.Audioplayer_1579286736_92e78c61e6.PlaylistManager", 0);
        if (preferences != null && preferences.contains("STATUS"))
            playlistStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return playlistStatus;
    }

    static final Playlist getCurrentPlaylist() { return currentPlaylist; }
    /**
     * Lets callers install a playlist for EXPAND or SAVE without going through LOAD.
     */
    static final void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1579286736_92e78c61e6_PlaylistManager.currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method relies on this instance, so none of them can run before onCreate.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is marked cancelled only when status is not SAVING; for example, with status
        // SAVING and loader.isSaving() true, the loader is left untouched.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // IntentService runs queued intents one after another on its worker, so a CANCEL queued
        // behind a running LOAD or EXPAND would only be seen after that work ends; catching it
        // here lets the flags reach the running work.
        if (intent != null && "com.sampleapps.music.classique_zaman_mp3.Audioplayer_1579286736_92e78c61e6.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still queued here, and its branch in onHandleIntent does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.sampleapps.music.classique_zaman_mp3.Audioplayer_1579286736_92e78c61e6.PlaylistManager.action.LOAD".equals(action)) {
                Playlist playlist = null;
                setStatus(PlaylistStatus.LOADING);
                String filename    = intent.getStringExtra("com.sampleapps.music.classique_zaman_mp3.PlaylistManager.extra.FILENAME");
                // Without the extra, the maximum age is 24*60*60*1000 = 86,400,000 ms (one day);
                // createLoadIntent passes 0, which turns the age check in loadPlaylist off.
                long   maxAgeMS    = intent.getLongExtra("com.sampleapps.music.classique_zaman_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000);

                // A null or empty filename ends with ERROR_LOADING before any loader is created.
                if (filename != null && !"".equals(filename))
                    playlist = loadPlaylist(filename, maxAgeMS);
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Checked after loading returns because a cancel can arrive mid-load; any one of
                // the three flags gives CANCELLED_LOADING and no PLAYLIST_LOADED broadcast, even
                // when a playlist was read.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null)
                    broadcastPlaylist("com.sampleapps.music.classique_zaman_mp3.Audioplayer_1579286736_92e78c61e6.PlaylistManager.broadcast.PLAYLIST_LOADED",
                            filename, playlist);
                else {
                    // The STATUS extra carries whatever loadPlaylist left: STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    Intent unable_to_load = new Intent();
                    unable_to_load.setAction("com.sampleapps.music.classique_zaman_mp3.Audioplayer_1579286736_92e78c61e6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    unable_to_load.addCategory(Intent.CATEGORY_DEFAULT);
                    unable_to_load.putExtra("com.sampleapps.music.classique_zaman_mp3.PlaylistManager.extra.STATUS", status.name());
                    unable_to_load.putExtra("com.sampleapps.music.classique_zaman_mp3.PlaylistManager.extra.FILENAME", filename);
                    broadcaster.sendBroadcast(unable_to_load);
                }

            } else if ("com.sampleapps.music.classique_zaman_mp3.Audioplayer_1579286736_92e78c61e6.PlaylistManager.action.EXPAND".equals(action)) {
                Playlist expandedPlaylist = null;
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlistToExpand = getCurrentPlaylist();

                // Nothing has been loaded or installed, so there is nothing to expand; no filename
                // or playlist id is attached to the error.
                if (playlistToExpand == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                String      playlistId  = playlistToExpand.id;
                // Each resource id defaults to 0 when its extra is missing.
                int         titlesResId = intent.getIntExtra("com.sampleapps.music.classique_zaman_mp3.PlaylistManager.extra.TITLES_RES_ID", 0);
                int         filesResId  = intent.getIntExtra("com.sampleapps.music.classique_zaman_mp3.PlaylistManager.extra.FILES_RES_ID", 0);
                int         descsResId  = intent.getIntExtra("com.sampleapps.music.classique_zaman_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int         typesResId  = intent.getIntExtra("com.sampleapps.music.classique_zaman_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String      filename    = intent.getStringExtra("com.sampleapps.music.classique_zaman_mp3.PlaylistManager.extra.FILENAME");
                // A null filename still passes the empty-string test, so save follows the boolean
                // extra alone; savePlaylist then rejects the null name with ERROR_SAVING.
                boolean     save        = !"".equals(filename) && intent.getBooleanExtra("com.sampleapps.music.classique_zaman_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                // This catches a cancel that arrived before expansion started.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null,playlistId);
                    return;
                } else if (playlistToExpand != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // The expander takes the source playlist's id, name, author, artwork,
                        // description and title, and the four resource arrays supply the tracks.
                        expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
                        if (expander != null) {
                            String[] titles = res.getStringArray(titlesResId);
                            String[] files = res.getStringArray(filesResId);
                            String[] descriptions = res.getStringArray(descsResId);
                            String[] trackTypes = res.getStringArray(typesResId);
                            expander.author = playlistToExpand.author;
                            expander.artwork = playlistToExpand.artwork;
                            expander.description = playlistToExpand.description;
                            expander.title =  playlistToExpand.title;
                            // expand takes files, titles, descriptions, trackTypes in that order,
                            // which differs from the order the arrays are read above.
                            expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // This catches a cancel that reached the expander while expand was running.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (expandedPlaylist != null) {
                    // EXPANDED is set before AudioService is told and before the broadcast, which
                    // also makes the expanded playlist current, so a later SAVE writes it.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    if (expandedPlaylist != null)
                        broadcastPlaylist("com.sampleapps.music.classique_zaman_mp3.Audioplayer_1579286736_92e78c61e6.PlaylistManager.broadcast.PLAYLIST_EXPANDED", null, expandedPlaylist);

                    // Saving moves status on to SAVING and then SAVED or ERROR_SAVING, so EXPANDED
                    // does not stay as the last persisted value.
                    if (save) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }

            } else if ("com.sampleapps.music.classique_zaman_mp3.Audioplayer_1579286736_92e78c61e6.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets ERROR_SAVING when there is no current playlist or no filename.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlistToSave = getCurrentPlaylist();
                String   filename       = intent.getStringExtra("com.sampleapps.music.classique_zaman_mp3.PlaylistManager.extra.FILENAME");
                savePlaylist(playlistToSave, filename);
            } else if ("com.sampleapps.music.classique_zaman_mp3.Audioplayer_1579286736_92e78c61e6.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Builds an explicit intent for this service; the max age of 0 means a loaded file is never
     * reported STALE.
     */
    static final Intent createLoadIntent(Context context, String filename) {
        Intent playlist = new Intent("com.sampleapps.music.classique_zaman_mp3.Audioplayer_1579286736_92e78c61e6.PlaylistManager.action.LOAD", null, context, Audioplayer_1579286736_92e78c61e6_PlaylistManager.class);
        playlist.putExtra("com.sampleapps.music.classique_zaman_mp3.PlaylistManager.extra.FILENAME", filename);
        playlist.putExtra("com.sampleapps.music.classique_zaman_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS", 0l);
        return playlist;
    }

    /**
     * Returns the playlist only if loading finished without cancel or error and passed the age
     * check. Otherwise it returns null with status set to STALE, NOT_FOUND, CANCELLED_LOADING or
     * ERROR_LOADING. The loader goes into the field so that CANCEL and onDestroy can reach it.
     */
    private final Playlist loadPlaylist(String filename, long maxAgeMS) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load, so time spent loading does not count toward the age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasError()) {
                    // With maxAgeMS 86,400,000 and a timestamp 90,000,000 ms before now, age is
                    // 90,000,000, so the result is STALE; a timestamp later than now gives a
                    // negative age, which also counts as stale.
                    long age = now - loader.timestamp;
                    if (maxAgeMS > 0 && (age < 0 || age > maxAgeMS)) { // Too old
                        result = null;
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    result = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService hears of the loaded playlist before onHandleIntent broadcasts
                    // it.
                    AudioService.onPlaylistLoaded(result);
                } else {
                    setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                result = null;
                setStatus(PlaylistStatus.NOT_FOUND);
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                result = null;
                setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
        }
        return result;
    }

    /**
     * Wrapping the playlist in a new loader replaces the field, so CANCEL can flag it; onDestroy
     * skips it because status is SAVING by then.
     */
    private final void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null)
            return;
        try {
            loader.save(this, filename);
            // Success returns here, so only an IOException falls through to the ERROR_SAVING path
            // below.
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updating memory and preferences together keeps getStatus callers in other components in step
     * with this instance.
     */
    private final void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus("STATUS", status);
    }

    private final void putStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences("com.sampleapps.music.classique_zaman_mp3.Audioplayer_1579286736_92e78c61e6.PlaylistManager", 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before any broadcast sent
                // after setStatus, and a receiver that calls getStatus sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Apart from setCurrentPlaylist, this is the only writer of currentPlaylist. FILENAME is left
     * out when null or empty, as for PLAYLIST_EXPANDED, which passes null.
     */
    private final void broadcastPlaylist(String action, String filename, Playlist playlist) {
        Intent resultIntent = new Intent();
        resultIntent.setAction(action);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (playlist != null) {
            if (filename != null && !"".equals(filename))
                resultIntent.putExtra("com.sampleapps.music.classique_zaman_mp3.PlaylistManager.extra.FILENAME", filename);
            currentPlaylist = playlist;
            resultIntent.putExtra("com.sampleapps.music.classique_zaman_mp3.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
        }
        broadcaster.sendBroadcast(resultIntent);
    }

    private final void broadcastSaved(String filename) {
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.sampleapps.music.classique_zaman_mp3.Audioplayer_1579286736_92e78c61e6.PlaylistManager.broadcast.PLAYLIST_SAVED");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.sampleapps.music.classique_zaman_mp3.PlaylistManager.extra.FILENAME", filename);
        broadcaster.sendBroadcast(resultIntent);
    }

    /**
     * STATUS comes from the status field, so setStatus must run first; FILENAME and PLAYLIST_ID
     * are added only when not null.
     */
    private final void broadcastError(String filename, String playlistId) {
        Intent result = new Intent();
        result.setAction("com.sampleapps.music.classique_zaman_mp3.Audioplayer_1579286736_92e78c61e6.PlaylistManager.broadcast.ERROR");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.sampleapps.music.classique_zaman_mp3.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            result.putExtra("com.sampleapps.music.classique_zaman_mp3.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            result.putExtra("com.sampleapps.music.classique_zaman_mp3.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcaster.sendBroadcast(result);
    }

}
