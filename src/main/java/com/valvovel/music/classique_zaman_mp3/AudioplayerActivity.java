/*
 * Builds the track list from the current playlist and binds to AudioCacheService for each track's
 * cached state and to AudioService for playback. It also listens for local broadcasts from the
 * playlist manager and for cache and playback changes. At start-up it asks the manager for the
 * saved playlist: a not-loaded answer leads to expandPlaylist, which builds one from the
 * subclass's string arrays, and a loaded or expanded answer redraws the list. Track info is a
 * chain: showTrackInfo fetches the track's head, onTrackHeadFetched parses it off the UI thread
 * and posts a runnable that fills the info fields and shows dialog 2.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio player: lists its playlist's tracks, plays them through AudioService, shows a track's
 * info read from its tag (dialog 3 while loading, dialog 2 with the info) and downloads or deletes
 * tracks through AudioCacheService. A subclass gives its title, its playlist manager and its four
 * playlist arrays, and may hand over its own track-info callbacks.
 */
public abstract class AudioplayerActivity extends Activity {

    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_LOADING_TRACK_INFO = 3;
    /** How many bytes of a track are fetched to read its tag. */
    static final int TRACK_HEAD_SIZE = 64 * 1024;

    /** The message of the last failed fetch. */
    String downloadErrorMessage;
    /** The info fields that dialog 2 shows, those that are set. */
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoGenre;
    String infoDetails;
    String infoArtistUrl;
    String infoAlbumUrl;
    String infoTrackUrl;
    String infoComment;
    String infoDescription;
    String infoUrl;
    String infoLocation;
    String infoFileName;
    String infoPath;
    /**
     * clearTrackInfo sets this back to false at the start of each fetch.
     */
    boolean trackInfoReady;
    /** The body of dialog 2, made from the info fields. */
    String trackInfoText = "";
    /**
     * Kept so updateTrackInfoDialog can refresh dialog 2 after it is built; it stays null until
     * onCreateDialog first creates that dialog.
     */
    private AlertDialog trackInfoDialog;

    /**
     * The adapter's backing list; showPlaylist refills it in place, so the adapter keeps pointing
     * at the same list.
     */
    final List<AudioItem> items = new ArrayList<>();
    /**
     * Both service fields are null until their connection is made and again after a disconnect, so
     * every use checks them first.
     */
    AudioCacheService cache;
    AudioService audio;
    private ArrayAdapter<AudioItem> adapter;
    private TextView nowPlaying;
    private Button playButton;

    protected abstract int getTitleId();

    protected abstract Class<?> getPlaylistManagerClass();

    /** The manager's action and broadcast prefix. */
    protected abstract String getPlaylistPrefix();

    protected abstract Playlist getCurrentPlaylist();

    protected abstract void setCurrentPlaylist(Playlist playlist);

    /** The string-array ids of the tracks' files, titles, descriptions and track types. */
    protected abstract int[] getPlaylistArrayIds();

    /**
     * Called once for each showTrackInfo and receives the fetch result for that item.
     */
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new AudioplayerActivity$16(this, item);
    }

    protected TrackInfoListener createTrackInfoListener(AudioItem item) {
        return new AudioplayerActivity$17(this, item);
    }

    /**
     * Used when the fetched head parses to no tag.
     */
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new AudioplayerActivity$18(this, item);
    }

    /**
     * Used when the fetch itself fails.
     */
    protected Runnable createTrackInfoErrorRunnable() {
        return new AudioplayerActivity$19(this);
    }

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the end of the action is tested. A NOT_LOADED answer builds the playlist from
            // the arrays; LOADED and EXPANDED both redraw from getCurrentPlaylist rather than from
            // the intent.
            if (intent.getAction().endsWith(".PLAYLIST_NOT_LOADED")) {
                expandPlaylist();
            } else {
                showPlaylist(getCurrentPlaylist());
            }
        }
    };

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cache status changes and AudioService state changes both arrive here; tracks are
            // pointed at cached files again and the now-playing label and button are refreshed.
            showCacheStatus();
            showNowPlaying(AudioplayerActivity.this);
        }
    };

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            cache = ((LocalBinder<AudioCacheService>) binder).getService();
            // Each player screen uses its own cache file named after its class: a subclass named X
            // uses X.cache.
            cache.changeFile(AudioplayerActivity.this.getClass().getSimpleName() + ".cache");
            // Tracks listed before the service connected point at their urls, so the list is
            // redrawn now.
            showCacheStatus();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cache = null;
        }
    };

    private final ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // AudioService.onBind returns a LocalBinder that wraps the service, so this unchecked
            // cast holds for the local binding.
            audio = ((LocalBinder<AudioService>) binder).getService();
            showNowPlaying(AudioplayerActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audio = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getTitleId());
        setContentView(R.layout.audioplayer);
        nowPlaying = findViewById(R.id.now_playing);
        playButton = findViewById(R.id.play_pause);
        adapter = new ArrayAdapter<AudioItem>(this, R.layout.audioplayer_track, items) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Every row goes through bindTrack; a new row is inflated only when no recycled
                // view is passed in.
                return bindTrack(position, view != null ? view : getLayoutInflater().inflate(R.layout.audioplayer_track, parent, false));
            }
        };
        ListView list = findViewById(R.id.track_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (audio != null) {
                // The list position indexes items, the same list AudioService copies into its
                // queue, so the clicked row becomes the playing track.
                audio.play(getCurrentPlaylist(), items, position);
            }
        });
        findViewById(R.id.previous).setOnClickListener(v -> {
            if (audio != null) {
                audio.previous();
            }
        });
        findViewById(R.id.next).setOnClickListener(v -> {
            if (audio != null) {
                audio.next();
            }
        });
        playButton.setOnClickListener(v -> {
            if (audio != null) {
                audio.playPause();
            }
        });

        String prefix = getPlaylistPrefix();
        IntentFilter playlistFilter = new IntentFilter();
        playlistFilter.addAction(prefix + "broadcast.PLAYLIST_LOADED");
        playlistFilter.addAction(prefix + "broadcast.PLAYLIST_NOT_LOADED");
        playlistFilter.addAction(prefix + "broadcast.PLAYLIST_EXPANDED");
        // The category is needed because the answers carry CATEGORY_DEFAULT, and an intent matches
        // only if the filter lists each of its categories.
        playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
        IntentFilter refreshFilter = new IntentFilter("com.valvovel.music.classique_zaman_mp3.AudioCache.broadcast.STATUS_CHANGE");
        refreshFilter.addAction(AudioService.BROADCAST_STATE_CHANGED);
        refreshFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        broadcasts.registerReceiver(playlistReceiver, playlistFilter);
        broadcasts.registerReceiver(refreshReceiver, refreshFilter);

        // BIND_AUTO_CREATE starts each service if needed; the fields stay null until
        // onServiceConnected, which is why the click handlers check them.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        bindService(new Intent(this, AudioService.class), audioConnection, BIND_AUTO_CREATE);
        // The saved playlist, of any age; when there is none, the arrays are expanded.
        startService(playlistIntent("LOAD").putExtra(extra("MAX_AGE_MILLISECS"), 0L));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        // Undoes the registrations and bindings made in onCreate, one for one.
        unbindService(cacheConnection);
        unbindService(audioConnection);
        super.onDestroy();
    }

    private String extra(String name) {
        String prefix = getPlaylistPrefix();
        // Derives the manager's extra names from the action prefix by cutting it at Audioplayer_:
        // the prefix com.x.Audioplayer_A. gives com.x.PlaylistManager.extra.NAME. The prefix must
        // contain Audioplayer_, because indexOf returns -1 otherwise and substring throws.
        return prefix.substring(0, prefix.indexOf("Audioplayer_")) + "PlaylistManager.extra." + name;
    }

    private Intent playlistIntent(String action) {
        // The action is the prefix, then action., then the word. The intent names the manager
        // class directly and always carries the playlist file named after this screen's class.
        return new Intent(getPlaylistPrefix() + "action." + action, null, this, getPlaylistManagerClass())
                .putExtra(extra("FILENAME"), getClass().getSimpleName() + ".playlist");
    }

    /** Makes the playlist from the arrays, on the current one or, with none, on one named after this screen. */
    void expandPlaylist() {
        if (getCurrentPlaylist() == null) {
            // A new playlist is made from the class's simple name and the title string, so the
            // expanded tracks have a current playlist to go into.
            setCurrentPlaylist(new Playlist(getClass().getSimpleName(), getString(getTitleId())));
        }
        // The array ids must be in the order files, titles, descriptions, track types, matching
        // indices 0 to 3 below.
        int[] arrays = getPlaylistArrayIds();
        startService(playlistIntent("EXPAND")
                .putExtra(extra("FILES_RES_ID"), arrays[0])
                .putExtra(extra("TITLES_RES_ID"), arrays[1])
                .putExtra(extra("DESCRIPTIONS_RES_ID"), arrays[2])
                .putExtra(extra("TRACK_TYPES_RES_ID"), arrays[3])
                .putExtra(extra("SAVE_AFTER_EXPANDING"), true));
    }

    void showPlaylist(Playlist playlist) {
        // A null playlist leaves the list empty. Each track's url is built from the base-URL
        // setting as it stands at this moment.
        items.clear();
        if (playlist != null) {
            for (Playlist.Track track : playlist.tracks) {
                items.add(new AudioItem(this, track));
            }
        }
        // New AudioItems start at their url, so they have to be pointed at cached files again.
        showCacheStatus();
    }

    /** Points each track at its cached file, if any, and redraws the list. */
    void showCacheStatus() {
        for (AudioItem item : items) {
            // While the cache is not bound, every track falls back to its url, and its row offers
            // download.
            item.location = cache != null && cache.isCached(item.url) ? cache.getPath(item.url) : item.url;
        }
        adapter.notifyDataSetChanged();
    }

    private View bindTrack(int position, View row) {
        final AudioItem item = items.get(position);
        ((TextView) row.findViewById(R.id.track_title)).setText(item.title);
        ((TextView) row.findViewById(R.id.track_description)).setText(item.description);
        // A copy of the item is read; for an unknown url the status is whatever CacheItem.empty()
        // holds, and a null status shows as blank.
        CacheItem.Status status = cache != null ? cache.getItem(item.url).status : null;
        ((TextView) row.findViewById(R.id.track_status)).setText(status != null ? status.name() : "");
        // A track counts as cached when showCacheStatus pointed its location away from its url, so
        // the button follows the last redraw rather than asking the cache again.
        final boolean cached = !item.location.equals(item.url);
        Button download = row.findViewById(R.id.track_download);
        download.setText(cached ? R.string.delete : R.string.download);
        download.setOnClickListener(v -> {
            if (cache != null) {
                if (cached) {
                    // The url is the cache key; the list redraws when a STATUS_CHANGE broadcast
                    // reaches refreshReceiver.
                    cache.delete(item.url);
                } else {
                    cache.download(item.url);
                }
            }
        });
        row.findViewById(R.id.track_info).setOnClickListener(v -> showTrackInfo(item));
        return row;
    }

    /** Fetches the head of the track and shows its tag; dialog 3 stands while it loads. */
    void showTrackInfo(AudioItem item) {
        // Clears the previous track's fields first, so nothing of it is left when the new info is
        // filled in.
        clearTrackInfo(this);
        showDialog(DIALOG_LOADING_TRACK_INFO);
        // Requests 64 * 1024 = 65536 bytes from the start of the track.
        new Downloader(TRACK_HEAD_SIZE).download(item.url, createDownloadListener(item));
    }

    /** Handles the fetched track head: its tag, no tag, or a failed fetch. Runs on the fetch's thread. */
    static void onTrackHeadFetched(final AudioplayerActivity player, final AudioItem item, final DownloadResult result) {
        // A failed fetch posts the error runnable and returns before any parsing.
        if (!result.isSuccessful()) {
            player.runOnUiThread(player.createTrackInfoErrorRunnable());
            return;
        }
        // Parsing runs on the fetch's thread, and only the UI work is posted; a null result is
        // treated as no tag.
        final TrackInfo trackInfo = TrackInfo.parse(result.data);
        if (trackInfo == null) {
            player.runOnUiThread(player.createNoTrackInfoRunnable(item));
        } else {
            // The listener is created inside the posted task on the UI thread, while the other two
            // runnables are created here on the fetch's thread.
            player.runOnUiThread(() -> player.createTrackInfoListener(item).onTrackInfo(trackInfo));
        }
    }

    /** Clears the info of the last track shown. */
    static void clearTrackInfo(AudioplayerActivity player) {
        // Every field is set to null, so appendInfo skips each one until a runnable fills it.
        player.infoTitle = null;
        player.infoArtist = null;
        player.infoAlbum = null;
        player.infoYear = null;
        player.infoGenre = null;
        player.infoDetails = null;
        player.infoArtistUrl = null;
        player.infoAlbumUrl = null;
        player.infoTrackUrl = null;
        player.infoComment = null;
        player.infoDescription = null;
        player.infoUrl = null;
        player.infoLocation = null;
        player.infoFileName = null;
        player.infoPath = null;
        player.trackInfoReady = false;
    }

    /** Makes the body of dialog 2 from the info fields that are set, and shows it there. */
    static void updateTrackInfoDialog(AudioplayerActivity player) {
        // Fields are added in this fixed order and empty or null ones are left out: with only
        // infoArtist set to A, the body is the info_artist label, a colon, a space and A.
        StringBuilder text = new StringBuilder();
        player.appendInfo(text, R.string.info_artist, player.infoArtist);
        player.appendInfo(text, R.string.info_album, player.infoAlbum);
        player.appendInfo(text, R.string.info_year, player.infoYear);
        player.appendInfo(text, R.string.info_genre, player.infoGenre);
        player.appendInfo(text, R.string.info_details, player.infoDetails);
        player.appendInfo(text, R.string.info_artist_url, player.infoArtistUrl);
        player.appendInfo(text, R.string.info_album_url, player.infoAlbumUrl);
        player.appendInfo(text, R.string.info_track_url, player.infoTrackUrl);
        player.appendInfo(text, R.string.info_comment, player.infoComment);
        player.appendInfo(text, R.string.info_description, player.infoDescription);
        player.appendInfo(text, R.string.info_url, player.infoUrl);
        player.appendInfo(text, R.string.info_location, player.infoLocation);
        player.appendInfo(text, R.string.info_file_name, player.infoFileName);
        player.appendInfo(text, R.string.info_path, player.infoPath);
        // trim removes the newline after the last line.
        player.trackInfoText = text.toString().trim();
        // onCreateDialog builds dialog 2 only once and later showings reuse it, so its title and
        // message are refreshed here; otherwise it would keep the first track's info.
        if (player.trackInfoDialog != null) {
            player.trackInfoDialog.setTitle(player.infoTitle);
            player.trackInfoDialog.setMessage(player.trackInfoText);
        }
    }

    void appendInfo(StringBuilder text, int labelId, String value) {
        if (value != null && value.length() > 0) {
            text.append(getString(labelId)).append(": ").append(value).append('\n');
        }
    }

    /** Shows the now-playing track and the play button's state. */
    static void showNowPlaying(AudioplayerActivity player) {
        // While audio is not bound, the label is empty and the button reads play.
        AudioItem playing = player.audio != null ? player.audio.getCurrentItem() : null;
        player.nowPlaying.setText(playing != null ? playing.title : "");
        player.playButton.setText(player.audio != null && player.audio.isPlaying() ? R.string.pause : R.string.play);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_LOADING_TRACK_INFO) {
            // Dialog 3 has no button; the track-info runnables dismiss it with removeDialog.
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.loading_track_info));
            return progress;
        }
        if (id == DIALOG_TRACK_INFO) {
            // Built from the fields as they are when it is first created; updateTrackInfoDialog
            // keeps it current after that.
            trackInfoDialog = new AlertDialog.Builder(this).setTitle(infoTitle).setMessage(trackInfoText)
                    .setPositiveButton(android.R.string.ok, null).create();
            return trackInfoDialog;
        }
        return super.onCreateDialog(id);
    }
}
