/*
 * Runs playlist work on a background worker thread, one queued intent at a time. Each intent loads
 * a playlist from a file, expands the current playlist from string-array resources, or saves it to
 * a file. Every status change is kept both in a field and in private SharedPreferences, so the
 * static getStatus and is… helpers can read it from any context. Results go out as local
 * broadcasts carrying the filename, playlist id or status. The loaded or expanded playlist is held
 * in a static field that expand and save read, so those actions need a prior load or
 * setCurrentPlaylist. A cancel intent is acted on in onStartCommand, which flags the worker and
 * cancels the active loader or expander.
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

//Service that loads, expands and saves playlists.

public class Audioplayer_1579289047_e7524b6f77_PlaylistManager extends IntentService
{
    /**
     * Action names are built by appending to this prefix, so the intents made here and the checks
     * in onHandleIntent must use the same constants.
     */
    private static final String ACTION_PREFIX = "com.example.music.classique_zaman_mp3.Audioplayer_1579289047_e7524b6f77.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.example.music.classique_zaman_mp3.PlaylistManager.";
    /**
     * The same preferences file is written by saveStatus and read by the static getStatus, which
     * is how status reaches callers that hold no service instance.
     */
    private static final String PREFS_NAME = "com.example.music.classique_zaman_mp3.Audioplayer_1579289047_e7524b6f77.PlaylistManager";
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    /**
     * Assigned in onCreate. Every broadcast goes through it, so results reach only receivers
     * registered in this app's process.
     */
    private LocalBroadcastManager localBroadcastManager;

    //Actions
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    //Broadcast actions
    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    //Action parameters
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    /**
     * A value of zero or less turns off the age check in loadPlaylist. When the extra is absent,
     * onHandleIntent uses one day.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    /**
     * Holds a PlaylistStatus name, so receivers of error and not-loaded broadcasts can tell the
     * cause.
     */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    /**
     * This and the next three ids must each name a string-array resource for the expand action.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * The key under which setStatus stores the status name.
     */
    private static final String PREF_STATUS = "STATUS";

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives any one service instance. Load and expand set it, and expand and save
     * read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Set on the main thread by onStartCommand and read by the worker thread in onHandleIntent.
     */
    private volatile boolean cancelled;
    /**
     * Both are replaced on each run and kept in fields so that onStartCommand and onDestroy can
     * cancel whichever is active.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1579289047_e7524b6f77_PlaylistManager()
    {
        // IntentService uses this string as the name of its worker thread.
        super("Audioplayer_1579289047_e7524b6f77_PlaylistManager");
    }

    static Intent createLoadIntent(Context context, String playlistFilename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579289047_e7524b6f77_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        // A max age of 0 accepts a saved playlist of any age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    /**
     * Returns null when the file is missing, unreadable or expired, or when the loader was
     * cancelled or failed. The status says which.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAgeMillisecs)
    {
        Playlist playlist = null;
        
        try
        {
            loader = new Playlist.PlaylistLoader();
            if(loader != null)
            {
                // Taken before loading, so the age is measured from when the load was asked for.
                long now = System.currentTimeMillis();
                loader.load(this, playlistFilename);
                if(!loader.isCancelled() && !loader.hasError())
                {
	                long ageMillisecs = now - loader.timestamp;
	                if(maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs))
	                {
	                    playlist = loader.getPlaylist(this);
	                    setStatus(PlaylistStatus.FRESH);
	
	                    // AudioService learns of the playlist here, before onHandleIntent sends
	                    // the loaded broadcast.
	                    AudioService.onPlaylistLoaded(playlist);
	                }
	                else
	                {
	                    //The data has expired
	                    setStatus(PlaylistStatus.STALE);
	                }
                }
                else
                {
                    // The loader's cancelled flag decides between the two failure statuses, so a
                    // cancel from onStartCommand during load() is reported as CANCELLED_LOADING.
                    setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                }
            }
        }
        catch(FileNotFoundException e)
        {
            // A missing file is kept apart from other I/O failures, so receivers of the not-loaded
            // broadcast see NOT_FOUND.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN when no status was ever stored. A stored name that matches no PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(prefs != null && prefs.contains(PREF_STATUS))
        {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        
        return status;
    }

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

    static void setCurrentPlaylist(Playlist playlist)
    {
        // Replaces the playlist shared by all instances; a later expand or save works on this one.
        currentPlaylist = playlist;
    }
    
    private void savePlaylist(Playlist playlist, String filename)
    {
        boolean saved = false;
        
        // A null or empty filename skips saving and falls through to ERROR_SAVING with an error
        // broadcast.
        if(playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            
            loader = new Playlist.PlaylistLoader(playlist);
            if(loader == null)
            {
                return;
            }
            
            try
            {
                loader.save(this, filename);
                saved = true;
                // The status is set to SAVED before the broadcast, so a receiver that calls
                // getStatus already sees it.
                setStatus(PlaylistStatus.SAVED);
                
                broadcastPlaylistSaved(filename);
                
            } 
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        // Reached on bad input or an IOException from save. The error broadcast carries
        // ERROR_SAVING because the status is set first.
        if(!saved)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change in this class goes through here, so the field and the stored preference
     * stay in step.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;
        saveStatus(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }
    
    private void saveStatus(String prefName, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null)
            {
                editor.putString(prefName, status.name());
                // commit() writes synchronously, so a getStatus call that follows returns the new
                // value.
                editor.commit();
            }
        }
    }

	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status comes from the field, so callers set the failure status before calling this
		// method.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        // These checks read the stored status rather than the field, so they work from any context
        // wrapper.
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus currentStatus = getStatus(contextWrapper);
        return(currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus currentStatus = getStatus(contextWrapper);
        return(currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING);
    }
 
	@Override
	public void onCreate()
	{
		super.onCreate();

		// Must run before any intent is handled, since every broadcast uses this manager.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	 
	@Override
	public void onDestroy()
	{
		// The loader is not cancelled while the status is SAVING, so a save in progress is left
		// running. A load, or loader work under any other status, is marked cancelled.
		if(status != PlaylistStatus.SAVING && loader != null &&
		   (loader.isLoading() || loader.isSaving()))
		{
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if(expander != null && (expander.isRunning() || expander.isPending()))
		{
            expander.cancel();
        }

        super.onDestroy();
    }
	    
	@Override
	protected void onHandleIntent(Intent intent)
	{
        // Runs on the worker thread. Each action branch returns when done, and an unknown action
        // does nothing.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                //Load playlist
                setStatus(PlaylistStatus.LOADING);
                String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // The default of 86,400,000 ms (one day) applies only when the extra is absent;
                // createLoadIntent always sends 0.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
                if (playlistFilename == null || "".equals(playlistFilename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                }
                else
                {
                    Playlist playlist = loadPlaylist(playlistFilename, maxAgeMillisecs);

					// A cancel that arrived during the load sends an error broadcast in place of a
					// loaded or not-loaded one.
					if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled()))
					{
						if (playlist != null)
						{
							if (playlist != null)
							{
								//Indicate that a playlist has finished loading
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The playlist is made current before the broadcast is sent, so
								// receivers calling getCurrentPlaylist get this playlist.
								setCurrentPlaylist(playlist);
								broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								localBroadcastManager.sendBroadcast(broadcastIntent);
							}
						}
						else
						{
							//Notify subscribers that playlist has not been loaded
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here is the one loadPlaylist set, such as NOT_FOUND,
							// STALE or ERROR_LOADING, which tells receivers why nothing was
							// loaded.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);
							localBroadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						//Cancelled loading
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFilename, null);
					}
                }
                
                return;
            }
            else if(ACTION_EXPAND.equals(action))
            {
                //Expand playlist 
                setStatus(PlaylistStatus.EXPANDING);
                
                Playlist playlist = null;
                // A local copy is taken so that the whole expansion works on one playlist even if
                // setCurrentPlaylist is called meanwhile.
                Playlist source = currentPlaylist;
                String playlistId = null;  
                if(source != null)
                {
                    playlistId = source.id;
                    
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test. If the flag is set,
                    // savePlaylist then rejects the null name and reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // The check comes before any resources are read, so a cancel already received
                    // skips the work.
                    if(cancelled)
                    {
                    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                        return;
                    }
                    else if (source != null)
                    {
                        Resources res = getResources();
                        if (res != null)
                        {
                            expander = new Playlist.PlaylistExpander(source.id, source.name);
							if (expander != null)
							{
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

								// The expander takes the source's title, author, description and
								// artwork.
								Playlist.PlaylistExpander currentExpander = expander;
								currentExpander.title = source.title;
								currentExpander.author = source.author;
								currentExpander.description = source.description;
								currentExpander.artwork = source.artwork;

								// The expanded playlist is a new one built from the four arrays;
								// the source itself is not replaced until setCurrentPlaylist
								// below.
								playlist = currentExpander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
                    // A cancel that arrives while expand runs is checked first, so even a built
                    // playlist is dropped with CANCELLED_EXPANDING.
                    if(expander != null && expander.isCancelled())
                    {
                    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if(playlist != null)
                    {
	                    setStatus(PlaylistStatus.EXPANDED);
	                    // AudioService is given the expanded playlist, which becomes current
	                    // just below.
	                    AudioService.onPlaylistExpanded(playlist);
	
	                    if(playlist != null)
	                    {
	                        //Indicate that a playlist has finished expanding
	                        Intent broadcastIntent = new Intent();
	                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
	                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                        setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	                        localBroadcastManager.sendBroadcast(broadcastIntent);
	                    }
	                    
                        //Do not save if cancelled
	                    if(saveAfterExpanding)
	                    {
	                        // Runs after the expanded broadcast, so receivers hear EXPANDED first
	                        // and then SAVED or an error.
	                        savePlaylist(playlist, filename);
	                    }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // With no current playlist, expand fails and playlistId stays null, so the
                    // error broadcast carries only the status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }

                return;
            }
            else if(ACTION_SAVE.equals(action))
            {
                //Save playlist
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current, so a preceding load or expand decides what
                // is written.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
                return;
            }
            else if(ACTION_CANCEL.equals(action))
            {
                //Cancellation is handled in onStartCommand
                
            }
        }
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Runs on the main thread before the intent is queued, so a cancel takes effect while the
		// worker is still busy with an earlier intent.
		if(intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;
			if (loader != null)
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
            if(expander != null)
            {
                expander.cancel();
            }
            stopSelf();
		}

        // The cancel intent is still passed on and queued, and it reaches the empty CANCEL branch
        // in onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
