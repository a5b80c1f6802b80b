/*
 * Adjusts a grid's span count so that, on large screens, column width comes close to the screen
 * width divided by the requested count. The count is recomputed when the RecyclerView attaches; if
 * the view has no width yet, a one-shot global layout listener waits for layout and recomputes
 * then. On other screens, or with no attached view, the requested count is kept.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Estende GridLayoutManager adattando il numero di colonne alla larghezza della vista,
 * Si basa sull'ipotesi che si vogliano colonne di uguale larghezza
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
	
	/**
	 * The count requested at construction. Each recalculation starts from it; setSpanCount does
	 * not change it.
	 */
	protected int spanCount;
    /**
     * Held weakly so the manager does not keep the view alive; cleared on detach, after which
     * calculateSpanCount returns the requested count unchanged.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
		this.spanCount = spanCount;
	}

    //Cerca il numero di colonne la cui larghezza si avvicina di più a quella desiderata
    protected final int calculateSpanCount(int requestedSpanCount) {
    	
    	int result = requestedSpanCount;
    	int maxColumns = 10;
    	int smallestGap = Integer.MAX_VALUE;
    	
        RecyclerView recyclerView = this.recyclerViewRef.get();
        if (recyclerView == null) {
            return result;
        }
        if (recyclerView.getWidth() == 0) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(recyclerView));
            return result;
        }
     
		Context context = recyclerView.getContext();
		if(ScreenUtils.isLargeScreen(context)) {
			int panelWidth = recyclerView.getWidth();
			// requestedSpanCount must be positive. Up to nine counts are tried, from the request
			// upward, stopping once the gap grows. Example: screen 1200 and request 3 give target
			// 400; a 1600-wide panel yields gaps 133, 0 and 80 for 3, 4 and 5 columns, so 4 is
			// chosen.
			int targetWidth = ScreenUtils.getScreenWidth(context)/requestedSpanCount;
			for(int i = 0; i < maxColumns-1; i++) {
				int columns = requestedSpanCount + i;
				int columnWidth = panelWidth/columns;
				int gap = Math.abs(columnWidth - targetWidth);
				if(gap < smallestGap) {
					smallestGap = gap;
					result = columns;
				} else if(gap > smallestGap)
					break;
			}
		}
		
        return result;
    }
    
    @Override
    public void onAttachedToWindow(RecyclerView view) {
    	super.onAttachedToWindow(view);
        this.recyclerViewRef = new WeakReference<RecyclerView>(view);
        this.setSpanCount(this.calculateSpanCount(this.spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
    	super.onDetachedFromWindow(view, recycler);
        this.recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    protected final class GlobalLayoutListener
    implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public GlobalLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // Removes itself first so it runs only once; the removal method's name depends on the
            // API level.
            RecyclerView view = this.recyclerView;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ((GridLayoutManager) this.recyclerView.getLayoutManager())
            	.setSpanCount(ColumnGridLayoutManager.this.calculateSpanCount(ColumnGridLayoutManager.this.spanCount));
        }
        
    }
	
}
