/*
 * Runs playlist work on the IntentService worker thread: it loads a saved playlist from internal
 * storage, expands the current playlist from string-array resources, and saves a playlist under a
 * filename. Each step records a PlaylistStatus in the volatile field and in a private
 * SharedPreferences file, so other components can poll readStatus and the is... helpers without
 * reaching this service instance. The static currentPlaylist is shared with callers:
 * setCurrentPlaylist supplies the input for EXPAND and SAVE, and a successful load or expand
 * replaces it. Results go out as local broadcasts carrying the filename, playlist id or status
 * name. CANCEL is acted on in onStartCommand on the main thread, so it can reach work already
 * running in onHandleIntent.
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

public class Audioplayer_1579286870_38580fe835_PlaylistManager extends IntentService{
	/**
	 * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
	 * hence volatile; each load or save creates a new loader, and each expand a new expander.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never reset here, so every LOAD or EXPAND handled later by
	 * the same service instance also ends as cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Broadcasts read this field for EXTRA_STATUS, so setStatus must run before broadcastError or
	 * broadcastPlaylistNotLoaded for the receiver to see the new state.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives each service instance: EXPAND and SAVE read it, while
	 * setCurrentPlaylist and the loaded and expanded broadcast helpers write it.
	 */
	private static Playlist currentPlaylist;

	// Constants
	private static final long MAX_AGE_MILLISECS = 86400000;		// 1 day
	
	// Local broadcast manager for sending status updates from PlaylistManager 
	private LocalBroadcastManager broadcastManager;
	
	public static String getActionPrefix() {
		return "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286870_38580fe835.PlaylistManager.";
	}

	/**
	 * Preference key for the status, stored as the enum name in the PREFERENCES_FILENAME file.
	 */
	private static final String STATUS = "STATUS";
	private static final String PREFERENCES_FILENAME = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286870_38580fe835.PlaylistManager";

	// Actions
	private static final String ACTION_LOAD = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286870_38580fe835.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286870_38580fe835.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286870_38580fe835.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286870_38580fe835.PlaylistManager.action.CANCEL";

	// Extras
	private static final String EXTRA_FILENAME = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.PLAYLIST_ID";

	// Broadcast messages
	private static final String BROADCAST_PLAYLIST_LOADED = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286870_38580fe835.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286870_38580fe835.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286870_38580fe835.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286870_38580fe835.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286870_38580fe835.PlaylistManager.broadcast.ERROR";

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1579286870_38580fe835_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Reads the persisted status rather than the field, so it works from any context; it returns
	 * UNKNOWN when the key is absent, and a stored string that names no PlaylistStatus constant
	 * makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context){
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
		if(prefs != null){
			if(prefs.contains(STATUS)){
				result = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}
	
	static boolean isExpanding(ContextWrapper context){
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Each helper does its own preference read, so two calls can see different statuses if the
	 * service changes state between them.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context){
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Start this service to load a playlist with the given filename from internal storage.
	 * The maximum age is set to 0, so the playlist is loaded regardless of when it was last saved.
	 * 
	 * @see IntentService
	 */
	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579286870_38580fe835_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Without this extra, onHandleIntent falls back to MAX_AGE_MILLISECS, and a file saved 25
		// hours earlier would come back STALE instead of loading.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public Audioplayer_1579286870_38580fe835_PlaylistManager() {
		// IntentService uses this string as the name of its worker thread.
		super("Audioplayer_1579286870_38580fe835_PlaylistManager");
	}
	
	/**
	 * @see Service
	 */
	@Override
	public void onCreate(){
		super.onCreate();

		// Obtain the local broadcast manager used to send status updates
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * @see Service
	 */
	@Override
	public void onDestroy(){
		
		// Stop loader, if not saving.
		if(status != PlaylistStatus.SAVING){
			// Unless the status is SAVING, a loader that is still loading or saving is marked
			// CANCELLED directly; during SAVING the loader is left untouched.
			if(loader != null && (loader.isLoading() || loader.isSaving())){
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		// Stop expander
		if(expander != null && (expander.isRunning() || expander.isPending())){
			expander.cancel();
		}
		
		super.onDestroy();
	}	
	
	/**
	 * The preference write uses commit, which is synchronous, so a readStatus call after this
	 * returns already sees the new status.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS, status);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored and leaves the status unchanged.
		if(intent != null){
			final String action = intent.getAction();

			// If the LOAD action was requested
			if(ACTION_LOAD.equals(action)){
				// LOADING is recorded before the filename is checked, so a bad request still moves
				// visibly from LOADING to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				
				// Get extra parameters 
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Falls back to one day when the intent carries no max-age extra; createLoadIntent
				// always passes 0.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, Audioplayer_1579286870_38580fe835_PlaylistManager.MAX_AGE_MILLISECS);
				
				// Bail if there is not a valid filename
				if(filename == null || "".equals(filename)){
					// A null or empty filename ends here; broadcastError leaves out the filename
					// extra when it is null.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else{
					// Load playlist from internal storage
					final Playlist playlist = loadPlaylist(filename, maxAge);
					
					// Bail if cancelled
					if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())){
						// Checked after loading returns, because a CANCEL can arrive mid-load
						// through onStartCommand; nothing is broadcast as loaded then, although a
						// FRESH playlist has already gone to AudioService inside loadPlaylist.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if(playlist != null){
						// Send broadcast message
						broadcastPlaylistLoaded(filename, playlist);
					}
					else{
						// If null then the playlist could not be loaded.
						broadcastPlaylistNotLoaded(filename);
					}
				}					
			}

			// If the EXPAND action was requested
			else if(ACTION_EXPAND.equals(action)){
				// EXPANDING is set first, so isExpanding and isLoadingOrExpanding report true
				// throughout the resource reads and expansion.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				
				// Retrieve the current playlist
				final Playlist currentPlaylist = Audioplayer_1579286870_38580fe835_PlaylistManager.currentPlaylist;
				String currentPlaylistId = null;
				if(currentPlaylist != null){
					// The id is kept separately so that every later error broadcast can name the
					// playlist being expanded.
					currentPlaylistId = currentPlaylist.id;
				}

				// Bail if there is no playlist to expand
				if(currentPlaylist == null){
					// With no current playlist, the error broadcast carries neither a filename nor
					// a playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				// Get extra parameters
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Example: flag true with filename "" gives false. A null filename passes this
				// test, but savePlaylist then rejects it with ERROR_SAVING.
				final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

				// Bail if cancelled
				if(cancelled){
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylistId);
					return;
				}
				
				// Expand playlist
				else if(currentPlaylist != null){
					
					// Retrieve resources
					final Resources resources = this.getResources();
					if(resources != null){
					
						// Create the expander for the current playlist
						expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
						if(expander != null){
							// Retrieve expanded resources
							final String[] files = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypes = resources.getStringArray(trackTypesResId);
							
							// Set playlist header metadata
							expander.description = currentPlaylist.description;
							expander.author = currentPlaylist.author;
							expander.title = currentPlaylist.title;
							expander.artwork = currentPlaylist.artwork;
							
							// Expand items and retrieve the expanded playlist
							playlist = expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// Bail if cancelled
				if(expander != null && expander.isCancelled()){
					// Checked after expand returns, because onStartCommand calls expander.cancel()
					// while expansion runs; a playlist built by then is dropped.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylistId);
				}
				else if(playlist != null){
					// The order is status EXPANDED, hand-off to AudioService, then the broadcast
					// that also replaces currentPlaylist, then the optional save, so a save moves
					// the status on to SAVING and then SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);
					
					// Pass the playlist to AudioService
					AudioService.onPlaylistExpanded(playlist);
					
					// Send broadcast
					broadcastPlaylistExpanded(playlist);
					
					// Save playlist
					if(saveAfterExpanding){
						savePlaylist(playlist, filename);
					}
				}
				else{
					// Reached when getResources returned null or expansion produced no playlist.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, currentPlaylistId);
				}				
			}

			// If the SAVE action was requested
			else if(ACTION_SAVE.equals(action)){
				// Saves the static currentPlaylist; a null playlist or a null or empty filename
				// ends in ERROR_SAVING inside savePlaylist.
				setStatus(PlaylistStatus.SAVING);
				
				// Retrieve the current playlist
				final Playlist currentPlaylist = Audioplayer_1579286870_38580fe835_PlaylistManager.currentPlaylist;
				
				// Get extra parameters
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				savePlaylist(currentPlaylist, filename);
			}

			// If the CANCEL action was requested
			else if(ACTION_CANCEL.equals(action)){
				// Cancellation is handled in onStartCommand(...)
			}
		}
	}
	
	/**
	 * @see Service
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		
		// This runs on the main thread while onHandleIntent may still be busy with an earlier
		// intent, so cancelling here reaches work in progress. The CANCEL intent is still queued
		// by super, and onHandleIntent ignores it.
		if(intent != null && ACTION_CANCEL.equals(intent.getAction())){
			// Cancel services
			cancelled = true;
			
			if(loader != null){
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if(expander != null){
				expander.cancel();
			}
			
			// NB. onDestroy() will be called when IntentService finishes onHandleIntent(...).
			stopSelf();
		}		
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns a playlist only when the file loads and its save time is within maxAgeMillisecs;
	 * otherwise it returns null and leaves the status as CANCELLED_LOADING, ERROR_LOADING, STALE
	 * or NOT_FOUND. The time is read before loading, so the duration of the load does not count
	 * toward the age.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs){
		Playlist playlist = null;
		
		loader = new Playlist.PlaylistLoader();
		if(loader != null){
			try{
				// Get current date/time
				final long now = System.currentTimeMillis();
	 
				// Load playlist from internal storage
				loader.load(this, filename);
	
				// If cancelled or failed
				if(loader.isCancelled() || loader.hasError()){
					setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
				}
				else{
					// Load only if the last save is not older than maxAgeMillisecs (no limit when it is 0 or less)
					final long age = now - loader.timestamp;
					// Example: with maxAge 86400000, a file saved two hours ago has age 7200000
					// and loads. A timestamp later than now gives a negative age, which counts as
					// STALE.
					if(maxAgeMillisecs <= 0 || (age >= 0L && age <= maxAgeMillisecs)){
						// Load the playlist
						playlist = loader.getPlaylist(this);
						// If getPlaylist() throws, ERROR_LOADING replaces this path and FRESH is never
						// set.
						setStatus(PlaylistStatus.FRESH);

						// Pass newly loaded AudioItems to AudioService
						AudioService.onPlaylistLoaded(playlist);
					}
					else{
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException and must be caught first, so
				// that a missing file maps to NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		  		
		return playlist;
	}
	
	/**
	 * Writes through a new PlaylistLoader built from the playlist. Success sets SAVED, broadcasts
	 * and returns; a null playlist, a null or empty filename, or an IOException all fall through
	 * to ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist != null && filename != null && !"".equals(filename)){
			
			// Save the playlist to internal storage
			setStatus(PlaylistStatus.SAVING);
			
			// Copy playlist
			loader = new Playlist.PlaylistLoader(playlist);
			if(loader == null){
				return;
			}
			
			// Save playlist to internal storage
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				// Broadcast result.
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Shared by invalid input and a failed write; the error broadcast omits the filename when
		// it is null.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Besides broadcasting, this makes the loaded playlist the current one, so a later EXPAND or
	 * SAVE works on it; with a null playlist the intent goes out with no extras.
	 */
	private void broadcastPlaylistLoaded(String filename, Playlist playlist){
		final Intent broadcast = new Intent();
		broadcast.setAction(Audioplayer_1579286870_38580fe835_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		if(playlist != null){
			Audioplayer_1579286870_38580fe835_PlaylistManager.currentPlaylist = playlist;
			broadcast.putExtra(Audioplayer_1579286870_38580fe835_PlaylistManager.EXTRA_FILENAME, filename);
			broadcast.putExtra(Audioplayer_1579286870_38580fe835_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
		}
		broadcastManager.sendBroadcast(broadcast);
	}

	private void broadcastPlaylistSaved(String filename){
		final Intent broadcast = new Intent();
		broadcast.setAction(Audioplayer_1579286870_38580fe835_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(Audioplayer_1579286870_38580fe835_PlaylistManager.EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * The status extra lets receivers tell STALE, NOT_FOUND, ERROR_LOADING and CANCELLED_LOADING
	 * apart, because loadPlaylist set one of them before returning null.
	 */
	private void broadcastPlaylistNotLoaded(String filename){
		final Intent broadcast = new Intent();
		broadcast.setAction(Audioplayer_1579286870_38580fe835_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(Audioplayer_1579286870_38580fe835_PlaylistManager.EXTRA_STATUS, status.name());
		broadcast.putExtra(Audioplayer_1579286870_38580fe835_PlaylistManager.EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Also replaces currentPlaylist, so a SAVE that follows writes the expanded playlist.
	 */
	private void broadcastPlaylistExpanded(Playlist playlist) {
		final Intent broadcast = new Intent();
		broadcast.setAction(Audioplayer_1579286870_38580fe835_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		if(playlist != null){
			Audioplayer_1579286870_38580fe835_PlaylistManager.currentPlaylist = playlist;
			broadcast.putExtra(Audioplayer_1579286870_38580fe835_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
		}
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Filename and playlist id are added only when non-null; EXTRA_STATUS is the status at the
	 * moment of sending.
	 */
	private void broadcastError(String filename, String playlistId){
		final Intent broadcast = new Intent();
		broadcast.setAction(Audioplayer_1579286870_38580fe835_PlaylistManager.BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(Audioplayer_1579286870_38580fe835_PlaylistManager.EXTRA_STATUS, status.name());
		if(filename != null){
			broadcast.putExtra(Audioplayer_1579286870_38580fe835_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if(playlistId != null){
			broadcast.putExtra(Audioplayer_1579286870_38580fe835_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Stores the enum name, the format that readStatus parses back with valueOf.
	 */
	private void saveStatus(String key, PlaylistStatus status){
		final SharedPreferences prefs = getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
		if(prefs != null){
			final SharedPreferences.Editor editor = prefs.edit();
			if(editor != null){
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

}
