/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by the intent action, and reports each outcome as a local broadcast whose action starts
 * with getActionPrefix(). Every step goes through setStatus, which keeps the status in a volatile
 * field and also commits it to private SharedPreferences, so static helpers such as getStatus can
 * read it from other components. The loaded or expanded playlist lives in the static
 * currentPlaylist, which EXPAND and SAVE read, so a LOAD or a setCurrentPlaylist call must come
 * first. CANCEL is caught in onStartCommand on the main thread, which sets the shared volatile
 * flags that the worker checks after loading or expanding.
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

public class Audioplayer_1579287503_1db34fb64e_PlaylistManager extends IntentService {
    
    /**
     * Prefix for every extra key this service reads or writes; receivers must build keys the same
     * way, for example EXTRA_PREFIX + "FILENAME".
     */
    private static final String EXTRA_PREFIX = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.";
    
    /**
     * Set in onCreate, which runs before any onHandleIntent call, so the broadcast helpers use it
     * without a null check.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Written on the worker thread through setStatus and read by broadcastError, onDestroy and the
     * not-loaded broadcast; volatile so that onDestroy on the main thread sees the latest value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL in onStartCommand on the main thread and read by the worker; nothing in this
     * class sets it back to false.
     */
    private volatile boolean cancelled;
    /**
     * Kept in a field so that onStartCommand and onDestroy can cancel the expansion the worker
     * thread is running.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Replaced on each load and save; a CANCEL sets its state to CANCELLED directly rather than
     * calling a method on it.
     */
    private volatile Playlist.PlaylistLoader loader;
    
    /**
     * Static, so it outlives each service instance and is shared with other classes through
     * getCurrentPlaylist and setCurrentPlaylist; this service replaces it only after a successful
     * load or expansion.
     */
    private static Playlist currentPlaylist;
    
    /**
     * Returns null when the file is missing, unreadable, stale, or the read was cancelled or
     * failed. In those last two cases the status is CANCELLED_LOADING or ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if(this.loader != null) {
            try {
                // Taken before the load, so the age is measured from when the load started.
                long now = System.currentTimeMillis();
                this.loader.load(this, filename);
                if(!this.loader.isCancelled() && !this.loader.hasError()) {
                    long age = now - this.loader.timestamp;
                    // A max age of zero or less turns the age check off, as createLoadIntent does
                    // with 0. With the default 86400000 ms and a file stamped 90000000 ms before
                    // now, the age exceeds the limit and the result is STALE; a timestamp in the
                    // future gives a negative age and is also STALE.
                    if(maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = this.loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the playlist here, before onHandleIntent
                        // stores it in currentPlaylist and broadcasts PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else {
                    setStatus(this.loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                }
            } catch(FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Every failure (null playlist, null or empty filename, or an IOException from save) ends in
     * ERROR_SAVING plus an ERROR broadcast; only a completed save sends PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        if(playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if(this.loader != null) {
                try {
                    this.loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    saved = true;
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    
    public Audioplayer_1579287503_1db34fb64e_PlaylistManager() {
        // The name passed to super labels the IntentService worker thread.
        super("Audioplayer_1579287503_1db34fb64e_PlaylistManager");
    }
    
    /**
     * Puts the current status name into the ERROR broadcast, so callers must call setStatus first;
     * the filename and playlist id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
        if(filename != null) {
            intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
        }
        if(playlistId != null) {
            intent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlistId);
        }
        this.broadcaster.sendBroadcast(intent);
    }
    
    private void broadcastPlaylistSaved(String file) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_PREFIX + "FILENAME", file);
        this.broadcaster.sendBroadcast(intent);
    }

    /**
     * Builds a LOAD intent with MAX_AGE_MILLISECS set to 0, which turns the staleness check off;
     * without that extra, onHandleIntent would use 86400000 ms.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(context, Audioplayer_1579287503_1db34fb64e_PlaylistManager.class);
        intent.setAction(getActionPrefix() + "action.LOAD");
        intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
        intent.putExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the status that setStatus last committed, which works from another component or after
     * this service has stopped; with no stored value the result is UNKNOWN.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus;
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        if(prefs != null && prefs.contains("STATUS")) {
            playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        } else {
            playlistStatus = PlaylistStatus.UNKNOWN;
        }
        return playlistStatus;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }
        
    @Override
    public void onDestroy() {
        // A save in progress is left to finish; in any other status, a loader that is still
        // loading or saving is marked CANCELLED before the service goes away.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isLoading() || loader.isSaving())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending()|| expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action;
        // IntentService can pass a null intent, for instance when the service is restarted;
        // nothing is done then.
        if (intent == null) return;
        action = intent.getAction();
        
        //Load Playlist
        if((getActionPrefix() + "action.LOAD").equals(action)) {
            // LOADING is committed before the filename is checked, so isLoadingOrExpanding reports
            // true as soon as the request is picked up.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
            long maxAgeMillis = intent.getLongExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 86400000L);
            
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            
            Playlist playlist = loadPlaylist(filename, maxAgeMillis);
            // Any of the three cancellation sources wins over a loaded result, so a playlist
            // loaded just before a CANCEL is dropped and currentPlaylist keeps its old value.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (playlist != null) {
                if (playlist != null) {
                    Intent bIntent = new Intent();
                    bIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                    bIntent.addCategory("android.intent.category.DEFAULT");
                    // currentPlaylist is set before the broadcast goes out, so receivers that call
                    // getCurrentPlaylist see the new playlist.
                    currentPlaylist = playlist;
                    bIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
                    bIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlist.id);
                    broadcaster.sendBroadcast(bIntent);
                }
            } else {
                // The STATUS extra here can be NOT_FOUND, STALE or ERROR_LOADING.
                Intent bIntent = new Intent();
                bIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                bIntent.addCategory("android.intent.category.DEFAULT");
                bIntent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
                if(filename != null)
                    bIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
                broadcaster.sendBroadcast(bIntent);
            }
        } else {
            //Expand Playlist
            if((getActionPrefix() + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion always starts from the static currentPlaylist, so it fails with
                // ERROR_EXPANDING when nothing has been loaded or set.
                Playlist srcPlaylist = currentPlaylist;
                if (srcPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = srcPlaylist.id;
                // Each id names a string array resource; the four arrays go to expand together, in
                // the order files, titles, descriptions, track types.
                int filesResId = intent.getIntExtra(EXTRA_PREFIX + "FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra(EXTRA_PREFIX + "TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
                // A null filename passes the empty-string test, so with the flag set, savePlaylist
                // later rejects it and reports ERROR_SAVING.
                boolean saveAfterExpand = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", false));

                Playlist destPlaylist = null;
                
                // A CANCEL that arrived before this point stops the request before any resources
                // are read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, srcPlaylist.id);
                    return;
                } else if(srcPlaylist != null) {
                    Resources r = getResources();
                    if (r != null) {
                        expander = new Playlist.PlaylistExpander(srcPlaylist.id, srcPlaylist.name);
                        if (expander != null) {
                            String[] files = r.getStringArray(filesResId);
                            String titles[] = r.getStringArray(titlesResId);
                            String descriptions[] = r.getStringArray(descriptionsResId);
                            String[] trackTypes = r.getStringArray(trackTypesResId);
                            expander.title = srcPlaylist.title;
                            expander.author = srcPlaylist.author;
                            expander.description = srcPlaylist.description;
                            expander.artwork = srcPlaylist.artwork;
                            // expand runs on this worker thread; a CANCEL in the meantime calls
                            // expander.cancel() from onStartCommand, which the isCancelled check
                            // below picks up.
                            destPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                
                // Cancellation is checked before the result, so an expansion that finished but was
                // cancelled is still reported as CANCELLED_EXPANDING.
                if (expander != null && expander.isCancelled()) {
                    //Expansion cancelled
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if(destPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    setStatus(PlaylistStatus.EXPANDED);
                    // Receives the expanded playlist, before currentPlaylist is replaced with it.
                    AudioService.onPlaylistExpanded(destPlaylist);
                    if(destPlaylist != null) {
                        Intent bIntent = new Intent();
                        bIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                        bIntent.addCategory("android.intent.category.DEFAULT");
                        currentPlaylist = destPlaylist;
                        bIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", destPlaylist.id);
                        broadcaster.sendBroadcast(bIntent);
                    }
                    // The save runs only after PLAYLIST_EXPANDED has been sent, and its status
                    // replaces EXPANDED.
                    if(saveAfterExpand) {
                        savePlaylist(destPlaylist, filename);
                    }
                }
            } else {
                //Save Playlist
                if((getActionPrefix() + "action.SAVE").equals(action)) {
                    // savePlaylist sets SAVING again and saves whatever currentPlaylist holds at
                    // this moment, failing with ERROR_SAVING if it is null.
                    setStatus(PlaylistStatus.SAVING);
                    savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_PREFIX + "FILENAME"));
                } else {
                    //Cancel Playlist
                    if((getActionPrefix() + "action.CANCEL").equals(action)) {
                        //Cancelling is handled in onStartCommand
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while the
     * worker is still busy with an earlier request. The CANCEL intent is still passed to super, so
     * it also reaches onHandleIntent, which ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf ends the service, so intents queued behind the current one are not
                // handled, and onDestroy runs its own cancellation.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the stored status is in place before the next
                // step or broadcast runs.
                editor.commit();
            }
        }
    }
    
    /**
     * Every status change goes through here, so the field and the stored copy read by getStatus
     * stay equal.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }
    
    public static String getActionPrefix() {
        return "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287503_1db34fb64e.PlaylistManager.";
    }
    
    private static String getPrefsName() {
        return "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287503_1db34fb64e.PlaylistManager";
    }
    
    /**
     * Lets other classes replace the playlist that EXPAND and SAVE work on.
     */
    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;        
    }

}
