/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, reports each
 * outcome as a local broadcast, and stores a status name in SharedPreferences so other components
 * can poll it through the static getters. onHandleIntent picks the work by action. LOAD reads a
 * file through a PlaylistLoader and checks its age. EXPAND builds a new playlist from string-array
 * resources, using the current playlist as the template. SAVE writes the current playlist to a
 * file. The static currentPlaylist is shared by these actions and by outside callers, so EXPAND
 * and SAVE depend on an earlier LOAD or setCurrentPlaylist. Cancel requests arrive in
 * onStartCommand on the main thread; it sets flags that the worker checks after loading or
 * expanding.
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

public class Audioplayer_1579288352_e95412e1b4_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives each service instance; the service stops when its queue empties, and
	 * a later EXPAND or SAVE still finds the playlist.
	 */
	private static Playlist currentPlaylist;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only in onStartCommand and never cleared, so every later LOAD or EXPAND handled by this
	 * instance also ends as cancelled.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because the worker thread assigns the loader and expander while onStartCommand and
	 * onDestroy read them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Constants built from PACKAGE_PREFIX must stay after it in this declaration, because the
	 * prefix comes from a method call and is assigned in textual order.
	 */
	static final String ACTION_LOAD = "com.example.music.classique_zaman_mp3.Audioplayer_1579288352_e95412e1b4.PlaylistManager.action.LOAD", PACKAGE_PREFIX = getActionPrefix(),
			PREFS_NAME = "com.example.music.classique_zaman_mp3.Audioplayer_1579288352_e95412e1b4.PlaylistManager",
			EXTRA_PREFIX = "com.example.music.classique_zaman_mp3.PlaylistManager.extra.",
			ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL",
			BROADCAST_ERROR = PACKAGE_PREFIX + "broadcast.ERROR",
			BROADCAST_PLAYLIST_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED",
			BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED",
			BROADCAST_PLAYLIST_EXPANDED = PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED",
			BROADCAST_PLAYLIST_SAVED = PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED",
			EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME",
			EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS",
			EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID",
			ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND",
			EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID",
			EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID",
			EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID",
			EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID",
			EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING",
			ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE",
			EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	/**
	 * ACTION_LOAD is this prefix plus "action.LOAD", so it matches the naming of the other
	 * actions.
	 */
	public static String getActionPrefix() {
		return "com.example.music.classique_zaman_mp3.Audioplayer_1579288352_e95412e1b4.PlaylistManager.";
	}

	/**
	 * Sends the current status name so receivers can tell which phase failed; the filename and id
	 * are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * commit() writes synchronously, so getStatus called after this returns sees the new value.
	 */
	private void saveStatus(String tag, PlaylistStatus status) {
		SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(tag, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The in-memory field is what broadcasts report, and the persisted copy is what the static
	 * getters read; both must be updated together.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * A null playlist, or a null or empty filename, skips the write and ends in ERROR_SAVING.
	 * Because this.loader is replaced with the saving loader, a cancel arriving during the write
	 * reaches it.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			this.loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null)
				return;
			try {
				this.loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	public Audioplayer_1579288352_e95412e1b4_PlaylistManager() {
		super("Audioplayer_1579288352_e95412e1b4_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While the status is SAVING the loader is left running, so destroying the service does
		// not cancel a write in progress.
		if (this.status != PlaylistStatus.SAVING && this.loader != null &&
				(this.loader.isLoading() || this.loader.isSaving()))
			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (this.expander != null && (this.expander.isRunning() || expander.isPending()))
			this.expander.cancel();
		super.onDestroy();
	}

	/**
	 * Returns null when the read is cancelled or fails, when the file is stale, or on an
	 * exception. A cancelled or failed read sets CANCELLED_LOADING or ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null) {
			PlaylistStatus status;

			try {
				// Taken before loading, so the time spent loading does not count toward the age.
				long now = System.currentTimeMillis();
				this.loader.load(this, filename);
				if (!this.loader.isCancelled() && !this.loader.hasError()) {
					long age = now - this.loader.timestamp;
					// A maxAge of 0 or less disables the check. For example, with maxAge 86400000
					// and a file stamped 90000000 ms before now, the age exceeds maxAge, so the
					// status becomes STALE and null is returned. A timestamp later than now gives
					// a negative age and is also stale.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
					playlist = this.loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told here, before onHandleIntent checks for cancellation, so
					// it can receive a playlist that is later reported as cancelled.
					AudioService.onPlaylistLoaded(playlist);
				} else
					setStatus(this.loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
				return playlist;
			} catch (FileNotFoundException e) {
				// A missing file is reported as NOT_FOUND, not as ERROR_LOADING.
				status = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				status = PlaylistStatus.ERROR_LOADING;
			}
			setStatus(status);
		}
		return playlist;
	}

	private void broadcastPlaylistLoaded(String filename, String id) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, id);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(String id) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PLAYLIST_ID, id);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				final long max_age = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);
				// An empty filename is rejected before any loader is created.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, max_age);
				// A cancel that arrives during the read overrides a successful result, and
				// currentPlaylist is then left unchanged.
				if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) &&
						(this.expander == null || !this.expander.isCancelled())) {
					// A null result that was not cancelled is broadcast with the status set by
					// loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
					if (playlist != null) {
						currentPlaylist = playlist;
						broadcastPlaylistLoaded(filename, playlist.id);
					} else
						broadcastPlaylistNotLoaded(filename);
				} else {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}

			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The template supplies the id, name and metadata of the expanded playlist.
				Playlist template = currentPlaylist;
				String id = null;
				boolean save_after = false;
				if (template != null) id = template.id;
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// A missing extra reads as 0, which is not a valid resource id, so getStringArray
				// would throw Resources.NotFoundException, and nothing here catches it.
				int files_res = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titles_res = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptions_res = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int track_types_res = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test, so save_after can still be true; savePlaylist
				// then rejects the null and reports ERROR_SAVING.
				if (!"".equals(filename))
					save_after = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist playlist = null;
				// Cancellation is checked before any resources are read.
				if (this.cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, id);
					return;
				} else if (template != null) {
					Resources res = getResources();
					if (res != null) {
						this.expander = new Playlist.PlaylistExpander(template.id, template.name);
						if (this.expander != null) {
							String[] files = res.getStringArray(files_res);
							String[] titles = res.getStringArray(titles_res);
							String[] descriptions = res.getStringArray(descriptions_res);
							String[] track_types = res.getStringArray(track_types_res);
							this.expander.description = template.description;
							this.expander.author = template.author;
							this.expander.title = template.title;
							this.expander.artwork = template.artwork;
							playlist = this.expander.expand(files, titles,
									descriptions, track_types).build();
						}
					}
				}
				// A cancel during expansion discards whatever the build produced.
				if (this.expander != null && this.expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, id);
					return;
				}
				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the playlist before currentPlaylist is replaced and
					// the broadcast is sent.
					AudioService.onPlaylistExpanded(playlist);
					if (playlist != null) {
						currentPlaylist = playlist;
						broadcastPlaylistExpanded(playlist.id);
					}
					// Saving runs in the same request, so the status moves from EXPANDED to SAVING
					// and then to SAVED or ERROR_SAVING.
					if (save_after && !"".equals(filename))
						savePlaylist(playlist, filename);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, id);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again when its inputs are valid, and otherwise replaces
				// it with ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Reads the persisted value, so it works from any context even when the service is not
	 * running; it returns UNKNOWN when no status has been stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS"))
			status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so any readable file loads
	 * whatever its age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1579288352_e95412e1b4_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread, so a cancel takes effect while onHandleIntent is still busy
		// instead of waiting in the queue. The intent is still passed to super and queued, and
		// onHandleIntent then ignores it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			this.cancelled = true;
			if (this.loader != null)
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (this.expander != null)
				this.expander.cancel();
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
