/*
 * A root dashboard screen that fills in DashboardActivity's layout, analytics and feature settings
 * with fixed values. Item clicks map an adapter position to a class name from the
 * activity_000_classes array and open it through Navigator. When useTransitions is set, titles get
 * names for shared-element transitions first. The item binding helper and dashboardUtils are
 * static, so every instance of this screen shares them.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.content.Context;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.valvovel.music.classique_zaman_mp3.databinding.ItemBinding;

import java.util.ArrayList;
import java.util.List;

public class Dashboard_000 extends DashboardActivity implements ItemClickListener, DashboardCallbacks {

    /**
     * Being true, this makes isRootDashboard true, so isParentReachable returns false without
     * consulting dashboardUtils.
     */
    private static final boolean rootDashboard = true;

    private boolean initialized = true;
    private boolean enabled = true;

    /**
     * Built on the first call to getItemBindingUtils and then reused by every instance.
     */
    private static ItemBindingHelper itemBindingUtils;
    private static AndromoActivity.DashboardUtils dashboardUtils = new AndromoActivity.DashboardUtils();

    private void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes an existing instance in the task come forward, finishing the
     * activities above it, instead of stacking a new copy.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, Dashboard_000.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected DashboardAdapter createAdapter() {
        return new DashboardAdapter(this, this, "16:9");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Dashboard_000_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Dashboard";
    }

    @Override
    protected int getBackgroundImageDrawableId() {
        // No resource id is given; getBackgroundImageEnabled returns false alongside it.
        return 0;
    }

    @Override
    protected boolean getBackgroundImageEnabled() {
        return false;
    }

    public ItemBinding getBinding(ViewDataBinding binding) {
        // Class.cast throws ClassCastException for a binding of another type and returns null
        // unchanged.
        return ItemBinding.class.cast(binding);
    }

    @Override
    public String[] getClassNamesArray(Context context) {
        // Reads the same array that onItemClick indexes by position, but through the given
        // context's resources rather than this activity's.
        return context.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected float getDecorationSize() {
        return 4;
    }

    @Override
    protected int getDecorationType() {
        return 1;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public Class<ItemBinding> getItemBindingClass() {
        return ItemBinding.class;
    }

    @Override
    public ItemBindingProvider getItemBindingUtils() {
        // Lazy creation: the first call on any instance creates the helper and later calls return
        // it.
        if (itemBindingUtils == null) {
            itemBindingUtils = new ItemBindingHelper();
        }
        return itemBindingUtils;
    }

    @Override
    protected int getLayoutColumns() {
        return 4;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0;
    }

    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }

    @Override
    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }

    @Override
    protected float getLayoutMinSpanSize() {
        return 180;
    }

    @Override
    protected int getLayoutMinSpans() {
        return 4;
    }

    @Override
    protected int getLayoutStyle() {
        return 0;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getShowAdsOnDashboard() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isHiddenActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Always true here, so the reachability check below is never reached.
        if (isRootDashboard()) {
            return false;
        } else {
            return dashboardUtils.isReachable(this, "material");
        }
    }

    @Override
    protected boolean isRootDashboard() {
        return rootDashboard;
    }

    @Override
    protected boolean isShareActionEnabled() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same string resource that is reported as the analytics title.
        this.setToolbarTitle(R.string.Dashboard_000_activity_title);
    }

    /**
     * Opens the activity named at this position, first preparing shared-element names when
     * useTransitions is set. A position outside the class list, such as NO_POSITION, opens
     * nothing.
     */
    public void onItemClick(View view, int position, long id, ViewDataBinding binding) {

        // The array is read again on every click, so positions always index the current resource.
        final String[] classNames = getResources().getStringArray(R.array.activity_000_classes);

        // With three classes, positions 0 to 2 open an activity; 3 or -1 falls through and does
        // nothing.
        if (position >= 0 && position < classNames.length) {
            String className = classNames[position];
            if (useTransitions) {
                // Looks up the target activity's theme to find which app bar layout it uses, which
                // decides the title's transition name.
                int layoutId = ActivityUtils.getStyleAttribute(ActivityUtils.getActivityTheme(this, className), R.attr.app_bar_layout);
                // Only the two collapsing layouts count; any other layout id maps the title to
                // "toolbar".
                boolean collapsingToolbar = layoutId == R.layout.collapsing_app_bar_no_image || layoutId == R.layout.collapsing_app_bar_with_image;

                ItemBinding itemBinding = (ItemBinding) binding;

                // Give the root view a transition name of its own (it is not added as a shared element)
                View root = itemBinding.itemRoot;
                if (root != null) {
                    // Appending the item id keeps the name unique per item, so it cannot clash
                    // with the title's name or another row.
                    ViewCompat.setTransitionName(root, "item_root_" + id);
                }

                // Always add the system window shared elements
                View statusBar = findViewById(android.R.id.statusBarBackground);
                View navigationBar = findViewById(android.R.id.navigationBarBackground);

                // Create shared element list
                List<Pair<View, String>> sharedElements = new ArrayList<>(8);
                TextView title = itemBinding.itemTitle;
                // A binding without a title view still adds the status bar, navigation bar and
                // toolbar pairs.
                if (title != null) {
                    // Make certain the view has a valid transition name (unique from list and item)
                    ViewCompat.setTransitionName(title, "item_title_" + id);

                    // Add title transition
                    sharedElements.add(Pair.create(title, collapsingToolbar ? "collapsing_toolbar" : "toolbar"));
                }

                // System window elements:
                sharedElements.add(Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME));
                // These are the platform's transition names for the system bar backgrounds, so the
                // target window can match them.
                sharedElements.add(Pair.create(navigationBar, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME));

                // Toolbar:
                sharedElements.add(Pair.create(toolbar, "toolbar"));

                Pair<?, ?>[] sharedElementArray = new Pair<?, ?>[sharedElements.size()];
                sharedElements.toArray(sharedElementArray);
            }

            // Runs for every in-range position whether or not useTransitions is set.
            Navigator.open(this, className);

            // Transition state is reset after each open, so the next click starts from a zero
            // count.
            TransitionState.active = false;
            TransitionState.count = 0;
        }
    }

    @Override
    public void onItemClick(View view, DashboardViewHolder holder) {
        // Passes the holder's current adapter position, stable id and binding to the four-argument
        // overload, which applies the range check.
        onItemClick(view, holder.getAdapterPosition(), holder.getItemId(), holder.binding);
    }

    @Override
    protected void setContentView() {
        // Selects the vertical material dashboard layout for this screen.
        this.setContentView(R.layout.material_dashboard_vertical_main);
    }
}
