/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * chosen by the intent action, and reports each outcome through local broadcasts. Every stage
 * change goes through setStatus, which keeps the status in a field and also commits it to
 * SharedPreferences, so the static readStatus helpers can query it from any Context. The last
 * loaded or expanded playlist is held in a static field, and expand and save work on it, so it
 * must be set first by a load or setCurrentPlaylist. A cancel request is acted on in
 * onStartCommand on the main thread, where it flags the running loader or expander.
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
import com.valvovel.music.classique_zaman_mp3.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1579289126_cbe1382542_PlaylistManager extends IntentService {
	
	/**
	 * Names the SharedPreferences file that holds the status and prefixes every action and
	 * broadcast name, so changing it changes the names that callers and receivers must match.
	 */
	private static final String PACKAGE = "com.sampleapps.music.classique_zaman_mp3.Audioplayer_1579289126_cbe1382542.PlaylistManager";
	
	private static final String ACTION_PREFIX = PACKAGE + ".";
	
	private static final String EXTRA_PREFIX = "com.sampleapps.music.classique_zaman_mp3.PlaylistManager.extra.";
			
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	//Maintiene il reference alla playlist corrente
	private static Playlist currentPlaylist;
	
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	/**
	 * Written by the worker thread and read by onDestroy and onStartCommand on the main thread,
	 * hence volatile. broadcastError and the not-loaded broadcast send its current name, so it
	 * must be set before they are called.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Replaced by each load, save and expand; onStartCommand and onDestroy reach the running task
	 * through these fields to cancel it.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	
	/**
	 * Set by a cancel request; load checks it after loading and expand checks it before expanding,
	 * to report a cancelled outcome.
	 */
	private volatile boolean cancelled;
	
	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1579289126_cbe1382542_PlaylistManager() {
		super("Audioplayer_1579289126_cbe1382542_PlaylistManager");
	}
	
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579289126_cbe1382542_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so a playlist loaded
		// through this intent is accepted however old it is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this); 
	}

	@Override
	public void onDestroy() {
		// While the status is SAVING the loader is not flagged, so a save in progress is not
		// marked cancelled; a load is cancelled by setting its state directly.
		if(status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving()))
			loader.state = LoaderState.CANCELLED;
		if(expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
		super.onDestroy();
	}
	
	//Viene eseguito dal thread di lavoro ma è bloccante per cui fare attenzione quando si chiama questo metodo
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		
    	long currentTime = 0;
    	long creationTime = 0;
    	long delta = -1;
    	Playlist playlist = null;
		
		loader = new PlaylistLoader();
		if(loader != null)
			try {
				// The clock is read before load, so delta measures the file's age at the start of
				// the request, not after reading it.
				currentTime = System.currentTimeMillis();
				
				loader.load(this, filename);
				//Se sono riuscito a caricare la playlist proseguo
				if(!loader.isCancelled() && !loader.hasError()) {
					creationTime = loader.timestamp;
					
					delta = currentTime - creationTime;
					
					// Only a positive max age triggers the check, and a timestamp in the future
					// (negative delta) also counts as stale. Example: maxAge 1000, currentTime
					// 5000, timestamp 3500 gives delta 1500 > 1000, so STALE is set and null is
					// returned.
					if(maxAgeMillisecs > 0 && (delta < 0 || delta > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						//Aggiorno il reference statico alle canzoni
						AudioService.onPlaylistLoaded(playlist);
					}
				} else {
					setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				e.printStackTrace();
			}
		return playlist;
	}

	/**
	 * Reads the value committed by setStatus. An absent key yields UNKNOWN, and valueOf throws
	 * IllegalArgumentException if the stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		String value = null;
		//se non esiste la shared preferences appena creata significa che lo stato non è noto, dunque lo dichiaro esplicitamente
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = context.getSharedPreferences(PACKAGE, Context.MODE_PRIVATE);
		if(pref != null) {
			if(pref.contains("STATUS")) {
				value = pref.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(value);
			}
		}
		return status;
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1579289126_cbe1382542_PlaylistManager.currentPlaylist = playlist;
	}

	//Viene eseguito dal thread di lavoro ma è bloccante per cui fare attenzione quando si chiama questo metodo
	private void savePlaylist(Playlist playlist, String filename) {
		boolean error = false;
		
		// A null playlist, or a null or empty filename, fails at once with ERROR_SAVING and an
		// error broadcast, without replacing the loader.
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			error = true;
		} else {
			// The SAVING status makes onDestroy leave this loader alone.
			setStatus(PlaylistStatus.SAVING);
			loader = new PlaylistLoader(playlist);
			
			if(loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					setStatus(PlaylistStatus.ERROR_SAVING);
					error = true;
					e.printStackTrace();
				}
			}
		}
		// Sent after setStatus, so the broadcast carries ERROR_SAVING.
		if(error)
			broadcastError(filename, null);
	}

	/**
	 * Every status change passes here, so the field and the persisted copy stay equal.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * commit writes synchronously, so once setStatus returns, readStatus in another component sees
	 * the new value.
	 */
	private void saveStatus(String tag, PlaylistStatus status) {
		SharedPreferences pref = getSharedPreferences(PACKAGE, Context.MODE_PRIVATE);
		if(pref != null) {
			SharedPreferences.Editor	editor = pref.edit();
			if(editor != null) {
				editor.putString(tag, status.name());
				editor.commit();
			}
		}
	}

	//Richiamato dal thread di lavoro per cui bisogna fare attenzione a quando effettuare il broadcast
	private void broadcastError(String filename, String playlistId) {
		// Filename and playlist id are optional and only added when non-null; receivers learn the
		// cause from EXTRA_STATUS, taken from the status field at send time.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * These helpers read the persisted value, so they reflect the last status committed, even
	 * after the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}


	/**
	 * Viene eseguito in un worker thread
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				//Leggo i parametri di percorso del file e l'età massima
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// An absent max-age extra uses the default below; createLoadIntent always supplies
				// 0 instead.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				Playlist playlist = null;
				
				if(fileName ==null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					//Carico la playlist
					playlist = loadPlaylist(fileName, maxAge);
					
					// A cancel that arrives during loadPlaylist overrides whatever status it set,
					// even after a successful load, so no PLAYLIST_LOADED broadcast is sent and
					// currentPlaylist is not updated here.
					if(cancelled || (loader != null && loader.isCancelled() || expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else {
						if(playlist != null) {
							//Spedisco un broadcast per notificare che la playlist è stata caricata
							
							if(playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before broadcasting, so a receiver reacting to
								// PLAYLIST_LOADED finds it through getCurrentPlaylist.
								currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						} else {
							// Reached for stale, missing or failed loads; EXTRA_STATUS, as set
							// inside loadPlaylist, tells which.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				//Solo la playlist corrente può essere espansa
				setStatus(PlaylistStatus.EXPANDING);
				
				Resources resources = null;
				String[] fileNames;
				String[] titles;
				String[] descriptions;
				String[] trackTypes;
				String currentPlaylistId = null;
				String saveFileName = null;
				boolean alsoSave = false;
				Playlist playlist = null;
				final int defaultResId = 0;
				int filesResId;
				int titlesResId;
				int descriptionsResId;
				int trackTypesResId;
				
				// Expansion always starts from the static current playlist; with none set it ends
				// in ERROR_EXPANDING.
				Playlist currentPlaylist = getCurrentPlaylist();

				if(currentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					currentPlaylistId = currentPlaylist.id;
					
					//Leggo i parametri del file
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, defaultResId);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, defaultResId);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, defaultResId);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, defaultResId);
					//Se ho specificato un nome di file allora salvo su quel file
					saveFileName = intent.getStringExtra(EXTRA_FILENAME);
					// "".equals(null) is false, so a missing filename with the save flag set still
					// makes alsoSave true, and savePlaylist then reports ERROR_SAVING.
					alsoSave = (!"".equals(saveFileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					//Se mi è stata invocata la cancellazione non procedo
					if(cancelled) {
						// Checked before any resources are read, so a cancel that arrived earlier
						// skips the expansion; the return also skips the result handling below.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					} else {
						if(currentPlaylist != null) {
							resources = getResources();
							if(resources != null) {
								expander = new PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
								if(expander != null) {
									// Each id read above must name a string-array resource; an
									// absent extra leaves 0, which getStringArray cannot resolve
									// and throws Resources.NotFoundException.
									fileNames = resources.getStringArray(filesResId);
									titles = resources.getStringArray(titlesResId);
									descriptions = resources.getStringArray(descriptionsResId);
									trackTypes = resources.getStringArray(trackTypesResId);
									//Assegno le nuove voci all'expander
									expander.title = currentPlaylist.title;
									expander.author = currentPlaylist.author;
									expander.description = currentPlaylist.description;
									expander.artwork = currentPlaylist.artwork;
									//Esegue l'espansione e restituisce la playlist risultante
									playlist = expander.expand(fileNames, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					
					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					} else {
						if(playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							//Notifico l'espansione all'AudioService
							AudioService.onPlaylistExpanded(playlist);
						
							//Spedisco un broadcast per notificare che la playlist è stata espansa
							if(playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The expanded playlist replaces the static current one before the
								// broadcast, so later expand or save requests work on it.
								Audioplayer_1579289126_cbe1382542_PlaylistManager.currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
							
							//Se è stato richiesto salvo altrimenti esco senza salvare
							if(alsoSave) {
								// Saving runs after EXPANDED is broadcast; its own status change
								// and SAVED or error broadcast follow.
								savePlaylist(playlist, saveFileName);
							}
							
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, currentPlaylistId);
						}
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set here and again inside savePlaylist; a null current playlist ends
				// in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				Playlist playlist = getCurrentPlaylist();
				savePlaylist(playlist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				//La cancellazione è gestita in onStartCommand
			}
		}
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as soon as the cancel intent arrives, while the worker may still
		// be inside load or expand, so the flags are set here rather than in onHandleIntent.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if(loader != null) {
				loader.state = LoaderState.CANCELLED;
			}
			if(expander != null) {
				expander.cancel();
			}
			stopSelf(); 
		}
		// The cancel intent is still queued through super, and onHandleIntent does nothing with
		// it.
		return super.onStartCommand(intent, flags, startId);
	}

}
