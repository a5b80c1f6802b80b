package com.valvovel.music.classique_zaman_mp3;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves playlists on a background thread
 * and reports the results with local broadcasts.
 */
public class Audioplayer_1579287575_c9ef81e1b3_PlaylistManager extends IntentService {
	
	/**
	 * Only the actions and broadcasts use this prefix; the EXTRA_ keys spell out their own, so
	 * changing it leaves the extras unchanged.
	 */
	static final String PACKAGE_PREFIX = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287575_c9ef81e1b3.PlaylistManager.";
	
	public static String getActionPrefix() {
		return PACKAGE_PREFIX;
	}
	
	/**
	 * Broadcast when a playlist has been loaded.
	 * Carries EXTRA_FILENAME and EXTRA_PLAYLIST_ID.
	 */
	
	static final String ACTION_PLAYLIST_LOADED = Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";
	
	/**
	 * Broadcast when a playlist could not be loaded.
	 * Carries EXTRA_STATUS and EXTRA_FILENAME.
	 */
	
	static final String ACTION_PLAYLIST_NOT_LOADED = Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	
	/**
	 * Broadcast when the current playlist has been expanded.
	 * Carries EXTRA_PLAYLIST_ID.
	 * 
	 * This does not mean that the playlist has been saved;
	 * saving is reported with ACTION_PLAYLIST_SAVED.
	 */
	
	static final String ACTION_PLAYLIST_EXPANDED = Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	
	/**
	 * Broadcast when a playlist has been saved.
	 * Carries EXTRA_FILENAME, the name of the saved file.
	 */
	static final String ACTION_PLAYLIST_SAVED = Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED";
	
	/**
	 * Broadcast on errors and cancellations.
	 * 
	 * Carries EXTRA_STATUS with the name of the PlaylistStatus,
	 * and EXTRA_FILENAME and EXTRA_PLAYLIST_ID when they are known.
	 * 
	 * The last status can also be read with readStatus(ContextWrapper).
	 */
	static final String ACTION_ERROR = Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.PACKAGE_PREFIX + "broadcast.ERROR";
	
	/**
	 * Requests loading the playlist stored in the file
	 * named by EXTRA_FILENAME. EXTRA_MAX_AGE_MILLISECS
	 * may limit the age of the file.
	 */
	
	static final String ACTION_LOAD = Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.PACKAGE_PREFIX + "action.LOAD";
	
	/**
	 * Requests expanding the current playlist with the
	 * string arrays given by the *_RES_ID extras.
	 */
	
	static final String ACTION_EXPAND = Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.PACKAGE_PREFIX + "action.EXPAND";
	
	/**
	 * Requests saving the current playlist to the file
	 * named by EXTRA_FILENAME.
	 */
	
	static final String ACTION_SAVE = Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.PACKAGE_PREFIX + "action.SAVE";
	
	/**
	 * Requests cancelling the running load or expand.
	 */
	
	static final String ACTION_CANCEL = Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.PACKAGE_PREFIX + "action.CANCEL";
	
	/**
	 * The name of the playlist file being worked on.
	 */
	
	static final String EXTRA_FILENAME = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.FILENAME";
	
	/**
	 * The maximum age in milliseconds of the stored playlist file.
	 * A value of 0 or less accepts a file of any age.
	 */
	static final String EXTRA_MAX_AGE_MILLISECS = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * The name of the PlaylistStatus.
	 */
	
	static final String EXTRA_STATUS = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.STATUS";
	
	/**
	 * The id of the playlist.
	 */
	
	static final String EXTRA_PLAYLIST_ID = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * An Integer res ID for a string array which
	 * stores the files of the tracks.
	 */
	static final String EXTRA_FILES_RES_ID = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.FILES_RES_ID";
	
	/**
	 * An Integer res ID for a string array which
	 * stores the titles for each track.
	 */
	
	static final String EXTRA_TITLES_RES_ID = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.TITLES_RES_ID";
	
	/**
	 * An Integer res ID for a string array which
	 * stores the descriptions for each track.
	 */
	
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	/**
	 * An Integer res ID for a string array which
	 * stores the types of the tracks.
	 */
	
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/**
	 * A Boolean extra value, where the
	 * value is true if the playlist should be saved
	 * after it is done expanding
	 */
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Written on the worker thread and read on the main thread in onDestroy and broadcastError,
	 * hence volatile. setStatus keeps it in step with the copy in shared preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * The workers responsible for loading, saving and expanding the
	 * playlist
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	
	/**
	 * Set on the main thread in onStartCommand and read on the worker thread in onHandleIntent.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Sends the status broadcasts of this service
	 */
	private android.support.v4.content.LocalBroadcastManager broadcaster;
	
	public Audioplayer_1579287575_c9ef81e1b3_PlaylistManager() {
		// The name given to the worker thread that runs onHandleIntent.
		super("Audioplayer_1579287575_c9ef81e1b3_PlaylistManager");
	}
	
	/**
	 * The single playlist currently held in memory,
	 * shared by all users of this service.
	 */
	
	private static Playlist currentPlaylist;
	
	/**
	 * Constructs the Intent requesting the
	 * PlaylistManager to load a given playlist file.
	 * 
	 * EXTRA_MAX_AGE_MILLISECS is set to 0, so the
	 * stored file is accepted regardless of its age.
	 * 
	 * @param context
	 * @param filename
	 * @return a request to load the playlist, packaged into an Intent
	 */
	
	static Intent createLoadIntent(Context context, String filename) {
		String packagePrefix = Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.getActionPrefix();
		// The action built here equals ACTION_LOAD, so onHandleIntent takes the load branch.
		Intent intent = new Intent((packagePrefix + "action.LOAD"), null, context, Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.class);
		intent.putExtra(Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.EXTRA_FILENAME, filename);
		// 0 turns off the age check in loadPlaylist. A load Intent without this extra gets
		// 86400000 ms, 24 hours, in onHandleIntent.
		intent.putExtra(Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Loads the Playlist stored in the file
	 * named by playlistFileName.
	 * 
	 * Should run on a background thread.
	 * 
	 * @param playlistFileName The name of the playlist file.
	 * @param expirationIntervalForDownload
	 * 		The maximum age in milliseconds of the file.
	 * 		0 or less accepts a file of any age.
	 * 
	 * @return
	 * 		The playlist just loaded, or
	 * 		null if it is stale, could not be read, or the
	 * 		loader was cancelled or failed.
	 */
	private Playlist loadPlaylist(String playlistFileName, long expirationIntervalForDownload) {
		// Kept in the field so onStartCommand and onDestroy can cancel it from the main thread
		// while load and getPlaylist run here.
		playlistLoader = new Playlist.PlaylistLoader();
		Playlist loadedPlaylist = null;
		if (playlistLoader != null) {
			try {
				// Taken before load, so the time spent loading the file does not count toward its
				// age.
				long currentTime = System.currentTimeMillis();
				playlistLoader.load(this, playlistFileName);
				// A cancelled or failed loader sets CANCELLED_LOADING or ERROR_LOADING and null is
				// returned.
				if ((playlistLoader.isCancelled() == false) && (playlistLoader.hasError() == false)) {
					long lastDownloadTime = playlistLoader.timestamp;
					long delta = currentTime - lastDownloadTime;
					// Example with a limit of 86400000 ms: a file written 90000000 ms ago is
					// stale. A negative delta means a download time later than now, which is also
					// stale.
					if ((expirationIntervalForDownload > 0) && ((delta < 0) || (delta > expirationIntervalForDownload))) {
						
						/**
						 * The file is too old to be used.
						 */
						setStatus(PlaylistStatus.STALE);
					} else {
						loadedPlaylist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// The status is already FRESH when AudioService is told about the
						// playlist.
						AudioService.onPlaylistLoaded(loadedPlaylist);
					}
				} else {
					setStatus(playlistLoader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}
	
	/**
	 * Reads the last status stored by the PlaylistManager.
	 * 
	 * @param context
	 * 			The context to use to access the shared preferences
	 * 			for the PlaylistManager
	 * 
	 * @return
	 * 			The stored PlaylistStatus, or PlaylistStatus.UNKNOWN
	 * 			if none is stored.
	 */
	
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		String sPreferencesFileName = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287575_c9ef81e1b3.PlaylistManager";
		// Must name the same preferences file as putStatus, or this always returns UNKNOWN.
		SharedPreferences sharedPreferences  = context.getSharedPreferences(sPreferencesFileName, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			if (sharedPreferences.contains("STATUS")) {
				String enumName = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				// A stored name that matches no PlaylistStatus constant makes valueOf throw
				// IllegalArgumentException.
				status = PlaylistStatus.valueOf(enumName);
			}
		}
		return status;
	}
	
	/**
	 * Static, so the playlist outlives a destroyed service instance as long as the process lives.
	 * Reads and writes are not synchronized.
	 */
	static void setCurrentPlaylist (Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * These checks read shared preferences rather than the status field, so they work without a
	 * reference to the running service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Saves the given playlist object to the file, and
	 * broadcasts whether or not the save was
	 * successful
	 * 
	 * @param playlist - The object to save to the file.
	 * @param playlistFileName - The filename
	 */
	
	private void savePlaylist(Playlist playlist, String playlistFileName) {
		boolean bErrorSaving = false;
		// A null playlist or a null or empty file name is reported as ERROR_SAVING without
		// touching any file.
		if ((playlist == null) || (playlistFileName == null)
		|| ("".equals(playlistFileName))) {
			bErrorSaving = true;
		}
		if (bErrorSaving == false) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader in the field, so onDestroy sees this one; it leaves it alone
			// while the status is SAVING.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, playlistFileName);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(playlistFileName);
				} catch (IOException e) {
					bErrorSaving = true;
					e.printStackTrace();
				}
			}
		}
		if (bErrorSaving == true) {
			// Must come before broadcastError, which puts the current status field into
			// EXTRA_STATUS.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFileName, null);
		}
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// The shared preferences copy is what readStatus and the is* checks see.
		putStatus("STATUS", status);
	}
	
	private void broadcastPlaylistSaved(String playlistFileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.EXTRA_FILENAME, playlistFileName);
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	private void putStatus(String key, PlaylistStatus status) {
		String sPreferencesFileName = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579287575_c9ef81e1b3.PlaylistManager";
		SharedPreferences sharedPreferences  = getSharedPreferences(sPreferencesFileName, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the status is stored before the next step runs
				// on this worker thread.
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method uses this, so none may run before onCreate.
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Cancels a running load unless a save is in progress,
	 * and cancels a running expand.
	 */
	
	@Override
	public void onDestroy() {
        // A save in progress is never cancelled here, so the file is not left half written.
        if (status != PlaylistStatus.SAVING) {
        	if ((playlistLoader != null) && ((playlistLoader.isLoading() == true) || (playlistLoader.isSaving() == true))) {
        		// Sets the state directly. onStartCommand does the same, rather than calling a
        		// cancel method.
        		playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        	}
        }
        
        if ((playlistExpander != null) && ((playlistExpander.isRunning() == true || playlistExpander.isPending() == true))) {
        	playlistExpander.cancel();
        }
        super.onDestroy();
	}
	
	/**
	 * Handles the LOAD, EXPAND, SAVE and CANCEL actions.
	 * 
	 * @param intent which contains the action and its extras
	 */
	
    @Override
	protected void onHandleIntent(Intent intent) {
    	// A null Intent is ignored and no status is set.
    	if (intent != null) {
	    	final String action = intent.getAction();
	    	if (Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.ACTION_LOAD.equals(action)) {
	    		
	    		/**
	    		 * Take the playlist and load it.
	    		 */
	    		setStatus(PlaylistStatus.LOADING);
	    		String fileName = intent.getStringExtra(Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.EXTRA_FILENAME);
	    		// Without the extra, files older than 86400000 ms (24 hours) are treated as stale.
	    		long maxAgeMillisecs = intent.getLongExtra(Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 86400000L);
	    		// A missing or empty file name is reported as ERROR_LOADING without any attempt to
	    		// read.
	    		if ((fileName != null) && (!"".equals(fileName))) {
	    			Playlist playlistLoaded = loadPlaylist(fileName, maxAgeMillisecs);
	    			
	    			/**
	    			 * Report a cancellation if the service,
	    			 * the loader or the expander was cancelled.
	    			 */
	    			boolean bLoaderCancelled = ((playlistLoader != null) && (playlistLoader.isCancelled() == true));
	    			// A cancelled expander also counts as a cancelled load.
	    			boolean bExpanderCancelled = ((playlistExpander != null) && (playlistExpander.isCancelled() == true));
	    			if ((cancelled == true) || (bLoaderCancelled == true) || (bExpanderCancelled == true)) {
	    				// Set before broadcastError, which sends the status field.
	    				setStatus(PlaylistStatus.CANCELLED_LOADING);
	    				broadcastError(fileName, null);
	    			} else {
	    				if (playlistLoaded != null) {
			    			sendPlaylistLoaded(playlistLoaded, fileName);
		    			} else {
		    				Intent broadcastIntent = new Intent();
		    				broadcastIntent.setAction(Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.ACTION_PLAYLIST_NOT_LOADED);
		    				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    				// Carries the status left by loadPlaylist, for example STALE or
		    				// NOT_FOUND.
		    				broadcastIntent.putExtra(Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.EXTRA_STATUS, status.name());
		    				broadcastIntent.putExtra(Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.EXTRA_FILENAME, fileName);
		    				broadcaster.sendBroadcast(broadcastIntent);
		    			}
	    			}
		    	} else {
		    		setStatus(PlaylistStatus.ERROR_LOADING);
		    		broadcastError(fileName, null);
		    	}
	    	} else if (Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.ACTION_EXPAND.equals(action)) {
	    		
	    		/**
	    		 * Expand the current playlist
	    		 */
	    		setStatus(PlaylistStatus.EXPANDING);
	    		Playlist basePlaylist = getCurrentPlaylist();
	    		Playlist expandedPlaylist = null;
	    		String basePlaylistId = null;
	    		if (basePlaylist != null) {
	    			basePlaylistId = basePlaylist.id;
	    			/**
	    	    	 * Get the IDs of the string
	    	    	 * arrays containing the data
	    	    	 * to use to expand the playlist.
	    	    	 */
	    			int idFiles = intent.getIntExtra(Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.EXTRA_FILES_RES_ID, 0);
	    			int idTitles = intent.getIntExtra(Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
	    			int idDescriptions = intent.getIntExtra(Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
	    			int idTypes = intent.getIntExtra(Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
	    			String fileName = intent.getStringExtra(Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.EXTRA_FILENAME);
	    			
	    			boolean bSaveAfterExpanding = false;
	    			// "".equals(null) is false, so a null file name passes this test. savePlaylist
	    			// then reports it as ERROR_SAVING.
	    			if ((!"".equals(fileName)) && (intent.getBooleanExtra(Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, bSaveAfterExpanding) == true)) {
	    				bSaveAfterExpanding = true;
	    			}
	    			
	    			// Only a cancellation that arrived before this point is seen here; later ones
	    			// are caught after expand returns.
	    			if (cancelled == true) {
	    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    				broadcastError(null, basePlaylist.id);
	    				return;
	    			} else if (basePlaylist != null) {
	    				
	    				Resources resources = getResources();
	    				if (resources != null) {
	    					
	    					// Kept in the field so a cancel on the main thread can reach it during
	    					// expand.
	    					playlistExpander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);
	    			    	if (playlistExpander != null){
	    			    		
	    			    		String[] filesArray = resources.getStringArray(idFiles);
	    			    		String[] titlesArray = resources.getStringArray(idTitles);
	    			    		String[] descriptionsArray = resources.getStringArray(idDescriptions);
	    			    		String[] typesArray = resources.getStringArray(idTypes);
	    					
	    			    		/**
	    			    		 * Carry the properties of the base
	    			    		 * playlist over to the expander.
	    			    		 */
	    			    		
	    			    		playlistExpander.description = basePlaylist.description;
	    			    		playlistExpander.title = basePlaylist.title;
	    			    		playlistExpander.author = basePlaylist.author;
	    			    		playlistExpander.artwork = basePlaylist.artwork;
	    			    		
	    			    		/**
	    			    		 * Expand the playlist, and create
	    			    		 * a new playlist.
	    			    		 */
	    			    		
			    				expandedPlaylist = playlistExpander.expand(filesArray, titlesArray, descriptionsArray, typesArray).build();
	    			    	}
	    				}
	    			}
	    			
	    			// Checked after expand, so a cancel during expansion wins over a result.
	    			boolean bLoaderCancelled = ((playlistExpander != null) && (playlistExpander.isCancelled() == true));
	    			if (bLoaderCancelled == true) {
	    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    				broadcastError(null, basePlaylistId);
	    			} else {
	    				if (expandedPlaylist != null) {
	    					setStatus(PlaylistStatus.EXPANDED);
	    					
	    					// AudioService gets the expanded playlist, before sendPlaylistExpanded
	    					// makes it the current one.
	    					AudioService.onPlaylistExpanded(expandedPlaylist);
    						
    						if (expandedPlaylist != null) {
    							sendPlaylistExpanded(expandedPlaylist);
    						}
    						
    						if (bSaveAfterExpanding == true) {
    							// Moves the status on to SAVING and then SAVED or ERROR_SAVING, so
    							// after this request the stored status is no longer EXPANDED.
    							savePlaylist(expandedPlaylist, fileName);
    						}
	    				} else {
	    					setStatus(PlaylistStatus.ERROR_EXPANDING);
	    	    			broadcastError(null, basePlaylistId);
	    	    		}
	    			}
	    		} else {
	    			setStatus(PlaylistStatus.ERROR_EXPANDING);
	    			broadcastError(null, null);
	    		}
	    	} else if (Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.ACTION_SAVE.equals(action)) {
	    		
	    		/**
	    		 * Save the current playlist
	    		 */
	    		setStatus(PlaylistStatus.SAVING);
	    		// With no current playlist, savePlaylist reports ERROR_SAVING.
	    		Playlist playlist = getCurrentPlaylist();
	    		String filename = intent.getStringExtra(Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.EXTRA_FILENAME);
	    		savePlaylist(playlist, filename);
	    	} else if (Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.ACTION_CANCEL.equals(action)) {
	    		
	    		/**
	    		 * Don't do anything here.
	    		 * The cancellation is already set in onStartCommand
	    		 */
	    	}
    	}
    }
	
	/**
	 * Makes the loaded playlist the current one and broadcasts
	 * its id and the filename it was loaded from.
	 * 
	 * @param playlistLoaded
	 * @param fileName
	 */
	private void sendPlaylistLoaded(Playlist playlistLoaded, String fileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.ACTION_PLAYLIST_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if (playlistLoaded != null) {
			// Set before the broadcast, so receivers calling getCurrentPlaylist get the playlist
			// named in the broadcast.
			setCurrentPlaylist(playlistLoaded);
			broadcastIntent.putExtra(Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.EXTRA_FILENAME, fileName);
			broadcastIntent.putExtra(Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.EXTRA_PLAYLIST_ID, playlistLoaded.id);
			broadcaster.sendBroadcast(broadcastIntent);
		}
	}
	
	/**
	 * Makes the expanded playlist the current one and
	 * broadcasts its id.
	 * 
	 * @param playlistLoaded The expanded playlist.
	 */
	private void sendPlaylistExpanded(Playlist playlistLoaded) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.ACTION_PLAYLIST_EXPANDED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if (playlistLoaded != null) {
			// Set before the broadcast, so receivers calling getCurrentPlaylist get the expanded
			// playlist.
			setCurrentPlaylist(playlistLoaded);
			broadcastIntent.putExtra(Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.EXTRA_PLAYLIST_ID, playlistLoaded.id);
			broadcaster.sendBroadcast(broadcastIntent);
		}
	}
	
	/**
	 * A cancel request is handled here, before it
	 * is queued, so that running work can be stopped.
	 */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
    	if (intent != null) {
    		String action = intent.getAction();
    		if (Audioplayer_1579287575_c9ef81e1b3_PlaylistManager.ACTION_CANCEL.equals(action)) {
    			// This runs on the main thread, before the Intent is queued, so it can reach work
    			// already running on the worker thread.
    			cancelled = true;
    			if (playlistLoader != null) {
    				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    			}
    			if (playlistExpander != null) {
    				playlistExpander.cancel();
    			}
    			// Ending the service runs onDestroy, which also cancels any loader or expander
    			// still running or pending.
    			this.stopSelf();
    		}
    	}

    	// The Intent is still queued, CANCEL included; onHandleIntent does nothing for CANCEL.
    	return super.onStartCommand(intent, flags, startId);
    }

	
}
