/*
 * Builds the dashboard in onCreate: the subclass inflates the content first, then the toolbar,
 * background, column grid, optional equal spacing and adapter are set on views found by id. Many
 * abstract getters describe the grid and analytics, but only some are read here. The options menu
 * adds one share item when the subclass enables it, and choosing that item sends a store link
 * through a chooser.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toolbar;

/**
 * A grid of tiles under a toolbar. The subclass gives the layout, the adapter and the knobs that
 * shape the grid.
 */
public abstract class DashboardActivity extends AndromoActivity {

    private static final int MENU_SHARE = 1;

    /** Shared-element transitions exist from Lollipop on. */
    protected boolean useTransitions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    protected Toolbar toolbar;
    protected RecyclerView recyclerView;

    protected abstract DashboardAdapter createAdapter();
    protected abstract String getActivityTitleForAnalytics();
    protected abstract String getActivityTypeForAnalytics();
    protected abstract int getBackgroundImageDrawableId();
    protected abstract boolean getBackgroundImageEnabled();
    protected abstract float getDecorationSize();
    protected abstract int getDecorationType();
    protected abstract boolean getHandleCustomWindowColor();
    protected abstract int getLayoutColumns();
    protected abstract boolean getLayoutMatchNaturalSpanSize();
    protected abstract float getLayoutMaxSpanSize();
    protected abstract int getLayoutMaxSpansLandscape();
    protected abstract int getLayoutMaxSpansPortrait();
    protected abstract float getLayoutMinSpanSize();
    protected abstract int getLayoutMinSpans();
    protected abstract int getLayoutStyle();
    protected abstract boolean getShowAdsOnDashboard();
    protected abstract boolean isDetailActivity();
    protected abstract boolean isHiddenActivity();
    protected abstract boolean isParentReachable();
    protected abstract boolean isRootDashboard();
    protected abstract boolean isShareActionEnabled();
    protected abstract boolean isToolbarEnabled();
    protected abstract void setContentView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which find nothing without the inflated
        // layout.
        setContentView();
        toolbar = findViewById(R.id.toolbar);
        if (isToolbarEnabled()) {
            // getActionBar is called only after setActionBar, so it returns this toolbar.
            setActionBar(toolbar);
            getActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
        recyclerView = findViewById(R.id.recycler_view);
        if (getBackgroundImageEnabled()) {
            recyclerView.setBackgroundResource(getBackgroundImageDrawableId());
        }
        // Only the column count is read here; the span getters are not used in this method.
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, getLayoutColumns()));
        if (getDecorationType() != 0) {
            // The decoration size is scaled by screen density and truncated, so 4 at density 2.0
            // gives 8 px, and 4 at 1.5 gives 6 px.
            final int space = (int) (getDecorationSize() * getResources().getDisplayMetrics().density);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(android.graphics.Rect outRect, android.view.View view, RecyclerView parent, RecyclerView.State state) {
                    // Every side gets the same space, so two neighboring tiles are 16 px apart in
                    // the example above.
                    outRect.set(space, space, space, space);
                }
            });
        }
        recyclerView.setAdapter(createAdapter());
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
        // The toolbar can be null when the layout has no view with that id, so only the activity
        // title is set then.
        if (toolbar != null) {
            toolbar.setTitle(titleId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isShareActionEnabled()) {
            // SHOW_AS_ACTION_IF_ROOM puts share in the bar when it fits, else in the overflow
            // menu.
            menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.share).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /** The share action sends the app's store link through a chooser. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item, including home/up, goes to the superclass.
        if (item.getItemId() != MENU_SHARE) {
            return super.onOptionsItemSelected(item);
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The store path comes from a string resource appended to a fixed prefix.
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/" + getString(R.string.Googleplay_1579289162_e5e50e5d3e_sublink));
        startActivity(Intent.createChooser(share, getString(R.string.share)));
        return true;
    }
}
