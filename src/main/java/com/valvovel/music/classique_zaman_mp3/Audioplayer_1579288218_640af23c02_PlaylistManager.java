package com.valvovel.music.classique_zaman_mp3;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands, saves and stores the current playlist.
 */
public class Audioplayer_1579288218_640af23c02_PlaylistManager extends IntentService {
	
	/** Prefix for broadcasts sent when managing the playlist */
	static final String PACKAGE_NAME = "com.valvovel.music.classique_zaman_mp3.";
	/**
	 * BROADCAST_PREFIX, every ACTION_ string and the preferences file name are all built from this
	 * value. Changing it renames them all, and a status saved under the old file name is no longer
	 * read.
	 */
	static final String CLASS_NAME = "Audioplayer_1579288218_640af23c02.PlaylistManager";
	public static final String BROADCAST_PREFIX = PACKAGE_NAME + CLASS_NAME;

	/** The file name used to save and restore the manager's state */
	static final String STATE_FILE_NAME = BROADCAST_PREFIX;

	// Broadcasts
	/** Posted when a playlist has been loaded */
	static final String ACTION_PLAYLIST_LOADED = BROADCAST_PREFIX + ".broadcast.PLAYLIST_LOADED";
	/** Posted when a playlist could not be loaded */
	static final String ACTION_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
	/** Posted when a playlist has been expanded */
	static final String ACTION_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
	/** Posted when a playlist has been saved */
	static final String ACTION_PLAYLIST_SAVED = BROADCAST_PREFIX + ".broadcast.PLAYLIST_SAVED";
	/**
	 * Posted when a load, expand or save fails or is cancelled. EXTRA_STATUS is always present;
	 * the file name and playlist ID are added only when they are not null.
	 */
	static final String ACTION_ERROR = BROADCAST_PREFIX + ".broadcast.ERROR";
	
	// Intents
	/** {@link Intent} to load a playlist */
	public static final String ACTION_LOAD = BROADCAST_PREFIX + ".action.LOAD";
	/** {@link Intent} to expand the playlist */
	public static final String ACTION_EXPAND = BROADCAST_PREFIX + ".action.EXPAND";
	/** {@link Intent} to save the playlist */
	public static final String ACTION_SAVE = BROADCAST_PREFIX + ".action.SAVE";
	/** {@link Intent} to cancel the loading or expanding of the playlist */
	public static final String ACTION_CANCEL = BROADCAST_PREFIX + ".action.CANCEL";

	// Intent Extras
	/** Intent extra containing the file to load/save the playlist to/from */
	static final String EXTRA_FILENAME = PACKAGE_NAME + "PlaylistManager.extra.FILENAME";
	/** Intent extra to specify that the playlist should be saved after being expanded */
	static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/** Intent extra to specify the max age for a playlist */
	static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE_NAME + "PlaylistManager.extra.MAX_AGE_MILLISECS";
	/** Intent extra to specify the playlist's files resource ID */
	static final String EXTRA_FILES_RES_ID = PACKAGE_NAME + "PlaylistManager.extra.FILES_RES_ID";
	/** Intent extra to specify the playlist's titles resource ID */
	static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME + "PlaylistManager.extra.TITLES_RES_ID";
	/** Intent extra to specify the playlist's descriptions resource ID */
	static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/** Intent extra to specify the playlist's track types resource ID */
	static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/** Intent extra containing the playlist's ID */
	static final String EXTRA_PLAYLIST_ID = PACKAGE_NAME + "PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Intent extra holding the PlaylistStatus constant name of the manager's status at the moment
	 * of the broadcast.
	 */
	static final String EXTRA_STATUS = PACKAGE_NAME + "PlaylistManager.extra.STATUS";
	
	// Preferences
	/** Key used to save/restore the status to/from the manager's state */
	static final String PREF_STATUS = "STATUS";

	// Member fields
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Assigned in onCreate, which runs before any intent is handled.
	 */
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * IntentService calls onStartCommand on the main thread and onHandleIntent on its worker
	 * thread. These fields cross between the two, so they are volatile. The cancelled flag is set
	 * only by a cancel request and is never cleared here.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;

	// Shared fields
	/** The current playlist */
	private static Playlist currentPlaylist;

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Audioplayer_1579288218_640af23c02_PlaylistManager() {
		super(Audioplayer_1579288218_640af23c02_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Creates an intent that forces a fresh playlist to be loaded.
	 * 
	 * @param context to start the service with
	 * @param playlistFileName to load
	 * @return a playlist service intent
	 */
	static Intent createLoadIntent(final Context context, final String playlistFileName) {
		final Intent intent = new Intent(
				ACTION_LOAD, null, context, Audioplayer_1579288218_640af23c02_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFileName);
		// A max age of 0 makes loadPlaylist accept a saved playlist of any age. If this extra is
		// absent, onHandleIntent uses one day instead.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}

	/**
	 * Loads the playlist from the given file.
	 *
	 * @param playlistFileName of the playlist file to load.
	 * @param maxAgeMillisecs the maximum age of the saved playlist, specify 0
	 * or less to accept a saved playlist of any age
	 * @return the loaded playlist, or null.
	 */
	private Playlist loadPlaylist(final String playlistFileName, final long maxAgeMillisecs) {
		// Returns null when the file is missing, unreadable, too old, cancelled or failed. For a
		// cancelled or failed load, the status becomes CANCELLED_LOADING or ERROR_LOADING.
		Playlist playlist = null;

		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// Taken before loading, so a slow read does not add to the measured age.
				final long now = System.currentTimeMillis();
				playlistLoader.load(this, playlistFileName);
				if (!playlistLoader.isCancelled() && !playlistLoader.hasError()) {
					// The loader has completed successfully, and so,
					// its data is valid.
					final long age = now - playlistLoader.timestamp;
					// A negative age (timestamp later than now) counts as stale unless any age is
					// accepted. Example: the max is 86,400,000 ms (one day) and the file was saved
					// 25 hours ago, so the age is 90,000,000 ms. That exceeds the max, so the
					// status becomes STALE and the method returns null.
					if (maxAgeMillisecs <= 0l || (age >= 0l && age <= maxAgeMillisecs)) {
						playlist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// Called before onHandleIntent replaces currentPlaylist and sends the
						// LOADED broadcast.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						// The saved playlist is too old.
						setStatus(PlaylistStatus.STALE);
					}
				} else {
					setStatus(playlistLoader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
				}
			} catch (final FileNotFoundException e) {
				// This catch must come before the IOException catch because FileNotFoundException
				// is a subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Returns the value of the manager's saved state.
	 * @param contextWrapper {@link ContextWrapper} to read the status in.
	 * @return the status.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences prefs = contextWrapper.getSharedPreferences(STATE_FILE_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			// Enum valueOf throws if the stored name matches no constant. Renaming a
			// PlaylistStatus constant breaks reading a previously saved status.
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Every action and broadcast constant starts with this prefix, including the trailing dot.
	 */
	public static String getActionPrefix() {
		return Audioplayer_1579288218_640af23c02_PlaylistManager.BROADCAST_PREFIX + ".";
	}

	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}
	/**
	 * Saves the playlist file.
	 *
	 * @param p the playlist to save.
	 * @param filename name of the playlist file to save to.
	 */
	private void savePlaylist(final Playlist p, final String filename) {
		// A null playlist or a null or empty file name skips storage entirely and reports
		// ERROR_SAVING.
		if (p == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader field lets onDestroy see this save. onDestroy leaves it running
			// while the status is SAVING.
			playlistLoader = new Playlist.PlaylistLoader(p);
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);
					// Status is set before the broadcast so receivers reading the saved status see
					// SAVED.
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (final IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
     * Sets the status of the manager.
     * @param status to save as.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        // The status is persisted so the static readers, such as isExpanding, can see it from any
        // ContextWrapper.
        saveStatus(PREF_STATUS, status);
    }

	/**
	 * Broadcasts to indicate that the playlist has been saved.
	 * @param playlistFileName of the playlist that has been saved.
	 */
	private void broadcastPlaylistSaved(final String playlistFileName) {
		final Intent i = new Intent();
		i.setAction(ACTION_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, playlistFileName);
		localBroadcastManager.sendBroadcast(i);
	}

    /**
     * Saves the playlist manager's status in its preferences.
     *
     * @param key the preference key to write the value with.
     * @param value the status to save.
     */
    private void saveStatus(final String key, final PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(STATE_FILE_NAME, MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously. That is acceptable here because setStatus runs only
                // from onHandleIntent's worker thread.
                editor.commit();
            }
        }
    }

	/**
	 * Broadcasts to indicate that an error has occurred.
	 * @param playlistFileName of the playlist concerned, or null.
	 * @param playlistId of the playlist concerned, or null.
	 */
	private void broadcastError(final String playlistFileName, final String playlistId) {
		final Intent i = new Intent();
		i.setAction(ACTION_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the current status, so callers must call setStatus before broadcasting an error.
		i.putExtra(EXTRA_STATUS, status.name());
		if (playlistFileName != null) {
			i.putExtra(EXTRA_FILENAME, playlistFileName);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(i);
	}

	/**
	 * @return the currentPlaylist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * @param contextWrapper to read the saved status in
	 * @return whether the saved status is expanding
	 */
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * @param contextWrapper to read the saved status in
	 * @return whether the saved status is loading or expanding
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * @param contextWrapper to read the saved status in
	 * @return whether the saved status is saving or expanding
	 */
	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Get the broadcast manager
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader that is saving is not marked cancelled when the service is destroyed.
		if (status != PlaylistStatus.SAVING && playlistLoader != null 
				&& (playlistLoader.isLoading() || playlistLoader.isSaving())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null 
				&& (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				// Load the playlist from storage.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, only a saved playlist up to one day old is accepted.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked before a null result, so a cancelled load reports
					// CANCELLED_LOADING through ACTION_ERROR rather than
					// ACTION_PLAYLIST_NOT_LOADED.
					if (cancelled
							|| (playlistLoader != null && playlistLoader.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
						// Failed to load
						final Intent i = new Intent();
						i.setAction(ACTION_PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// Here the status is STALE, NOT_FOUND or ERROR_LOADING.
						i.putExtra(EXTRA_STATUS, status.name());
						i.putExtra(EXTRA_FILENAME, filename);
						localBroadcastManager.sendBroadcast(i);
					} else {
						// Broadcast the success
						if (playlist != null) {
							final Intent i = new Intent();
							i.setAction(ACTION_PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so receivers calling getCurrentPlaylist get
							// the new playlist.
							currentPlaylist = playlist;
							i.putExtra(EXTRA_FILENAME, filename);
							i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcastManager.sendBroadcast(i);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = currentPlaylist;
				Playlist newPlaylist = null;
				if (playlist != null) {
					final String playlistId = playlist.id;
	
					// All four resource IDs must be supplied. The default 0 is not a valid
					// resource ID, and getStringArray throws for it.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null file name passes this check. If saving is requested, savePlaylist
					// then reports ERROR_SAVING.
					final boolean shouldSaveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (playlistExpander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								playlistExpander.description = playlist.description;
								playlistExpander.title = playlist.title;
								playlistExpander.author = playlist.author;
								playlistExpander.artwork = playlist.artwork;
								newPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Cancellation takes precedence over the expansion result.
					if (playlistExpander != null
							&& playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (newPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						// Receives the expanded playlist; currentPlaylist is replaced only
						// below.
						AudioService.onPlaylistExpanded(newPlaylist);

						// Broadcast the success
						if (newPlaylist != null) {
							final Intent i = new Intent();
							i.setAction(ACTION_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = newPlaylist;
							i.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
							localBroadcastManager.sendBroadcast(i);
						}

						// Save the playlist to file if required.
						if (shouldSaveAfterExpanding) {
							// Saving changes the final status from EXPANDED to SAVED or
							// ERROR_SAVING.
							savePlaylist(newPlaylist, filename);
						}
					}
				} else {
					// Expanding requires an earlier successful load or a call to
					// setCurrentPlaylist.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Do nothing; cancellation is handled in
				// onStartCommand() (below).
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			// This runs on the main thread even while the worker is busy, so a running load or
			// expand can be cancelled. stopSelf() without an ID stops the service even if intents
			// are still queued.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
