/*
 * Drives a playlist screen the way a user would. Each test opens it by tapping a dashboard tile,
 * then taps rows and buttons and checks what is shown, while Host runs started services and
 * main-looper work and serves the tracks. Only the first track's file exists at the start, so
 * requests for the second track get a 404 until a test puts it. The static helpers lay the list
 * out before reading rows, and the teardown clears static playlist state that would otherwise
 * carry into the next test.
 */
package com.valvovel.music.classique_zaman_mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The first player screen as a user drives it, from the dashboard, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private Host host;
    /**
     * Set by each test through open() and destroyed in close().
     */
    private ActivityController<? extends AudioplayerActivity> screen;

    @Before
    public void serve() throws Exception {
        host = new Host();
        // A tagged MP3 under the first track's path; the second track's path is left unserved.
        host.server.put("/a94902498a_1.mp3", Host.track("TIT2", "Prelude", "TPE1", "J. S. Bach", "TALB", "Cello Suites", "TYER", "1720"), "audio/mpeg");
    }

    @After
    public void close() {
        screen.destroy();
        host.close();
        // These static fields outlive a test, so they are cleared to keep one test's playlist out
        // of the next.
        AudioplayerPlaylistManager.setCurrentPlaylist(null);
        AudioService.playlist = null;
    }

    /** Taps the dashboard tile of that title and starts the screen it opens, with its playlist listed. */
    static ActivityController<? extends AudioplayerActivity> open(Host host, String title) throws Exception {
        // Every tile whose title matches is clicked. The title must match a tile, or the started
        // intent is null and the lines below throw.
        RecyclerView grid = DashboardTest.tiles(Robolectric.setupActivity(Dashboard_000.class));
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (title.equals(((TextView) tile.findViewById(R.id.item_title)).getText().toString())) {
                tile.performClick();
            }
        }
        android.content.Intent intent = shadowOf(host.app).getNextStartedActivity();
        // Builds whatever activity the tile's intent names, which must be an AudioplayerActivity
        // subclass.
        ActivityController<? extends AudioplayerActivity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(AudioplayerActivity.class), intent).setup();
        // The playlist loads through started services and background work, so rows appear only
        // after the host has run.
        host.runUntil(() -> rows(screen.get()).getChildCount() > 0);
        return screen;
    }

    static ListView rows(AudioplayerActivity player) {
        ListView list = (ListView) player.findViewById(R.id.track_list);
        // The same explicit layout pass as the dashboard grid, so that row views exist.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static String text(AudioplayerActivity player, int row, int id) {
        return ((TextView) rows(player).getChildAt(row).findViewById(id)).getText().toString();
    }

    static String nowPlaying(AudioplayerActivity player) {
        return ((TextView) player.findViewById(R.id.now_playing)).getText().toString();
    }

    /** Taps a row's info button and waits for the info dialog or the toast. */
    static String trackInfo(Host host, AudioplayerActivity player, int row) throws Exception {
        // Clears old toasts so that only one caused by this tap can end the wait.
        ShadowToast.reset();
        rows(player).getChildAt(row).findViewById(R.id.track_info).performClick();
        // ProgressDialog extends AlertDialog, so a loading dialog is excluded. The wait ends on a
        // toast or on a shown alert that is not a progress dialog.
        host.runUntil(() -> ShadowToast.getLatestToast() != null || (ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing()));
        if (ShadowToast.getLatestToast() != null) {
            return ShadowToast.getTextOfLatestToast();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The alert's title view id is looked up by name in the system resources because it has no
        // public constant.
        int title = android.content.res.Resources.getSystem().getIdentifier("alertTitle", "id", "android");
        String shown = ((TextView) dialog.findViewById(title)).getText() + "\n" + ((TextView) dialog.findViewById(android.R.id.message)).getText();
        // Dismissing sets isShowing to false, so the next call waits for a new dialog instead of
        // returning this one.
        dialog.dismiss();
        return shown;
    }

    @Test
    public void aTrackPlaysPausesAndNextAndPreviousMoveTheNowPlayingTrack() throws Exception {
        screen = open(host, "Playlist 03");
        AudioplayerActivity player = screen.get();
        Button play = (Button) player.findViewById(R.id.play_pause);
        // Clicks the first row at position 0; host.run then lets the service start playback.
        rows(player).performItemClick(rows(player).getChildAt(0), 0, 0);
        host.run();
        assertEquals("Track 1 (a94902498a)", nowPlaying(player));
        assertTrue(player.audio.isPlaying());
        assertEquals("Pause", play.getText().toString());
        play.performClick();
        host.run();
        assertFalse(player.audio.isPlaying());
        assertEquals("Play", play.getText().toString());
        player.findViewById(R.id.next).performClick();
        host.run();
        assertEquals("Track 2 (a94902498a)", nowPlaying(player));
        assertTrue(player.audio.isPlaying());
        player.findViewById(R.id.previous).performClick();
        host.run();
        assertEquals("Track 1 (a94902498a)", nowPlaying(player));
    }

    @Test
    public void aNewlyLoadedVersionOfThePlaylistKeepsTheQueueInStep() throws Exception {
        screen = open(host, "Playlist 03");
        AudioplayerActivity player = screen.get();
        rows(player).performItemClick(rows(player).getChildAt(0), 0, 0);
        host.run();
        Playlist current = AudioplayerPlaylistManager.getCurrentPlaylist();
        Playlist version = new Playlist(current.id, current.name);
        version.tracks.add(current.tracks.get(0));
        // The new version inserts an unseen track between the first two, so pressing next on track
        // 1 reaches it only if the queue followed the reload.
        version.tracks.add(new Playlist.Track("a94902498a_3.mp3", "Track 3", "New", "audio/mpeg"));
        version.tracks.add(current.tracks.get(1));
        AudioService.onPlaylistLoaded(version);
        host.run();
        assertEquals("Track 1 (a94902498a)", nowPlaying(player));
        player.findViewById(R.id.next).performClick();
        host.run();
        assertEquals("Track 3", nowPlaying(player));
    }

    @Test
    public void trackInfoShowsTheTagOrTheTrackAloneOrTheToast() throws Exception {
        screen = open(host, "Playlist 03");
        AudioplayerActivity player = screen.get();
        assertEquals("Track 1 (a94902498a)\nArtist: J. S. Bach\nAlbum: Cello Suites\nYear: 1720\nDescription: Placeholder track 1",
                trackInfo(host, player, 0));
        // The second track's file is not served yet, so reading its tag fails and a toast appears.
        // Once a file with no ID3 tag is put, the dialog shows only the title and description.
        assertEquals("Unable to get the track info", trackInfo(host, player, 1));
        host.server.put("/a94902498a_2.mp3", Host.track(), "audio/mpeg");
        assertEquals("Track 2 (a94902498a)\nDescription: Placeholder track 2", trackInfo(host, player, 1));
    }

    @Test
    public void aTrackDownloadsThenPlaysFromTheFileAndIsDeleted() throws Exception {
        screen = open(host, "Playlist 03");
        AudioplayerActivity player = screen.get();
        String url = host.server.url("/a94902498a_1.mp3");
        rows(player).getChildAt(0).findViewById(R.id.track_download).performClick();
        // Waits first for the cache to report the URL, then for the named file to appear in app
        // storage, before checking the row.
        host.runUntil(() -> player.cache.isCached(url));
        host.runUntil(() -> host.app.getFileStreamPath("Audioplayer_1579286618_a94902498a.cache").exists());
        assertEquals("DOWNLOADED", text(player, 0, R.id.track_status));
        assertEquals("Delete", text(player, 0, R.id.track_download));
        rows(player).performItemClick(rows(player).getChildAt(0), 0, 0);
        host.run();
        // A downloaded track plays from the cache's local path, not from the URL.
        String path = player.audio.getCurrentItem().location;
        assertEquals(player.cache.getPath(url), path);
        assertTrue(new File(path).exists());

        // The same button, now labelled Delete, removes the cached file.
        rows(player).getChildAt(0).findViewById(R.id.track_download).performClick();
        host.runUntil(() -> !player.cache.isCached(url));
        assertFalse(new File(path).exists());
        assertEquals("Download", text(player, 0, R.id.track_download));
    }
}
