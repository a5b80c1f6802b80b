package com.valvovel.music.classique_zaman_mp3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Every player screen the same way, from its dashboard tile, through its own manager and callbacks. */
@RunWith(RobolectricTestRunner.class)
public class AllScreensTest {

    /** What each screen's track info shows of a full tag, by its labels; the last is the track's own detail. */
    static final String YEAR = "Artist Album Year Description";
    static final String GENRE_LOCATION = "Artist Album Genre Location";
    static final String[][] SCREENS = {
            {"1579285879_a9267b64b8", GENRE_LOCATION}, {"1579286518_ad1a1d01dc", "Artist link,Album link,Track link,Description"},
            {"1579286618_a94902498a", YEAR}, {"1579286736_92e78c61e6", YEAR}, {"1579286870_38580fe835", YEAR},
            {"1579287059_e4fdc68586", "Artist Album Year File"}, {"1579287154_1ba7d0c171", YEAR},
            {"1579287350_62e322e353", GENRE_LOCATION}, {"1579287385_e2bf0ba6a0", "Artist Album Genre URL"},
            {"1579287503_1db34fb64e", "Artist Album Genre Description"}, {"1579287575_c9ef81e1b3", "Artist Album Description URL"},
            {"1579287655_ec661c20dc", YEAR}, {"1579287864_1e1960739e", YEAR}, {"1579287907_4b312fc3c6", YEAR},
            {"1579288116_9ab9e8fdd1", YEAR}, {"1579288218_640af23c02", "Artist Genre Description URL"},
            {"1579288284_9e032dd2df", "Artist Album Genre Path"}, {"1579288352_e95412e1b4", YEAR},
            {"1579289047_e7524b6f77", YEAR}, {"1579289126_cbe1382542", "Artist Album Details File"}};

    /** The labels of the info dialog's lines, after its title line. */
    static String labels(String shown) {
        List<String> labels = new ArrayList<>();
        for (String line : shown.substring(shown.indexOf('\n') + 1).split("\n")) {
            labels.add(line.substring(0, line.indexOf(':')));
        }
        return String.join(",", labels);
    }

    @Test
    public void everyScreenListsPlaysAndShowsTrackInfoThroughItsOwnParts() throws Exception {
        try (Host host = new Host()) {
            for (String[] screen : SCREENS) {
                String hash = screen[0].substring(11);
                host.server.put("/" + hash + "_1.mp3", Host.track("TIT2", "Title", "TPE1", "Artist", "TALB", "Album",
                        "TYER", "1720", "TCON", "Baroque", "TIT3", "Suite", "COMM", "eng\u0000Details", "WOAR", "http://a",
                        "WOAS", "http://b", "WOAF", "http://c"), "audio/mpeg");
                host.server.put("/" + hash + "_2.mp3", Host.track(), "audio/mpeg");
                String cls = "Audioplayer_" + screen[0];
                ActivityController<? extends AudioplayerActivity> controller =
                        PlayerTest.open(host, host.app.getString(R.string.class.getField(cls + "_activity_title").getInt(null)));
                AudioplayerActivity player = controller.get();
                assertEquals(cls, player.getClass().getSimpleName());

                String[] titles = host.app.getResources().getStringArray(R.array.class.getField(cls + "_titles").getInt(null));
                ListView rows = PlayerTest.rows(player);
                String[] listed = new String[rows.getChildCount()];
                for (int i = 0; i < listed.length; i++) {
                    listed[i] = PlayerTest.text(player, i, R.id.track_title);
                }
                assertArrayEquals(cls, titles, listed);

                rows.performItemClick(rows.getChildAt(0), 0, 0);
                host.run();
                assertTrue(cls, player.audio.isPlaying());
                assertEquals(cls, titles[0], PlayerTest.nowPlaying(player));

                String expected = screen[1].contains(",") ? screen[1] : screen[1].replace(' ', ',');
                assertEquals(cls, expected, labels(PlayerTest.trackInfo(host, player, 0)));
                assertEquals(cls, expected.substring(expected.lastIndexOf(',') + 1), labels(PlayerTest.trackInfo(host, player, 1)));
                controller.destroy();
            }
        }
    }
}
