/*
 * Runs playlist requests one at a time on the IntentService worker thread. A load reads a playlist
 * file through a PlaylistLoader and checks its age. An expand builds a new playlist from the
 * current one plus four string-array resources through a PlaylistExpander, and can then save it. A
 * save writes the current playlist to a file. Each step records its PlaylistStatus in a field and
 * in shared preferences, so other components can poll progress through the static helpers, and
 * each outcome is sent as a local broadcast. The static current playlist links the requests: a
 * successful load or expand replaces it, and expand and save read it, so a load must come first.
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

// Background service that loads, expands and saves playlists one request at
// a time and reports the results through local broadcasts.
public class Audioplayer_1579287059_e4fdc68586_PlaylistManager extends IntentService
{
	/**
	 * Volatile because onDestroy and onStartCommand run on the main thread while onHandleIntent
	 * writes this on the worker thread; broadcasts read it to report which failure happened.
	 */
	private volatile PlaylistStatus status		= PlaylistStatus.UNKNOWN;
	
	/**
	 * Static so the playlist stays available after this service instance is destroyed, and other
	 * classes reach it through the accessors below.
	 */
	private static Playlist currentPlaylist		= null;
	/**
	 * Holds the loader of the latest load or save so a cancel request or onDestroy can mark it
	 * cancelled from the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader		= null;
	private volatile Playlist.PlaylistExpander expander	= null;
	/**
	 * Set only by a cancel request and never cleared in this instance, so every later load or
	 * expand handled by the same instance reports itself as cancelled.
	 */
	private volatile boolean cancelled			= false;
	
	/**
	 * Set in onCreate, which runs before any intent is handled, so the broadcast helpers can rely
	 * on it.
	 */
	private LocalBroadcastManager broadcastManager;
	
	// Constructors
	public Audioplayer_1579287059_e4fdc68586_PlaylistManager() { super("Audioplayer_1579287059_e4fdc68586_PlaylistManager"); }
	
	/**
	 * Actions and broadcasts share this prefix, but extras use the separate EXTRA_PREFIX below, so
	 * the two kinds of names never collide.
	 */
	public static String getActionPrefix() { return "com.example.music.classique_zaman_mp3.Audioplayer_1579287059_e4fdc68586.PlaylistManager."; }
	static final String ACTION_PREFIX		= getActionPrefix() + "action.";
	
	static final String ACTION_LOAD			= ACTION_PREFIX + "LOAD";
	static final String ACTION_EXPAND		= ACTION_PREFIX + "EXPAND";
	static final String ACTION_SAVE			= ACTION_PREFIX + "SAVE";
	static final String ACTION_CANCEL		= ACTION_PREFIX + "CANCEL";
	
	static final String EXTRA_PREFIX				= "com.example.music.classique_zaman_mp3.PlaylistManager.";
	static final String EXTRA_STATUS				= EXTRA_PREFIX + "extra.STATUS";
	static final String EXTRA_MAX_AGE_MILLISECS		= EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST_ID			= EXTRA_PREFIX + "extra.PLAYLIST_ID";
	static final String EXTRA_FILENAME				= EXTRA_PREFIX + "extra.FILENAME";
	static final String EXTRA_FILES_RES_ID			= EXTRA_PREFIX + "extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID			= EXTRA_PREFIX + "extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID	= EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID	= EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING	= EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	
	private static final String BROADCAST_PREFIX	= getActionPrefix() + "broadcast.";
	static final String BROADCAST_PLAYLIST_LOADED	= BROADCAST_PREFIX + "PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED	= BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED	= BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED	= BROADCAST_PREFIX + "PLAYLIST_SAVED";
	static final String BROADCAST_ERROR				= BROADCAST_PREFIX + "ERROR";
	
	private static final String PREFS_NAME			= "com.example.music.classique_zaman_mp3.Audioplayer_1579287059_e4fdc68586.PlaylistManager";
	private static final String STATUS_KEY			= "STATUS";
	
	/**
	 * Passes a max age of 0, which turns off the staleness check in loadPlaylist, so any readable
	 * file is accepted. Without this extra, onHandleIntent would apply its one-day default.
	 */
	static final Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579287059_e4fdc68586_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		return intent;
	}
	
	/**
	 * Returns the playlist only when it loaded without error or cancellation and is fresh enough,
	 * otherwise null, with the reason left in status. Example: with max_age_ms 86400000 and a
	 * timestamp 90000000 ms old, the age exceeds the limit, so the result is STALE and null is
	 * returned.
	 */
	private final Playlist loadPlaylist(String filename, long max_age_ms) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before the load, so the age is measured from the start of the request
				// rather than from when reading finished.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasError()) {
					long age_ms = now - loader.timestamp;
					// A negative age means a timestamp in the future, and it counts as stale too.
					// A max age of 0 or less always yields FRESH.
					if ((max_age_ms > 0) && ((age_ms < 0) || (age_ms > max_age_ms))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// Hand the loaded playlist to the AudioService right away.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else {
					// A cancel request sets the loader state without throwing, so cancellation is
					// detected here rather than in a catch.
					setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first;
				// otherwise a missing file would be reported as ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * The field serves this instance's broadcasts, and the preference copy lets getStatus answer
	 * from any context.
	 */
	private final void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(STATUS_KEY, status);
	}
	
	private final void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the stored status is already updated when the
				// broadcast that follows is sent, and a receiver that calls getStatus sees the new
				// value.
				editor.commit();
			}
		}
	}
	
	/**
	 * Yields UNKNOWN when no status was ever stored. Stored values come only from putStatus, which
	 * writes enum names, so valueOf can parse them.
	 */
	static final PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
			if (prefs.contains(STATUS_KEY))
				status = PlaylistStatus.valueOf(prefs.getString(
						STATUS_KEY,PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	/**
	 * Based on the last stored status, so it reflects whatever state was recorded most recently,
	 * not whether the worker is running right now.
	 */
	static final boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static final boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static final boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	/**
	 * The extras for filename and playlist id are added only when they are non-null, so receivers
	 * must handle their absence.
	 */
	private final void broadcastError(String filename, String playlist_id) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlist_id != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		broadcastManager.sendBroadcast(intent);
	}
	
	private final void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * A null or empty filename fails with ERROR_SAVING without touching storage.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Save playlist to a file.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) return;
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	/**
	 * Lets other components read or replace the playlist that expand and save requests work on.
	 */
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
	
	// IntentService overrides
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// Stop the loader unless a save is under way.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null)
				if (loader.isLoading() || loader.isSaving())
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null)
			if (expander.isPending() || expander.isRunning())
				expander.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Set first so status queries report LOADING while the file is read.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day.
				long max_age_ms = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, max_age_ms);
					// An expander left over from an earlier expand in this instance also counts
					// here if it was cancelled.
					if (cancelled || ((loader != null) && loader.isCancelled()) ||
							((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
				    		broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
				    		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    		// Replaced before the broadcast so receivers calling
				    		// getCurrentPlaylist already get the new playlist.
				    		currentPlaylist = playlist;
				    		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				    		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				    		broadcastManager.sendBroadcast(broadcastIntent);
						}
			    	} else {
			    		Intent broadcastIntent = new Intent();
			    		broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			    		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			    		// The status name tells receivers whether the file was STALE, NOT_FOUND or
			    		// failed with ERROR_LOADING.
			    		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
			    		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			    		broadcastManager.sendBroadcast(broadcastIntent);
			    	}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expands whatever the last successful load or expand left; with none, the else
				// branch reports ERROR_EXPANDING with no id.
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String playlist_id = playlist.id;
					// All four ids must be supplied, since 0 is never a valid resource id.
					int files_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titles_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptions_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int types_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, but savePlaylist then rejects it with
					// ERROR_SAVING.
					boolean save = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					Playlist expanded_playlist = null;
					// Checked before building the expander, so a cancel that arrived earlier skips
					// the resource work entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (expander != null) {
								String[] files = resources.getStringArray(files_id);
								String[] titles = resources.getStringArray(titles_id);
								String[] descriptions = resources.getStringArray(descriptions_id);
								String[] types = resources.getStringArray(types_id);
								// Carrying over the title, author, description and artwork
								// keeps them on the expanded playlist.
								expander.title = playlist.title;
								expander.author = playlist.author;
								expander.description = playlist.description;
								expander.artwork = playlist.artwork;
								expanded_playlist = expander.expand(files, titles, descriptions, types).build();
							}
						}
					}
					
					// Catches a cancel that arrived while expand was running, after the earlier
					// flag check.
					if ((expander != null) && (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_id);
					} else if (expanded_playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expanded_playlist);
						if (expanded_playlist != null) {
							// Notify listeners that the playlist was expanded.
				    		Intent broadcastIntent = new Intent();
				    		broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
				    		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    		currentPlaylist = expanded_playlist;
				    		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded_playlist.id);
				    		broadcastManager.sendBroadcast(broadcastIntent);
				    	}
						// Runs after the expanded broadcast, so the status moves from EXPANDED
						// through SAVING to SAVED or ERROR_SAVING.
						if (save) {
							savePlaylist(expanded_playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlist_id);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves the playlist stored in currentPlaylist; if it is null, savePlaylist
				// reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancel requests are handled in onStartCommand().
			}
		}
	}

	// Handles cancel requests immediately instead of queueing them behind
	// the request currently being processed.
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread for every start request before it is queued, so a cancel takes
		// effect while the worker is still busy. stopSelf then leads to onDestroy, which cancels
		// any active work again.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null) expander.cancel();
				stopSelf();
			}
		}
		// Every intent, including a cancel, is still passed on to the queue; onHandleIntent later
		// ignores the cancel.
		return super.onStartCommand(intent, flags, startId);
	}
}
