package com.valvovel.music.classique_zaman_mp3;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the launcher activity under Robolectric (the host) and
 * prints what its screen shows. Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Dashboard_000 dashboard = Robolectric.setupActivity(Dashboard_000.class);
        System.out.println("== " + ((Toolbar) dashboard.findViewById(R.id.toolbar)).getTitle() + " ==");
        RecyclerView grid = DashboardTest.tiles(dashboard);
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("[" + ((TextView) grid.getChildAt(i).findViewById(R.id.item_title)).getText() + "]");
        }
    }
}
