/*
 * Runs playlist load, expand and save requests on the IntentService worker thread and reports each
 * outcome as a local broadcast. Load, expand and save each record a PlaylistStatus in a volatile
 * field and in shared preferences, so other components can read progress through the static
 * getStatus helpers without binding to the service. The loaded or expanded playlist is kept in a
 * static field: expand reads it and replaces it, and save writes it out, so one of them must first
 * have set it, here or through setCurrentPlaylist. Cancel intents are caught in onStartCommand,
 * which sets flags that the worker checks after each step.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.valvovel.music.classique_zaman_mp3.Playlist.PlaylistExpander;
import com.valvovel.music.classique_zaman_mp3.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1579288284_9e032dd2df_PlaylistManager extends IntentService {

	/**
	 * Name of the preferences file that holds the persisted status; getActionPrefix also builds
	 * its result from this constant, not from the action prefix below.
	 */
	private static final String PLAYLIST_MANAGER_PREFS_NAME = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579288284_9e032dd2df.PlaylistManager";
	private static final String PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579288284_9e032dd2df.PlaylistManager.broadcast";
	private static final String PLAYLIST_MANAGER_ACTION_PREFIX = "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579288284_9e032dd2df.PlaylistManager.action";
	private static final String PLAYLIST_MANAGER_EXTRA_PREFIX = "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra";
	
	/**
	 * Actions read by onHandleIntent; the cancel action is acted on in onStartCommand and falls
	 * through unhandled on the worker.
	 */
	private static final String ACTION_LOAD_PLAYLIST = PLAYLIST_MANAGER_ACTION_PREFIX + ".LOAD";
	private static final String ACTION_EXPAND_PLAYLIST = PLAYLIST_MANAGER_ACTION_PREFIX + ".EXPAND";
	private static final String ACTION_SAVE_PLAYLIST = PLAYLIST_MANAGER_ACTION_PREFIX + ".SAVE";
	private static final String ACTION_CANCEL = PLAYLIST_MANAGER_ACTION_PREFIX + ".CANCEL";
	/**
	 * Results go out through LocalBroadcastManager, so only receivers registered in this process
	 * get them.
	 */
	private static final String PLAYLIST_LOADED_BROADCAST = PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + ".PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED_BROADCAST = PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + ".PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED_BROADCAST = PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + ".PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED_BROADCAST = PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + ".PLAYLIST_SAVED";
	private static final String ERROR_BROADCAST = PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + ".ERROR";
	private static final String EXTRA_MAX_AGE = PLAYLIST_MANAGER_EXTRA_PREFIX + ".MAX_AGE_MILLISECS";
	private static final String EXTRA_FILENAME = PLAYLIST_MANAGER_EXTRA_PREFIX + ".FILENAME";
	private static final String EXTRA_FILES_RES_ID = PLAYLIST_MANAGER_EXTRA_PREFIX + ".FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = PLAYLIST_MANAGER_EXTRA_PREFIX + ".TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = PLAYLIST_MANAGER_EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = PLAYLIST_MANAGER_EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
	private static final String EXTRA_TRACK_TYPES_RES_ID = PLAYLIST_MANAGER_EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = PLAYLIST_MANAGER_EXTRA_PREFIX + ".PLAYLIST_ID";
	private static final String EXTRA_STATUS = PLAYLIST_MANAGER_EXTRA_PREFIX + ".STATUS";
	
	/**
	 * Preference key under which setStatus stores the status enum's name.
	 */
	private static final String PREF_STATUS = "STATUS";
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
	/**
	 * Written by onStartCommand and read by the worker thread, hence volatile; nothing in this
	 * class resets it to false once set.
	 */
	private volatile boolean cancelled;

	private volatile PlaylistLoader playlistLoader;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Static so the playlist stays available to other components after the IntentService stops
	 * itself once its queue is empty.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Holds the last status set; the failure and error broadcasts copy its name so receivers can
	 * tell, for example, STALE from NOT_FOUND.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcaster;

	public static String getActionPrefix() {
		return PLAYLIST_MANAGER_PREFS_NAME + ".";
	}

	public Audioplayer_1579288284_9e032dd2df_PlaylistManager() {
		super("Audioplayer_1579288284_9e032dd2df_PlaylistManager");
	}
	
	/**
	* Builds an Intent to load a playlist
	*
	* @param context - context used to target this service
	* @param fileName - File name of the playlist to load.
	* @return intent to load a playlist
	*/
	static Intent createLoadIntent(Context context, final String fileName) {
		Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1579288284_9e032dd2df_PlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, fileName);
		// A max age of 0 turns the staleness test off, because loadPlaylist only checks age when
		// maxAge is greater than 0.
		intent.putExtra(EXTRA_MAX_AGE, 0L);

		return intent;
	}

	/**
	 * Returns the playlist only when it loaded without error or cancel and is fresh enough; in
	 * every other case it returns null and leaves the reason in status. Example: with maxAge
	 * 3600000 and a timestamp 7200000 ms before now, the age is 7200000, which is more than
	 * maxAge, so the result is STALE and null. A timestamp later than now gives a negative age,
	 * which also counts as STALE.
	 */
	private Playlist loadPlaylist(final String fileName, final long maxAge) {
		Playlist loadedPlaylist = null;

		// Kept in a field so that onStartCommand and onDestroy can mark it cancelled while the
		// load is running.
		this.playlistLoader = new PlaylistLoader();

		if(this.playlistLoader != null) {
			try {
				// The time is taken before loading, so time spent in load does not count towards
				// the file's age.
				final long now = System.currentTimeMillis();
				this.playlistLoader.load(this, fileName);
				
				if(!this.playlistLoader.isCancelled() && !this.playlistLoader.hasError()) {

					final long ageInMilliseconds = now - this.playlistLoader.timestamp;
					
					// If the file is too old and a max age was specified then return a null playlist...
					if(maxAge > 0 && (ageInMilliseconds < 0 || ageInMilliseconds > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// ...the file exists and is fresh enough to be used
						loadedPlaylist = this.playlistLoader.getPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
						
						// AudioService hears about the playlist here, before onHandleIntent stores
						// it and sends the loaded broadcast.
						AudioService.onPlaylistLoaded(loadedPlaylist);
					}
				} else {
					setStatus(this.playlistLoader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
				}
			}
			catch(FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return loadedPlaylist;
	}

	/**
	 * Reads the persisted status, so it reflects the last step the service recorded even when
	 * called from another component. It returns UNKNOWN when the key is absent; valueOf throws
	 * IllegalArgumentException if the stored string names no constant.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences settings = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);
		
		if(settings != null && settings.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	/**
	 * These helpers all go through getStatus, so they test the last persisted value and not the
	 * service's live field.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(final ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Lets callers seed the playlist that a later expand or save request works on.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// onCreate runs before any intent is handled, so the broadcaster is set before any
		// broadcast is sent.
		this.broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader is left alone while status is SAVING, so a save in progress is allowed to
		// finish; otherwise an active load or save is marked cancelled, and a pending or running
		// expander is cancelled.
		if(this.status != PlaylistStatus.SAVING && this.playlistLoader != null && (this.playlistLoader.isLoading() || this.playlistLoader.isSaving())) {
			this.playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
		}

		if(this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
			this.playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// Load Playlist...
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				
				// LOADING is persisted first so that isLoadingOrExpanding reports true for the
				// whole load.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// createLoadIntent always puts 0 here, so the 24-hour default applies only to
				// intents built elsewhere.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE_MILLISECS);

				// A null or empty file name fails at once with ERROR_LOADING; when the name is
				// null, broadcastError leaves the file name extra out.
				if (filename != null && !"".equals(filename)) {
					
					Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
					
					// Cancellation is checked after the load and wins over its result: a returned
					// playlist is then dropped and CANCELLED_LOADING is reported.
					if(this.cancelled || (this.playlistLoader != null && this.playlistLoader.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
						
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						
					} else if (loadedPlaylist == null) {
						// The playlist couldn't be loaded so broadcast a message to say we failed
						final Intent iFail = new Intent();
						iFail.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
						iFail.addCategory(Intent.CATEGORY_DEFAULT);
						iFail.putExtra(EXTRA_STATUS, this.status.name());
						iFail.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(iFail);
					} else {

						// The playlist was loaded successfully so broadcast a message to say we have finished loading
						final Intent iPlaylistLoaded = new Intent();
						iPlaylistLoaded.setAction(PLAYLIST_LOADED_BROADCAST);
						iPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						
						// Stored before the broadcast, so receivers that call getCurrentPlaylist
						// get the new playlist.
						currentPlaylist = loadedPlaylist;
						
						iPlaylistLoaded.putExtra(EXTRA_FILENAME, filename);
						iPlaylistLoaded.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
						
						broadcaster.sendBroadcast(iPlaylistLoaded);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				
				// Expand Playlist...
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;

				final Playlist pl = getCurrentPlaylist();
				// The id is taken up front so the error broadcasts further down can name the
				// playlist even when expanding yields nothing.
				final String playlistId = (pl != null ? pl.id : null);
				
				if(pl != null) {
					
					// Each of the four array ids is passed straight to getStringArray, so callers
					// must supply all of them; a missing extra reads as 0.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving also needs the flag; a null file name passes this empty-string test,
					// but savePlaylist then rejects it and reports ERROR_SAVING.
					final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					// A cancel that arrived before expanding began ends the request here, without
					// ever creating an expander.
					if (this.cancelled) {
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pl.id);
						return;
					} else if (pl != null) {
						final Resources res = getResources();

						if (res != null) {
							// Kept in a field so that onStartCommand and onDestroy can cancel the
							// expansion.
							this.playlistExpander = new PlaylistExpander(pl.id, pl.name);

							if (this.playlistExpander != null) {
								
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								
								// These fields are copied from the current playlist so the
								// expanded playlist keeps the same metadata.
								this.playlistExpander.description = pl.description;
								this.playlistExpander.artwork = pl.artwork;
								this.playlistExpander.author = pl.author;
								this.playlistExpander.title = pl.title;
								
								playlist = this.playlistExpander.expand(files, titles, descriptions, trackTypes)
									.build();
							}
						}
					}
					
					// Cancellation is checked before the result, so a playlist built before the
					// cancel landed is discarded.
					if(this.playlistExpander != null && this.playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(playlist == null ? PlaylistStatus.ERROR_EXPANDING : PlaylistStatus.EXPANDED);
						// Order is: status EXPANDED, AudioService notified, the static playlist
						// replaced, then the broadcast.
						AudioService.onPlaylistExpanded(playlist);

						// ...finished expanding playlist so broadcast a message to say so
						if(playlist != null) {
							final Intent iPlaylistExpanded = new Intent();
							iPlaylistExpanded.setAction(PLAYLIST_EXPANDED_BROADCAST);
							iPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
							
							currentPlaylist = playlist;
							iPlaylistExpanded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							
							broadcaster.sendBroadcast(iPlaylistExpanded);
						}
						
	
						// The save runs after the expanded broadcast, so status moves from
						// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if(save) {
							// We wish to save the playlist to the given file name once it has been expanded..
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				// Saves whatever playlist is current; if none has been loaded or set, savePlaylist
				// reports ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Needs a non-null playlist and a non-empty file name. On success it sets SAVED and sends the
	 * saved broadcast; on bad input or an IOException it sets ERROR_SAVING and sends an error
	 * broadcast carrying the file name.
	 */
	private void savePlaylist(Playlist playlist, final String filename) {
		boolean error = false;

		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			// Replaces any earlier loader in the field; onDestroy does not cancel it while status
			// is SAVING.
			this.playlistLoader = new PlaylistLoader(playlist);
			
			if(this.playlistLoader != null) {
				try {
					this.playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					error = true;
				}
			} else {
				return;
			}
		} else {
			error = true;
		}

		if(error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The status name is always attached; file name and playlist id only when non-null. Load and
	 * save errors pass the file name, expand errors pass the id.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent iError = new Intent();
		iError.setAction(ERROR_BROADCAST);
		iError.addCategory(Intent.CATEGORY_DEFAULT);
		iError.putExtra(EXTRA_STATUS, this.status.name());
		
		if(filename != null) {
			iError.putExtra(EXTRA_FILENAME, filename);
		}

		if(playlistId != null) {
			iError.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(iError);
	}

	private void broadcastPlaylistSaved(final String filename) {
		final Intent iPlaylistSaved = new Intent();
		iPlaylistSaved.setAction(PLAYLIST_SAVED_BROADCAST);
		iPlaylistSaved.addCategory(Intent.CATEGORY_DEFAULT);	
		iPlaylistSaved.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(iPlaylistSaved);
	}
	
	/**
	 * Updates the field and the preferences together; commit writes synchronously, so getStatus in
	 * another component sees the value once this returns.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}
	
	private void saveStatus(final String key, final PlaylistStatus value) {
		final SharedPreferences settings = getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);
		
		if(settings != null) {
			final SharedPreferences.Editor prefEditor = settings.edit();
			
			if(prefEditor != null) {
				prefEditor.putString(key, value.name());
				prefEditor.commit();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// onStartCommand runs on the main thread as each intent arrives, so a cancel reaches the
		// loader and expander while an earlier request is still running on the worker.
		if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			
			this.cancelled = true;
			
			if(this.playlistLoader != null) {
				this.playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
			}
			
			if(this.playlistExpander != null) {
				this.playlistExpander.cancel();
			}
			
			stopSelf();
		}

		// The superclass queues the intent for onHandleIntent, cancel intents included.
		return super.onStartCommand(intent, flags, startId);
	}
}
