/*
 * Tests the playlist manager IntentServices named by the ids below by building their intents from
 * an id, running onHandleIntent directly and collecting the local broadcasts each sends. Class
 * names, action and broadcast prefixes, extra keys and resource array names all derive from an id
 * through the static helpers, and static manager methods are reached by reflection. Each test
 * calls listen before handle: handle idles the main looper so broadcasts land in the shared
 * received list, and broadcasts() then reads and empties it.
 */
package com.valvovel.music.classique_zaman_mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Drives the playlist managers through their own intents and local broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagersTest {
    /**
     * Each id picks a manager class, its action prefix and its resource arrays through the helpers
     * below; MAIN is the third entry.
     */
    static final String[] IDS = {"1579285879_a9267b64b8", "1579286518_ad1a1d01dc", "1579286618_a94902498a",
            "1579286736_92e78c61e6", "1579286870_38580fe835", "1579287059_e4fdc68586", "1579287154_1ba7d0c171",
            "1579287350_62e322e353", "1579287385_e2bf0ba6a0", "1579287503_1db34fb64e", "1579287575_c9ef81e1b3",
            "1579287655_ec661c20dc", "1579287864_1e1960739e", "1579287907_4b312fc3c6", "1579288116_9ab9e8fdd1",
            "1579288218_640af23c02", "1579288284_9e032dd2df", "1579288352_e95412e1b4", "1579289047_e7524b6f77",
            "1579289126_cbe1382542"};
    static final String MAIN = "1579286618_a94902498a";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by every receiver that listen registers and never unregisters; broadcasts() empties
     * it after each check, so later assertions see only newer intents.
     */
    private final List<Intent> received = new ArrayList<>();

    /** The package prefix a manager builds its strings on. */
    static String pkg(String id) {
        // substring(11) drops the ten digits and the underscore; "1579285879_a9267b64b8" keeps
        // "a9267b64b8" and gets "com.exampledev", and any suffix not listed falls to the default.
        switch (id.substring(11)) {
            case "e4fdc68586": case "e95412e1b4": case "e7524b6f77": return "com.example";
            case "a9267b64b8": return "com.exampledev";
            case "92e78c61e6": case "cbe1382542": return "com.sampleapps";
            default: return "com.valvovel";
        }
    }

    static Class<?> manager(String id) throws ClassNotFoundException {
        // MAIN and one other id map to fixed class names, and every other id is embedded in the
        // name; a missing class throws ClassNotFoundException.
        String name = id.equals(MAIN) ? "AudioplayerPlaylistManager"
                : id.equals("1579287655_ec661c20dc") ? "Audioplayer_Core_PlaylistManager" : "Audioplayer_" + id + "_PlaylistManager";
        return Class.forName(PlaylistManagersTest.class.getPackage().getName() + "." + name);
    }

    static String prefix(String id) {
        // The id appears here even for MAIN, whose class name lacks it, so MAIN's actions start
        // "com.valvovel.music.classique_zaman_mp3.Audioplayer_1579286618_a94902498a.PlaylistManager.".
        return pkg(id) + ".music.classique_zaman_mp3.Audioplayer_" + id + ".PlaylistManager.";
    }

    static String extra(String id, String name) {
        // Unlike prefix, extra keys carry no id, so managers sharing a package prefix read the
        // same keys.
        return pkg(id) + ".music.classique_zaman_mp3.PlaylistManager.extra." + name;
    }

    Intent intent(String id, String action) throws Exception {
        // An explicit intent naming the manager class, so the action alone does not have to
        // resolve it.
        return new Intent(prefix(id) + "action." + action, null, app, manager(id));
    }

    /** Registers for the manager's five broadcasts. */
    void listen(String id) {
        IntentFilter filter = new IntentFilter();
        for (String b : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(prefix(id) + "broadcast." + b);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    /** Does the host's part: creates the service, hands it the intent, delivers the broadcasts. */
    IntentService handle(String id, Intent intent, IntentService service) throws Exception {
        if (service == null) {
            // Only the first intent creates a service; the cancel tests pass in one that has
            // already received CANCEL.
            service = (IntentService) Robolectric.buildIntentService(manager(id).asSubclass(IntentService.class), intent).create().get();
        }
        // getDeclaredMethod finds only a method the manager class itself declares, not one
        // inherited from IntentService.
        Method onHandleIntent = manager(id).getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        // Called on the test thread rather than IntentService's worker, so the work has finished
        // by the next line.
        onHandleIntent.invoke(service, intent);
        // LocalBroadcastManager delivers through the main looper, so receivers run only once it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** The broadcast names (after "broadcast.") and STATUS extras received, then forgets them. */
    List<String> broadcasts(String id) {
        List<String> names = new ArrayList<>();
        for (Intent i : received) {
            String status = i.getStringExtra(extra(id, "STATUS"));
            // Cuts prefix plus "broadcast." from the action; an ERROR broadcast whose STATUS is
            // ERROR_SAVING becomes "ERROR ERROR_SAVING". It assumes every received intent belongs
            // to this id.
            names.add(i.getAction().substring(prefix(id).length() + "broadcast.".length()) + (status == null ? "" : " " + status));
        }
        received.clear();
        return names;
    }

    static Object call(String id, String[] names, Object... args) throws Exception {
        for (Method m : manager(id).getDeclaredMethods()) {
            // Matches by name and argument count only, takes the first declared method that fits,
            // and invokes it with no instance.
            if (Arrays.asList(names).contains(m.getName()) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        // Reached only when no listed name has that many parameters.
        throw new NoSuchMethodException(names[0]);
    }

    static Playlist current(String id) throws Exception {
        return (Playlist) call(id, new String[]{"getCurrentPlaylist"});
    }

    static void setCurrent(String id, Playlist p) throws Exception {
        call(id, new String[]{"setCurrentPlaylist"}, p);
    }

    PlaylistStatus status(String id) throws Exception {
        // Whichever of the two names the manager declares is used.
        return (PlaylistStatus) call(id, new String[]{"readStatus", "getStatus"}, (ContextWrapper) app);
    }

    int array(String id, String kind) {
        // Names such as "Audioplayer_<id>_files"; getIdentifier gives 0 when no such array exists.
        return app.getResources().getIdentifier("Audioplayer_" + id + "_" + kind, "array", app.getPackageName());
    }

    @Test
    public void everyManagerExpandsSavesAndLoadsItsPlaylist() throws Exception {
        for (String id : IDS) {
            listen(id);
            Playlist source = new Playlist(id, "Playlist " + id);
            source.title = "Title " + id;
            setCurrent(id, source);
            AudioService.playlist = source;
            Intent expand = intent(id, "EXPAND");
            for (String kind : new String[]{"FILES", "TITLES", "DESCRIPTIONS", "TRACK_TYPES"}) {
                // "TRACK_TYPES" becomes the resource name suffix "track_types".
                expand.putExtra(extra(id, kind + "_RES_ID"), array(id, kind.toLowerCase()));
            }
            expand.putExtra(extra(id, "FILENAME"), id + ".playlist");
            expand.putExtra(extra(id, "SAVE_AFTER_EXPANDING"), true);
            handle(id, expand, null);

            // With SAVE_AFTER_EXPANDING the expand is followed by a save, hence two broadcasts in
            // this order.
            assertEquals(id, Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), broadcasts(id));
            assertEquals(id, PlaylistStatus.SAVED, status(id));
            assertTrue(id, new File(app.getFilesDir(), id + ".playlist").isFile());
            Playlist expanded = current(id);
            // The manager must publish the expanded playlist to AudioService as the same object.
            assertSame(id, expanded, AudioService.playlist);
            assertEquals(id, "Title " + id, expanded.title);
            String[] files = app.getResources().getStringArray(array(id, "files"));
            String[] titles = app.getResources().getStringArray(array(id, "titles"));
            assertEquals(id, files.length, expanded.tracks.size());
            for (int t = 0; t < files.length; t++) {
                assertEquals(id, files[t], expanded.tracks.get(t).file);
                assertEquals(id, titles[t], expanded.tracks.get(t).title);
            }

            // Both are cleared so the checks below can only pass if LOAD rebuilds the playlist
            // from the saved file.
            setCurrent(id, null);
            AudioService.playlist = null;
            Intent load = intent(id, "LOAD").putExtra(extra(id, "FILENAME"), id + ".playlist");
            handle(id, load, null);

            assertEquals(id, Arrays.asList("PLAYLIST_LOADED"), broadcasts(id));
            assertEquals(id, PlaylistStatus.FRESH, status(id));
            Playlist loaded = current(id);
            assertEquals(id, id, loaded.id);
            assertEquals(id, "Playlist " + id, loaded.name);
            assertEquals(id, expanded.tracks.size(), loaded.tracks.size());
            // Index 1 requires every manager's arrays to hold at least two tracks.
            assertEquals(id, expanded.tracks.get(1).description, loaded.tracks.get(1).description);
            assertSame(id, loaded, AudioService.playlist);
        }
    }

    @Test
    public void loadReportsAMissingOrStaleFile() throws Exception {
        listen(MAIN);
        // No file of this name is written by any test here, so the load fails with NOT_FOUND.
        handle(MAIN, intent(MAIN, "LOAD").putExtra(extra(MAIN, "FILENAME"), "none.playlist"), null);
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED NOT_FOUND"), broadcasts(MAIN));

        setCurrent(MAIN, new Playlist(MAIN, "Saved"));
        handle(MAIN, intent(MAIN, "SAVE").putExtra(extra(MAIN, "FILENAME"), "old.playlist"), null);
        assertEquals(Arrays.asList("PLAYLIST_SAVED"), broadcasts(MAIN));
        // The 20 ms wait makes the saved file older than the 10 ms MAX_AGE_MILLISECS below, so the
        // load reports STALE instead of loading.
        Thread.sleep(20);
        handle(MAIN, intent(MAIN, "LOAD").putExtra(extra(MAIN, "FILENAME"), "old.playlist")
                .putExtra(extra(MAIN, "MAX_AGE_MILLISECS"), 10L), null);
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED STALE"), broadcasts(MAIN));
    }

    @Test
    public void saveWithoutAPlaylistIsAnError() throws Exception {
        listen(MAIN);
        setCurrent(MAIN, null);
        handle(MAIN, intent(MAIN, "SAVE").putExtra(extra(MAIN, "FILENAME"), "x.playlist"), null);
        assertEquals(Arrays.asList("ERROR ERROR_SAVING"), broadcasts(MAIN));
        // The failed save must leave no file behind.
        assertFalse(new File(app.getFilesDir(), "x.playlist").exists());
    }

    @Test
    public void everyManagerEndsAnExpandCancelledBeforeItStarts() throws Exception {
        for (String id : IDS) {
            listen(id);
            setCurrent(id, new Playlist(id, "Playlist " + id));
            Intent expand = intent(id, "EXPAND");
            IntentService service = (IntentService) Robolectric.buildIntentService(manager(id).asSubclass(IntentService.class), expand).create().get();
            // CANCEL goes in through onStartCommand before the EXPAND is handled, so the expand
            // has to find the cancel already requested and stop before starting.
            service.onStartCommand(intent(id, "CANCEL"), 0, 1);
            handle(id, expand, service);
            assertEquals(id, Arrays.asList("ERROR CANCELLED_EXPANDING"), broadcasts(id));
            assertEquals(id, PlaylistStatus.CANCELLED_EXPANDING, status(id));
        }
    }

    @Test
    public void cancelEndsTheWorkAndItsStatusIsReadBack() throws Exception {
        listen(MAIN);
        Intent load = intent(MAIN, "LOAD").putExtra(extra(MAIN, "FILENAME"), "any.playlist");
        IntentService service = (IntentService) Robolectric.buildIntentService(AudioplayerPlaylistManager.class, load).create().get();
        service.onStartCommand(intent(MAIN, "CANCEL"), 0, 1);
        handle(MAIN, load, service);
        assertEquals(Arrays.asList("ERROR CANCELLED_LOADING"), broadcasts(MAIN));
        // The status is read through the manager's own static methods here, and a cancelled load
        // must leave the manager idle.
        assertEquals(PlaylistStatus.CANCELLED_LOADING, AudioplayerPlaylistManager.readStatus(app));
        assertFalse(AudioplayerPlaylistManager.isLoadingOrExpanding(app));
    }
}
