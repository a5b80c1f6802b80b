/*
 * Robolectric tests that start the dashboard activity and check its toolbar title, its tile grid,
 * the column count on a large screen, the store and share intents it fires, and the image decode
 * format Glide is set up with. Most tests lay the grid out through tiles(), which the player tests
 * also use. They read what the activity started from the application's shadow, which records each
 * started intent in order instead of launching it.
 */
package com.valvovel.music.classique_zaman_mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;



import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * The application whose shadow records started activities; each getNextStartedActivity call
     * removes the oldest entry from that record.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Measures and lays the grid out on a 1080 by 1920 pixel area so RecyclerView creates child
     * views. Without this pass getChildAt has nothing to return, and only tiles that fit in that
     * area get views.
     */
    static RecyclerView tiles(Dashboard_000 dashboard) {
        RecyclerView grid = (RecyclerView) dashboard.findViewById(R.id.recycler_view);
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    @Test
    public void showsTilesUnderItsTitle() {
        Dashboard_000 dashboard = Robolectric.setupActivity(Dashboard_000.class);
        assertEquals(app.getString(R.string.Dashboard_000_activity_title),
                ((Toolbar) dashboard.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView grid = tiles(dashboard);
        String[] titles = app.getResources().getStringArray(R.array.activity_000_titles);
        // Every title must have its own child view, so this holds only while all tiles fit in the
        // laid-out area.
        assertEquals(titles.length, grid.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) grid.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        }
    }

    @Test
    public void aTileTappedWhileTheTilesChangeOpensNothing() {
        Dashboard_000 dashboard = Robolectric.setupActivity(Dashboard_000.class);
        RecyclerView grid = tiles(dashboard);
        // After notifyDataSetChanged and before the next layout, RecyclerView reports no adapter
        // position for its children, so this click falls in that window and must start no
        // activity.
        grid.getAdapter().notifyDataSetChanged();
        grid.getChildAt(0).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge")
    public void theGridKeepsItsColumnsWhenReattachedOnALargeScreen() {
        RecyclerView grid = (RecyclerView) Robolectric.setupActivity(Dashboard_000.class).findViewById(R.id.recycler_view);
        ViewGroup panel = (ViewGroup) grid.getParent();
        // The grid is laid out at the screen's size and then detached and reattached twice, which
        // checks that the span count does not change on a repeated attach; 5 is the count expected
        // under these qualifiers.
        grid.layout(0, 0, 1600, 800);
        panel.removeView(grid);
        panel.addView(grid);
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        panel.removeView(grid);
        panel.addView(grid);
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void theStoreTileOpensTheMarketLink() {
        Dashboard_000 dashboard = Robolectric.setupActivity(Dashboard_000.class);
        RecyclerView grid = tiles(dashboard);
        // The last child is taken to be the store tile.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.valvovel.music.classique_zaman_mp3", opened.getDataString());

        // Changing the reported manufacturer makes the same tap produce a link with another
        // scheme, so the link is chosen by device maker at click time.
        ShadowBuild.setManufacturer("Amazon");
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        assertEquals("amzn://apps/android?p=com.valvovel.music.classique_zaman_mp3",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void theStoreLinkFallsBackToTheWebWhereNoMarketAppAnswers() {
        ShadowApplication shadowApp = shadowOf(app);
        // With activity checks on, startActivity throws when nothing resolves the intent, so the
        // market: link fails and only the web link, resolved to the fake browser below, can start.
        shadowApp.checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
                "http://play.google.com/store/apps/details?id=com.valvovel.music.classique_zaman_mp3"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("browser", "Browser"));

        new Googleplay_1579289162_e5e50e5d3e().runIntent(app);

        assertEquals(web.getData(), shadowApp.getNextStartedActivity().getData());
        // Exactly one start is expected, so the failed market attempt must leave no entry.
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void theShareActionSendsTheStoreLinkThroughAChooser() {
        Dashboard_000 dashboard = Robolectric.setupActivity(Dashboard_000.class);
        // Selects the options item with id 1 as if the user tapped it.
        shadowOf(dashboard).clickMenuItem(1);
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.valvovel.music.classique_zaman_mp3",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theGlideModuleSetsTheDecodeFormat() throws Exception {
        // Glide has no getter for this, so its private field is read by reflection. Glide.get
        // builds the singleton with the app's configuration, and renaming the field inside the
        // library makes getDeclaredField throw.
        Field format = Glide.class.getDeclaredField("decodeFormat");
        format.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, format.get(Glide.get(app)));
    }
}
