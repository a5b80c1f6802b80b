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
 * Runs load, expand and save requests one at a time on the IntentService worker thread. CANCEL is
 * acted on in onStartCommand on the main thread. Each status change is written to shared
 * preferences, so the static isLoadingOrExpanding/isSavingOrExpanding/getStatus calls can read it from another
 * component. Results are sent as broadcasts.
 */
public class Audioplayer_1579288116_9ab9e8fdd1_PlaylistManager extends IntentService {

	/** Intent used to broadcast a PLAYLIST_SAVED event */
	public static final String BROADCAST_PLAYLIST_SAVED
								= "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579288116_9ab9e8fdd1.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/** Intent used to broadcast a PLAYLIST_LOADED event */
	public static final String BROADCAST_PLAYLIST_LOADED
								= "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579288116_9ab9e8fdd1.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/** Intent used to broadcast a PLAYLIST_NOT_LOADED event */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED
								= "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579288116_9ab9e8fdd1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/** Intent used to broadcast a PLAYLIST_EXPANDED event */
	public static final String BROADCAST_PLAYLIST_EXPANDED
								= "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579288116_9ab9e8fdd1.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/** Intent used to broadcast an ERROR event */
	public static final String BROADCAST_ERROR
								= "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579288116_9ab9e8fdd1.PlaylistManager.broadcast.ERROR";

	/** The filename used when passing file
	 * name information into the component via Intent extras */
	public static final String FILENAME
								= "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.FILENAME";
	/** The playlist id used when passing playlist id information
	 * into the component via Intent extras */
	public static final String PLAYLIST_ID
								= "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.PLAYLIST_ID";
	/** The MAX_AGE_MILLISECS extra used when passing in the maximum acceptable age
	 * of a saved playlist */
	public static final String MAX_AGE_MILLISECS
								= "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/** The SAVE_AFTER_EXPANDING extra used when passing in whether or not to save
	 * a newly-expanded playlist, only applies to the ACTION_EXPAND intent action */
	public static final String SAVE_AFTER_EXPANDING
								= "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/** The status extra used when passing in or broadcasting
	 *  information about the current status of the playlist */
	public static final String STATUS
								= "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.STATUS";
	/** Extra used when passing in the resource id for the files argument to
	 * PlaylistExpander.expandPlaylist(), only applies to the ACTION_EXPAND intent action */
	public static final String FILES_RES_ID
								= "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.FILES_RES_ID";
	/** Extra used when passing in the resource id for the titles argument to
	 * PlaylistExpander.expandPlaylist(), only applies to the ACTION_EXPAND intent action */
	public static final String TITLES_RES_ID
								= "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.TITLES_RES_ID";
	/** Extra used when passing in the resource id for the descriptions argument to
	 * PlaylistExpander.expandPlaylist(), only applies to the ACTION_EXPAND intent action */
	public static final String DESCRIPTIONS_RES_ID
								= "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/** Extra used when passing in the resource id for the track types argument to
	 * PlaylistExpander.expandPlaylist(), only applies to the ACTION_EXPAND intent action */
	public static final String TRACK_TYPES_RES_ID
								= "com.valvovel.music.classique_zaman_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/** Intent action used to signal a playlist load request */
	public static final String ACTION_LOAD
								= "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579288116_9ab9e8fdd1.PlaylistManager.action.LOAD";
	/** Intent action used to signal a playlist expansion request */
	public static final String ACTION_EXPAND
								= "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579288116_9ab9e8fdd1.PlaylistManager.action.EXPAND";
	/** Intent action used to signal a playlist save */
	public static final String ACTION_SAVE
								= "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579288116_9ab9e8fdd1.PlaylistManager.action.SAVE";
	/** Intent action used to signal a playlist expansion cancel request */
	public static final String ACTION_CANCEL
								= "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579288116_9ab9e8fdd1.PlaylistManager.action.CANCEL";

	/** Default maximum playlist age in milliseconds, used in the
	 * absence of the MAX_AGE_MILLISECS extra */
	public static final long DEFAULT_MAX_AGE_MILLISECS = 86400000; // 1 day

	/**
	 * Static so it outlives a single service instance. It is replaced by setCurrentPlaylist, which
	 * broadcastLoaded and broadcastExpanded call before they broadcast.
	 */
	private static Playlist sharedPlaylist;
	/**
	 * Volatile because it is written on the worker thread and read in onDestroy on the main
	 * thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only in onStartCommand and never cleared on this instance. Any later LOAD or EXPAND that
	 * this instance handles is then reported as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * This method will create an intent that
	 * can be used to start a PlaylistManager
	 * service to load a playlist.
	 *
	 * @param context      The application context
	 * @param filename     The filename of the playlist to load
	 */
	static Intent createLoadIntent (Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579288116_9ab9e8fdd1_PlaylistManager.class);
		intent.putExtra(FILENAME, filename);
		// A max age of 0 turns off the age check in loadPlaylist, so a saved playlist of any age
		// is accepted.
		intent.putExtra(MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns null when the load is cancelled, fails, is stale, is not found or hits an
	 * IOException. After a cancel or failure reported by the loader, the status is
	 * CANCELLED_LOADING or ERROR_LOADING.
	 */
	private Playlist loadPlaylist (String filename, long maxAgeMilliSecs) {
		Playlist returnPlaylist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is read before the load, so the load's own duration does not count
				// toward the playlist's age.
				long currentTimeMilliSecs = System.currentTimeMillis();	
				loader.load(this, filename);				
				if (!loader.isCancelled() && !loader.hasError()) {
					long playlistAgeMilliSecs = currentTimeMilliSecs - loader.timestamp;
					// Accepts when the age is between 0 and the max age inclusive. For example, an
					// age of 3,600,000 with the default 86,400,000 is FRESH, and 90,000,000 is
					// STALE. A negative age, meaning a timestamp later than the start of the load,
					// is also STALE.
					if (maxAgeMilliSecs <= 0 || (playlistAgeMilliSecs >= 0 && playlistAgeMilliSecs <= maxAgeMilliSecs)) {
						returnPlaylist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before sharedPlaylist is replaced; that happens
						// later in broadcastLoaded.
						AudioService.onPlaylistLoaded(returnPlaylist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else {
					setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);				
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return returnPlaylist;
	}
	
	/**
	 * Gets the current playlist status stored in the shared preferences
	 * of the provided context
	 * 
	 * @param context The context to get the current playlist status from
	 * @return The current playlist status, or PlaylistStatus.UNKNOWN if
	 *         it can't be read for some reason
	 */
	static PlaylistStatus getStatus (ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// This file name must match the one in saveStatus. It is not the same as getActionPrefix(),
		// which ends with a dot.
		SharedPreferences prefs = context.getSharedPreferences("com.valvovel.music.classique_zaman_mp3.Audioplayer_1579288116_9ab9e8fdd1.PlaylistManager",
									  Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			// Stored values are enum constant names, and valueOf throws for a name that is not a
			// PlaylistStatus constant. Renaming a constant breaks values saved before the rename.
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * Gets the prefix of the action and broadcast names of
	 * this class (the preferences file name plus a dot)
	 * 
	 * @return The action and broadcast name prefix for this
	 * class 
	 */
	public static String getActionPrefix() {
		return "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579288116_9ab9e8fdd1.PlaylistManager.";
	}
	
	/**
	 * Saves the provided Playlist as the shared
	 * Playlist retrievable via getCurrentPlaylist()
	 * 
	 * @param playlist The new shared playlist
	 * 
	 * @see getCurrentPlaylist
	 */
	static void setCurrentPlaylist (Playlist playlist) {
		sharedPlaylist = playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException all end as ERROR_SAVING
	 * followed by broadcastError.
	 */
	private void savePlaylist (Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			// SAVING is set before the save starts, so onDestroy leaves this loader running and
			// the save can finish.
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field, so a cancel from onStartCommand now targets the saving
			// loader.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);			
	}

	/**
	 * The field and the preference are both updated; broadcasts read the field, other components
	 * read the preference.
	 */
	private void setStatus (PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus("STATUS", status);
	}

	private void broadcastSaved (String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void saveStatus (String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences("com.valvovel.music.classique_zaman_mp3.Audioplayer_1579288116_9ab9e8fdd1.PlaylistManager",
									  Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit() writes synchronously, so the status is stored before the broadcast that
				// follows it.
				editor.commit();
			}
		}		
	}
	
	private void broadcastError (String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status tells receivers which operation failed or was cancelled.
		intent.putExtra(STATUS, status.name());
		if (filename != null) {
			intent.putExtra(FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Gets the shared instance of the Playlist
	 * 
	 * @return The current shared instance of the Playlist,
	 *         null if there is none
	 */
	static Playlist getCurrentPlaylist () {
		return sharedPlaylist;
	}

	/**
	 * Returns true if the playlist manager is
	 * current expanding, false otherwise
	 * 
	 * @return True if the playlist is current expanding,
	 *         false otherwise
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * EXPANDING counts as loading here and also as saving in isSavingOrExpanding.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING);
	}
	
	public Audioplayer_1579288116_9ab9e8fdd1_PlaylistManager () {
		super("Audioplayer_1579288116_9ab9e8fdd1_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		
		// Cancel any active loader or expansion
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isLoading() || loader.isSaving()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent (Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// Handle an asynchronous playlist load request
			if (ACTION_LOAD.equals(action)) {
				// LOADING is set before the filename check, so a missing filename goes from
				// LOADING to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(FILENAME);
				// Without the extra the limit is one day; createLoadIntent always passes 0,
				// meaning no limit.
				final long maxAgeMilliSecs = intent.getLongExtra(MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Cancellation is checked before the result, so a cancel wins even when a
					// playlist was returned.
					if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						broadcastLoaded(filename, playlist);
					} else {
						// Covers stale, not found, IOException and a failed loader. The STATUS
						// extra tells these apart.
						broadcastNotLoaded(filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// A snapshot, so a broadcast that replaces sharedPlaylist during expansion does
				// not change the source.
				Playlist cachedPlaylist = sharedPlaylist;
				String playlistId = null;
				if (cachedPlaylist != null) {
					playlistId = cachedPlaylist.id;
					// All four resource ids must be supplied. The default 0 is not a valid
					// resource id, so getStringArray throws for it.
					final int filesId = intent.getIntExtra(FILES_RES_ID, 0);
					final int titlesId = intent.getIntExtra(TITLES_RES_ID, 0);
					final int descriptionsId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
					final int trackTypesId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(FILENAME);
					// A null filename still makes save true when the flag is set. savePlaylist
					// then rejects it and ends as ERROR_SAVING.
					final boolean save = (!"".equals(filename)
											&& intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false));
					Playlist playlist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, cachedPlaylist.id);
						return;
					} else if (cachedPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(cachedPlaylist.id, cachedPlaylist.name);
							if (expander != null) {
								final String[] files = resources.getStringArray(filesId);
								final String[] titles = resources.getStringArray(titlesId);
								final String[] descriptions = resources.getStringArray(descriptionsId);
								final String[] trackTypes = resources.getStringArray(trackTypesId);
								expander.author = cachedPlaylist.author;
								expander.description = cachedPlaylist.description;
								expander.artwork = cachedPlaylist.artwork;
								expander.title = cachedPlaylist.title;
								playlist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {		
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService, receivers and sharedPlaylist all get the expanded
						// playlist.
						AudioService.onPlaylistExpanded(playlist);
						broadcastExpanded(playlist);
						if (save) {
							// The save runs after the broadcast, so the status moves from EXPANDED
							// to SAVING and then to SAVED or ERROR_SAVING.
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
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(FILENAME);
				// With no shared playlist this ends as ERROR_SAVING.
				savePlaylist(sharedPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand()
			}
		}
	}
	
	/**
	 * sharedPlaylist is replaced before the broadcast, so receivers calling getCurrentPlaylist see
	 * the new playlist. A null playlist sends nothing.
	 */
	private void broadcastExpanded (Playlist playlist) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (playlist != null) {
			setCurrentPlaylist(playlist);
			intent.putExtra(PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastLoaded (String filename, Playlist playlist) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (playlist != null) {
			setCurrentPlaylist(playlist);
			intent.putExtra(FILENAME, filename);
			intent.putExtra(PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastNotLoaded (String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(STATUS, status.name());
		intent.putExtra(FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Handle a cancel request right away, before it
			// is queued for the worker thread
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still queued; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
