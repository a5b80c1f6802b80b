package com.valvovel.music.classique_zaman_mp3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the app under Robolectric and no more: creates the bound services and
 * hands over their binders, runs each started IntentService with its intent, delivers the main
 * looper's messages, and serves tracks from a loopback server that the base-URL setting names.
 */
final class Host implements AutoCloseable {

    final Application app = RuntimeEnvironment.getApplication();
    final LoopbackServer server;
    private final List<ServiceController<?>> services = new ArrayList<>();

    Host() throws Exception {
        server = LoopbackServer.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(AudioItem.BASE_URL_KEY, server.url("/")).commit();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        bindable(AudioCacheService.class);
        bindable(AudioService.class);
    }

    private void bindable(Class<? extends Service> type) {
        ServiceController<? extends Service> controller = Robolectric.buildService(type).create();
        services.add(controller);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, type), new ComponentName(app, type), controller.get().onBind(null));
    }

    /** Runs the started IntentServices, and those they start, until none is left; a bound service's start is its bind. */
    void run() throws Exception {
        runStartedServices();
    }

    static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; shadowOf(Looper.getMainLooper()).idle()) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                ServiceController<? extends IntentService> controller =
                        Robolectric.buildService(type.asSubclass(IntentService.class), intent).create();
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(controller.get(), intent);
                controller.destroy();
            }
        }
    }

    /** Runs the host until the condition holds (work on other threads posts back to the main looper). */
    void runUntil(BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            run();
        }
    }

    /** An MP3 file: an ID3v2.3 tag with these text frames (none without frames), then a few silent frames. */
    static byte[] track(String... frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (frames.length > 0) {
            ByteArrayOutputStream tag = new ByteArrayOutputStream();
            for (int i = 0; i < frames.length; i += 2) {
                byte[] text = frames[i + 1].getBytes(StandardCharsets.ISO_8859_1);
                tag.writeBytes(frames[i].getBytes(StandardCharsets.ISO_8859_1));
                tag.writeBytes(new byte[] {0, 0, 0, (byte) (text.length + 1), 0, 0, 0});
                tag.writeBytes(text);
            }
            int size = tag.size();
            out.writeBytes(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, (byte) (size >> 7), (byte) (size & 0x7f)});
            out.writeBytes(tag.toByteArray());
        }
        for (int i = 0; i < 4; i++) {
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xff;
            frame[1] = (byte) 0xfb;
            frame[2] = (byte) 0x90;
            out.writeBytes(frame);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        for (ServiceController<?> controller : services) {
            controller.destroy();
        }
        server.close();
    }
}
