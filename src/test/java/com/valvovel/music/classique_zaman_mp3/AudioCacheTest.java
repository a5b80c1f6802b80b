/*
 * Drives AudioCacheService the way a player does, against a loopback HTTP server: binding it,
 * downloading, cancelling, deleting, and switching or merging cache files. Each test then checks
 * the local broadcasts, the cache state and the files that result. Every broadcast is recorded in
 * heard and queried through heard(action) and statuses(key). Started intents run through runAll or
 * through controllers the test builds itself, and the main looper is idled wherever a result is
 * posted to it.
 */
package com.valvovel.music.classique_zaman_mp3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** AudioCacheService and its helper services as a player uses them, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {

    static final String P = "com.valvovel.music.classique_zaman_mp3.";
    static final String AC = P + "AudioCache.broadcast.";
    static final String FD = P + "FileDownloader.broadcast.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every broadcast in arrival order, and nothing clears it within a test, so lookups take
     * the latest match.
     */
    private final List<Intent> heard = new ArrayList<>();
    private final List<ServiceController<AudioCacheService>> bound = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            heard.add(intent);
        }
    };
    private LoopbackServer server;

    @Before
    public void listen() throws Exception {
        server = LoopbackServer.start();
        IntentFilter filter = new IntentFilter();
        for (String action : Arrays.asList(AC + "STATUS_CHANGE", AC + "DOWNLOADED", AC + "ALREADY_IN_CACHE",
                AC + "DELETED", AC + "ERROR", AC + "LOADED", AC + "SAVED", FD + "PROGRESS", FD + "ERROR", FD + "DOWNLOADED",
                FD + "CANCELLED")) {
            filter.addAction(action);
        }
        // A filter that lists categories still matches an intent with none, and it also lets
        // through broadcasts sent with the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // LocalBroadcastManager delivers on the main looper, so a broadcast reaches heard only
        // once the test idles that looper.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    /** LocalBroadcastManager is a static instance, kept from test to test: unregister all. */
    @After
    public void stop() {
        for (ServiceController<AudioCacheService> controller : bound) {
            controller.destroy();
        }
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        server.close();
    }

    /** Binds AudioCacheService as a player does and returns it from its LocalBinder. */
    @SuppressWarnings("unchecked")
    AudioCacheService bind() {
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        bound.add(controller);
        // Makes the shadow application answer a bindService for this component with the binder
        // that the service's onBind returns.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioCacheService.class), controller.get().onBind(null));
        AudioCacheService[] service = new AudioCacheService[1];
        app.bindService(new Intent(app, AudioCacheService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((LocalBinder<AudioCacheService>) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Dropping this start keeps getNextStartedService and runAll limited to the starts made by
        // the code under test.
        shadowOf(app).getNextStartedService(); // the shadow records a bind as a start too
        // Runs the posted onServiceConnected; without it, service[0] would still be null.
        shadowOf(Looper.getMainLooper()).idle();
        return service[0];
    }

    /** The host's part: hands each started intent to a new instance of its IntentService. */
    void runAll() throws Exception {
        Host.runStartedServices();
    }

    /**
     * Polls every 10 ms for up to 10 s, idling the main looper on each round so that broadcasts
     * posted from worker threads arrive, and fails the test when time runs out.
     */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    /**
     * Returns the latest broadcast with this action, or null if none was heard.
     */
    Intent heard(String action) {
        Intent last = null;
        for (Intent intent : heard) {
            last = action.equals(intent.getAction()) ? intent : last;
        }
        return last;
    }

    /**
     * Lists the STATUS_CHANGE statuses for one file key, in order; the tests use the track's URL
     * as the key.
     */
    List<String> statuses(String key) {
        List<String> statuses = new ArrayList<>();
        for (Intent intent : heard) {
            if (intent.getAction().equals(AC + "STATUS_CHANGE") && key.equals(intent.getStringExtra(P + "extra.FILE"))) {
                statuses.add(intent.getStringExtra(P + "extra.STATUS"));
            }
        }
        return statuses;
    }

    /**
     * The same length and seed always give the same bytes, so a test can rebuild what the server
     * served and compare it with a file.
     */
    static byte[] bytes(int length, int seed) {
        byte[] bytes = new byte[length];
        new Random(seed).nextBytes(bytes);
        return bytes;
    }

    @Test
    public void downloadsIntoTheCacheOnceAndNotOffline() throws Exception {
        byte[] mp3 = bytes(3000, 1);
        server.put("/a.mp3", mp3, "audio/mpeg");
        String url = server.url("/a.mp3");
        AudioCacheService cache = bind();

        assertTrue(cache.download(url));
        runAll();
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses(url));
        // The last progress broadcast is expected to carry all 3000 bytes.
        assertEquals(mp3.length, heard(FD + "PROGRESS").getLongExtra(P + "extra.PROGRESS_BYTES", 0));
        assertEquals(url, heard(AC + "DOWNLOADED").getStringExtra(P + "extra.FROM_URI"));
        assertTrue(cache.isCached(url));
        assertArrayEquals(mp3, Files.readAllBytes(new File(cache.getPath(url)).toPath()));
        assertTrue(shadowOf(cache).isForegroundStopped());

        // A second download of a cached URL still returns true, but it starts no service and
        // answers ALREADY_IN_CACHE with the cached path.
        assertTrue(cache.download(url));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(cache.getPath(url), heard(AC + "ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));
        assertTrue("no Downloading notification for a cached track", shadowOf(cache).isForegroundStopped());

        // Makes the active network a disconnected Wi-Fi one, so isConnected is false and a
        // download is expected to return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(cache.download(server.url("/b.mp3")));
        assertTrue("none offline either", shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void anUnacceptableContentTypeEndsInErrorWithItsMessage() throws Exception {
        server.put("/page", "<html></html>".getBytes(), "text/html");
        String url = server.url("/page");
        AudioCacheService cache = bind();

        cache.download(url);
        runAll();
        String message = heard(FD + "ERROR").getStringExtra(P + "extra.ERROR_MESSAGE");
        // The error message is expected to name the refused content type, and no file is left at
        // the cache path.
        assertTrue(message, message.contains("text/html"));
        assertEquals(CacheItem.Status.ERROR, cache.getItem(url).getStatus());
        assertFalse(new File(cache.getPath(url)).exists());
        // The cache service relays FileDownloader's error with the same message and with the URL
        // as FILE.
        Intent error = heard(AC + "ERROR");
        assertEquals(message, error.getStringExtra(P + "extra.ERROR_MESSAGE"));
        assertEquals(url, error.getStringExtra(P + "extra.FILE"));
    }

    @Test
    public void fileDownloaderSendsAcceptAndKeepsAnExistingFileUnlessOverwrite() throws Exception {
        server.put("/a.mp3", bytes(1000, 1), "audio/mpeg");
        File file = new File(app.getFilesDir(), "a.mp3");
        // Starts FileDownloader directly, with an Accept header and no OVERWRITE extra.
        Intent download = new Intent(app, FileDownloader.class)
                .putExtra(P + "extra.FROM_URI", server.url("/a.mp3"))
                .putExtra(P + "extra.TO_PATH", file.getPath())
                .putExtra(P + "extra.ACCEPT_HEADER", "audio/*");

        app.startService(download);
        runAll();
        assertEquals("audio/*", server.requests.get(0).getFirst("Accept"));
        server.put("/a.mp3", bytes(1000, 2), "audio/mpeg");
        // With OVERWRITE false and the file already present, no request is made and the count
        // stays at 1. The file keeps its seed-1 bytes, and DOWNLOADED is still sent with its path.
        app.startService(new Intent(download).putExtra(P + "extra.OVERWRITE", false));
        runAll();
        assertEquals(1, server.requests.size());
        assertArrayEquals(bytes(1000, 1), Files.readAllBytes(file.toPath()));
        assertEquals(file.getPath(), heard(FD + "DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));
        // Without the extra, the file is replaced by the seed-2 bytes, so overwriting is the
        // expected default.
        app.startService(download);
        runAll();
        assertArrayEquals(bytes(1000, 2), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void cancelsARunningDownloadAndDeletesACachedFile() throws Exception {
        server.put("/big.mp3", bytes(5 << 20, 1), "audio/mpeg");
        server.put("/a.mp3", bytes(1000, 1), "audio/mpeg");
        String big = server.url("/big.mp3");
        String url = server.url("/a.mp3");
        AudioCacheService cache = bind();
        cache.download(url);
        runAll();

        // 5 << 20 is 5,242,880 bytes, and stallAfter(5 << 19) holds the response after 2,621,440
        // of them, half the file, until the latch is counted down.
        CountDownLatch stalled = server.stallAfter(5 << 19);
        cache.download(big);
        // Runs FileDownloader by hand on the started intent, so the later cancel reaches this same
        // running instance.
        ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Waits for progress from big itself, so the cancel lands while that download is underway.
        waitFor(() -> heard(FD + "PROGRESS") != null && big.equals(heard(FD + "PROGRESS").getStringExtra(P + "extra.FROM_URI")));
        cache.cancelDownload(big);
        // Delivers the queued cancel to the running downloader as a second start while its worker
        // is held by the stall.
        downloader.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        downloader.destroy();
        // Releasing the stall lets the cancelled download end, after which its partial file is
        // expected to be gone.
        stalled.countDown();
        File part = new File(cache.getPath(big));
        waitFor(() -> !part.exists());
        assertEquals(CacheItem.Status.CANCELLED, cache.getItem(big).getStatus());
        assertFalse(cache.isCached(big));

        String path = cache.getPath(url);
        assertTrue(cache.delete(url));
        waitFor(() -> heard(AC + "DELETED") != null);
        assertEquals(path, heard(AC + "DELETED").getStringExtra(P + "extra.TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(cache.isCached(url));
    }

    @Test
    public void aCancelIsNotHandledAsADownloadAndMayCarryNoExtras() throws Exception {
        server.put("/a.mp3", bytes(1000, 1), "audio/mpeg");
        // A cancel whose FROM_URI matches no download must neither stop the download that follows
        // nor send an error.
        ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class,
                new Intent(P + "FileDownloader.action.CANCEL").putExtra(P + "extra.FROM_URI", "")).create().startCommand(0, 1);
        downloader.withIntent(new Intent(app, FileDownloader.class).putExtra(P + "extra.FROM_URI", server.url("/a.mp3"))
                .putExtra(P + "extra.TO_PATH", new File(app.getFilesDir(), "a.mp3").getPath())).startCommand(0, 2);
        waitFor(() -> heard(FD + "DOWNLOADED") != null);
        assertNull("a cancel that matches nothing sends no error", heard(FD + "ERROR"));

        // A cancel with no extras at all is still expected to answer with CANCELLED, and a
        // download intent without extras with an ERROR carrying a message.
        downloader.withIntent(new Intent(P + "FileDownloader.action.CANCEL")).startCommand(0, 3);
        downloader.destroy();
        waitFor(() -> heard(FD + "CANCELLED") != null);
        app.startService(new Intent(app, FileDownloader.class));
        runAll();
        assertNotNull(heard(FD + "ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
    }

    @Test
    public void theFirstCacheFileTakesTheEntriesCollectedBeforeIt() throws Exception {
        server.put("/a.mp3", bytes(1000, 1), "audio/mpeg");
        String url = server.url("/a.mp3");
        AudioCacheService cache = bind();
        cache.download(url);
        runAll();
        // The entry downloaded before any cache file was chosen must survive the switch to the
        // first file.
        cache.changeFile("first.cache");
        runAll();
        assertTrue(cache.isCached(url));
    }

    @Test
    public void savesLoadsAndMergesCacheFiles() throws Exception {
        server.put("/a.mp3", bytes(1000, 1), "audio/mpeg");
        server.put("/b.mp3", bytes(1000, 2), "audio/mpeg");
        String a = server.url("/a.mp3");
        String b = server.url("/b.mp3");
        AudioCacheService first = bind();
        first.changeFile("a.cache");
        first.download(a);
        runAll();
        first.changeFile("b.cache");
        first.download(b);
        runAll();
        assertEquals("b.cache", heard(AC + "SAVED").getStringExtra(P + "extra.FILENAME"));

        // Merging a.cache makes both tracks count as cached. The merged file is then removed, so
        // merging it again starts no service.
        first.mergeCache("a.cache");
        runAll();
        assertEquals("a.cache", heard(AC + "LOADED").getStringExtra(P + "extra.FILENAME"));
        assertTrue(first.isCached(a) && first.isCached(b));
        waitFor(() -> !app.getFileStreamPath("a.cache").exists());
        first.mergeCache("a.cache");
        assertNull(shadowOf(app).getNextStartedService());

        first.onStartCommand(new Intent(P + "AudioCache.action.SAVE_CACHE")
                .putExtra(P + "extra.ONLY_IF_CHANGED", true), 0, 1);
        runAll();
        // Removing the controller from bound keeps stop from destroying it a second time.
        bound.remove(0).destroy();
        // Putting null as b.cache's map means the second service's entries are expected to come
        // from the saved file.
        AudioCacheService.putCacheMap("b.cache", null);
        AudioCacheService second = bind();
        second.onStartCommand(new Intent(P + "AudioCache.action.LOAD_CACHE")
                .putExtra(P + "extra.FILENAME", "b.cache"), 0, 1);
        second.changeFile("b.cache");
        runAll();
        assertTrue(second.isCached(a) && second.isCached(b));
        assertTrue(new File(second.getPath(a)).exists());
    }

    @Test
    public void aDownloadForAnotherCacheFileIsRecordedInThatFile() throws Exception {
        server.put("/a.mp3", bytes(1000, 1), "audio/mpeg");
        String url = server.url("/a.mp3");
        AudioCacheService cache = bind();
        cache.changeFile("c.cache");
        runAll();
        // Starts the download while c.cache is current, but it finishes after the switch to
        // d.cache. d.cache does not gain the entry, though DOWNLOADED is still broadcast.
        cache.download(url);
        cache.changeFile("d.cache");
        runAll();
        assertFalse(cache.contains(url));
        assertEquals(url, heard(AC + "DOWNLOADED").getStringExtra(P + "extra.FROM_URI"));

        // With c.cache's map set to null and the file reopened, the entry and the track's file are
        // both expected to be there.
        AudioCacheService.putCacheMap("c.cache", null);
        cache.changeFile("c.cache");
        runAll();
        assertTrue(cache.isCached(url));
        assertTrue(new File(cache.getPath(url)).exists());
    }
}
