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

public class Audioplayer_1579287350_62e322e353_PlaylistManager extends IntentService {
	/**
	 * Static so the playlist outlives this service, which stops once its queue is empty. It is
	 * replaced only by setCurrentPlaylist, sendLoadedBroadcast and sendExpandedBroadcast.
	 */
	private static Playlist currentPlaylist = null;
	private LocalBroadcastManager broadcastManager;
	/**
	 * These fields are written on the worker thread and read on the main thread in onStartCommand
	 * and onDestroy, so they are volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never reset, so every later LOAD or EXPAND handled by this
	 * instance reports cancelled.
	 */
	private volatile boolean cancelled;

/**
 * An IntentService must always have a constructor that calls the super
 * constructor. The string supplied to the super constructor is used to give a
 * name to the IntentService's background thread.
 */
	public Audioplayer_1579287350_62e322e353_PlaylistManager() {
		super("Audioplayer_1579287350_62e322e353_PlaylistManager");
	}
	
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579287350_62e322e353_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		
		// A max age of 0 disables the staleness check, so the playlist is always loaded
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Keeps two copies in step: the field, which goes into broadcast extras, and the stored
	 * preference, which getStatus reads. commit() writes synchronously, so the new value is
	 * readable once this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus; 
	    storeStatus(STATUS, newStatus);
    }	

    /**
     * Returns null when the file is missing, unreadable, stale, cancelled or failed. On cancel or
     * failure after load, the status is CANCELLED_LOADING or ERROR_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
    	Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return null;
		}
		try {
			long now = System.currentTimeMillis();
			
		    loader.load(this, fileName);
			if (loader.isCancelled() || loader.hasError()) {
				setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
				return result;
			}
	
			// If the playlist is saved, then check its age to determine if 
			// we should load it
			long playlistAge = now - loader.timestamp;
			// && binds tighter than ||. With maxAge 0 or less the file is always loaded. Otherwise
			// the age must lie in 0..maxAge: with the default 86400000 ms (24 h), a file saved 25
			// h ago (age 90000000) is STALE. A timestamp in the future gives a negative age, which
			// is also STALE.
			if (maxAge <= 0 || playlistAge >= 0 && playlistAge <= maxAge) { 
				// Load the playlist unless it is older than maxAge
				result = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// Runs before sendLoadedBroadcast, so getCurrentPlaylist still returns the
				// previous playlist during this call.
				AudioService.onPlaylistLoaded(result);
			} else {
				setStatus(PlaylistStatus.STALE);
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
			result = null;
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
			result = null;
		}	
	    
    	return result;
    }

    /**
     * A null playlist or a null or empty name fails at once with ERROR_SAVING and an ERROR
     * broadcast carrying fileName.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
    	// Check playlist and fileName
    	if (playlist == null || fileName == null || "".equals(fileName)) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		sendErrorBroadcast(fileName, null);
    		return;
    	}

		setStatus(PlaylistStatus.SAVING);
		
		// Get playlist loader
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
    		return;
		}
	    
		// Finally save playlist with that loader
    	try {
			loader.save(this, fileName);
			setStatus(PlaylistStatus.SAVED);
			sendSavedBroadcast(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(fileName, null);
		}
    }

    /**
     * Preference file, action and broadcast names all derive from this string; changing it orphans
     * stored status and breaks receivers. Extras use their own prefix.
     */
    private static final String PLAYLIST_MANAGER_PACKAGE = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287350_62e322e353.PlaylistManager";
    private static final String PREFERENCES_ID = PLAYLIST_MANAGER_PACKAGE;
    public static String getActionPrefix() {
    	return PLAYLIST_MANAGER_PACKAGE + ".";
    }
    private static final String ACTION_PREFIX = getActionPrefix() + "action.";
    private static final String EXTRA_PREFIX = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.";
	
    // Activities can send this to a the Playlist Manager Service to load a 
    // playlist in the background. 
    // The result is sent back via a local broadcast
    // with a PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR action.
    // @sendbroadcast com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287350_62e322e353.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED 
    // @sendbroadcast com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287350_62e322e353.PlaylistManager.broadcast.PLAYLIST_LOADED 
    // @sendbroadcast com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287350_62e322e353.PlaylistManager.broadcast.ERROR
    private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";

    // Activities can send this to a the Playlist Manager Service to expand 
    // currently loaded playlist in the background.
    // The result is sent back via a local broadcast
    // with a PLAYLIST_EXPANDED or ERROR action.
    // @sendbroadcast com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287350_62e322e353.PlaylistManager.broadcast.ERROR
    // @sendbroadcast com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287350_62e322e353.PlaylistManager.broadcast.PLAYLIST_EXPANDED
    private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";

    // Activities can send this to a the Playlist Manager Service to save 
    // currently loaded playlist in the background. ACTION_EXPAND accepts 
    // EXTRA_SAVE_AFTER_EXPANDING extra to save the expanded playlist.  
    // The result is sent back via a local broadcast
    // with a PLAYLIST_SAVED or ERROR action.
    // @sendbroadcast com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287350_62e322e353.PlaylistManager.broadcast.ERROR
    // @sendbroadcast com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287350_62e322e353.PlaylistManager.broadcast.PLAYLIST_SAVED
    private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";

    // Activities can send this to a the Playlist Manager Service to cancel
    // any ongoing background processing. 
    private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
    
	// To load a saved playlist, apps should pass the filename 
	// as an extra with this key.
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    /**
     * The value is stored as the enum constant's name. Renaming a PlaylistStatus constant makes
     * valueOf in getStatus throw IllegalArgumentException on an old stored value.
     */
    private static final String STATUS = "STATUS";
    
    private static final String BROADCAST_PREFIX = getActionPrefix() + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    
	/**
	 * UNKNOWN when no status has ever been stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper wrapper) {
    	PlaylistStatus result = PlaylistStatus.UNKNOWN;
    	
    	SharedPreferences preferences = wrapper.getSharedPreferences(PREFERENCES_ID, MODE_PRIVATE);
		if (preferences != null && preferences.contains(STATUS)) {
			result = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
    	return result;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    static boolean isExpanding (ContextWrapper wrapper) {
    	boolean result = false;
    	PlaylistStatus status = getStatus(wrapper);
    	
    	result = PlaylistStatus.EXPANDING == status;
    	
    	return result;
    }
    
    static boolean isLoadingOrExpanding (ContextWrapper wrapper) {
    	boolean result = false;
    	PlaylistStatus status = getStatus(wrapper);
    	
    	// EXPANDING counts as loading, and in isSavingOrExpanding as saving, because an expansion may end
    	// with a save.
    	result = PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status;
    	
    	return result;
    }
    
    static boolean isSavingOrExpanding (ContextWrapper wrapper) {
    	boolean result = false;
    	PlaylistStatus status = getStatus(wrapper);
    	
    	result = PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status;
    	
    	return result;
    }
    
    static void setCurrentPlaylist (final Playlist playlist) {
    	currentPlaylist = playlist;
    }

	private void storeStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences preferences = getSharedPreferences(PREFERENCES_ID, MODE_PRIVATE);
		if (preferences != null) {
	        final SharedPreferences.Editor edit = preferences.edit();
	        if (edit != null) {
	            edit.putString(key, status.name());
	            edit.commit();
	        }
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// A loader is marked cancelled only while the status isn't SAVING, so a save underway
		// keeps its state here.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic.
	 * So, if this code takes a long time, it will hold up other requests to
	 * the same IntentService, but it will not hold up anything else.
	 * When all requests have been handled, the IntentService stops itself,
	 * so you should not call {@link #stopSelf}.
	 *
	 * @param intent The value passed to {@link
	 *               android.content.Context#startService(Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
	
		String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);

			String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// Without the extra, files older than 24 hours (86400000 ms) are not loaded.
			// createLoadIntent passes 0 to skip this check.
			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
						
		    if (fileName != null && !"".equals(fileName)) {
		    	Playlist playlist = 
		    		loadPlaylist(
		    				fileName, 
		    				maxAge);
		    	
		    	// Cancellation is checked before the result, so a cancelled load reports
		    	// CANCELLED_LOADING even if a playlist came back. An expander kept from an earlier
		    	// EXPAND also counts.
		    	if (cancelled || 
	    	    		loader != null && loader.isCancelled() || 
	    			expander != null && expander.isCancelled()) { 
		    			
		    		setStatus(PlaylistStatus.CANCELLED_LOADING);
		    		sendErrorBroadcast(fileName, null);
		    			
		    	} else if (playlist != null) { 
					// Broadcast result
					sendLoadedBroadcast(playlist, fileName);
		    	} else {
		    		sendNotLoadedBroadcast(fileName);
		    	}
		    } else {
	    		setStatus(PlaylistStatus.ERROR_LOADING);
	    		sendErrorBroadcast(fileName, null);
		    }
		}
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			
	    	// Read once so a concurrent setCurrentPlaylist cannot swap the playlist partway
	    	// through.
	    	Playlist existingPlaylist = currentPlaylist;
	    	if (existingPlaylist == null) {
	    		setStatus(PlaylistStatus.ERROR_EXPANDING);
	    		sendErrorBroadcast(null, null);
	    		return;
	    	}
	    	Playlist playlist = null;
	    	String playlistId = existingPlaylist.id; 

	    	Resources res= null;
	    	// Missing ids default to 0, for which getStringArray throws
	    	// Resources.NotFoundException, so callers must supply all four.
	    	int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	    	int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	    	int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	    	int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	    	String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// A null fileName passes the empty check, so saving can be requested without a name;
			// savePlaylist then reports ERROR_SAVING.
			boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			
	    	if (cancelled) {
	    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    		sendErrorBroadcast(null, existingPlaylist.id);
	    		return;
	    	} else if ((res = getResources()) != null) {
		    	expander = new Playlist.PlaylistExpander(existingPlaylist.id, existingPlaylist.name);
		    	if (expander != null) {
			    	String[] files = res.getStringArray(filesResID);
			    	String[] titles = res.getStringArray(titlesResID);
			    	String[] descriptions = res.getStringArray(descriptionsResID);
			    	String[] trackTypes = res.getStringArray(trackTypesResID);
			    	expander.description = existingPlaylist.description;
			    	expander.author = existingPlaylist.author;
			    	expander.title = existingPlaylist.title;
			    	expander.artwork = existingPlaylist.artwork;
			    	playlist = expander.expand(files, titles, descriptions, trackTypes).build();
		    	} 
	    	}
	    	
	    	// Uses the field, so when no new expander was built this checks the one from an
	    	// earlier request.
	    	if (expander != null && expander.isCancelled()) {
	    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    		sendErrorBroadcast(null, playlistId);
	    	} else if (playlist != null) {
		    	// Store state of expanding playlist
				setStatus(PlaylistStatus.EXPANDED);
		    	
				// Receives the expanded playlist; currentPlaylist is replaced by
				// sendExpandedBroadcast just after.
				AudioService.onPlaylistExpanded(playlist); 

				// Broadcast result
				sendExpandedBroadcast(playlist);
				
				// Save Playlist after expanding ?
				if (saveAfterExpanding) {
					// Runs after the EXPANDED broadcast, so the status then moves on to SAVING and
					// SAVED or ERROR_SAVING.
					savePlaylist(playlist, fileName);
				}
	    	} else {
	    		setStatus(PlaylistStatus.ERROR_EXPANDING);
	    		sendErrorBroadcast(null, playlistId);
	    	}
		}
		else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		}
		else if (ACTION_CANCEL.equals(action)) {
			// Cancellation is handled in onStartCommand
		}
		// Any other actions do nothing
	}

    /* (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
            // Runs on the main thread before the intent is queued, which is the only way to reach
            // a job already inside onHandleIntent. The CANCEL intent is still queued by super.
            if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (loader != null) {
                	loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                	expander.cancel();
                }
                stopSelf();
            }
            return super.onStartCommand(intent, flags, startId);
    }
	
	private void sendSavedBroadcast(String filePath) {
		Intent intent = new Intent();    
		intent.setAction(BROADCAST_PLAYLIST_SAVED);    
		intent.addCategory(Intent.CATEGORY_DEFAULT); 	

        intent.putExtra(EXTRA_FILENAME, filePath);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * currentPlaylist is set before sending, so receivers calling getCurrentPlaylist see the new
	 * playlist.
	 */
	private void sendLoadedBroadcast(Playlist playlist, String fileName) {
		if (playlist == null) {
			return;
		}
		
		Intent intent = new Intent();    
		intent.setAction(BROADCAST_PLAYLIST_LOADED);    
		intent.addCategory(Intent.CATEGORY_DEFAULT); 	

		// Save loaded playlist as currentPlaylist
		currentPlaylist = playlist;
		// Add result data
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		// Perform the broadcast	    	    	        
		broadcastManager.sendBroadcast(intent);
	}

	private void sendExpandedBroadcast(Playlist playlist) {
		if (playlist == null) {
			return;
		}
		
		Intent intent = new Intent();    
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);    
		intent.addCategory(Intent.CATEGORY_DEFAULT); 	

        // Save expanded playlist after replacing existing one as currentPlaylist
        currentPlaylist = playlist;
		// Add result data
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		// Perform the broadcast	    	    	        
		broadcastManager.sendBroadcast(intent);
	}

	private void sendNotLoadedBroadcast(String filePath) {
		Intent intent = new Intent();    
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);    
		intent.addCategory(Intent.CATEGORY_DEFAULT); 	

		// Include the current status
		intent.putExtra(EXTRA_STATUS, status.name());
		// Add result data
		intent.putExtra(EXTRA_FILENAME, filePath);
		// Perform the broadcast	    	    	        
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Null fileName or playlistId are left out of the extras; status always carries the in-memory
	 * value.
	 */
	private void sendErrorBroadcast (String fileName, String playlistId) {
		Intent intent = new Intent();    
		intent.setAction(BROADCAST_ERROR);    
		intent.addCategory(Intent.CATEGORY_DEFAULT); 	

		// Include the current status
		intent.putExtra(EXTRA_STATUS, status.name());
		// Add result data
		if (fileName != null) intent.putExtra(EXTRA_FILENAME, fileName);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		// Perform the broadcast	    	    	        
		broadcastManager.sendBroadcast(intent);
	}
}
