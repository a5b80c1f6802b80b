/*
 * A RecyclerView that, once removed from its window, swaps its adapter for null with
 * swapAdapter(null, true). The true argument removes and recycles the current child views, so
 * nothing on screen stays tied to the old adapter.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detach the adapter from the RecyclerView.
        swapAdapter(null, true);
    }
}
