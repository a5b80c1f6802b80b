package com.valvovel.music.classique_zaman_mp3;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One tile per entry of the dashboard's class list, titled from R.array.activity_000_titles. A
 * click goes to the ItemClickListener with the tile's holder. The tiles keep the height of their
 * layout; the aspect ratio is not applied.
 */
public class DashboardAdapter extends RecyclerView.Adapter<DashboardViewHolder> {

    private final DashboardCallbacks callbacks;
    private final ItemClickListener listener;

    public DashboardAdapter(DashboardCallbacks callbacks, ItemClickListener listener, String aspectRatio) {
        this.callbacks = callbacks;
        this.listener = listener;
    }

    @Override
    public DashboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final DashboardViewHolder holder = new DashboardViewHolder(
                callbacks.getItemBindingUtils().inflate(LayoutInflater.from(parent.getContext()), parent));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, holder);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(DashboardViewHolder holder, int position) {
        String[] titles = holder.itemView.getResources().getStringArray(R.array.activity_000_titles);
        callbacks.getItemBindingUtils().bind(holder.binding, titles[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return callbacks.getParentClassNamesArray().length;
    }
}
