/*
 * Keeps a dashboard tile's data binding with its holder, and the binding's root view becomes the
 * holder's item view.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

public class DashboardViewHolder extends RecyclerView.ViewHolder {

    public final ViewDataBinding binding;

    public DashboardViewHolder(ViewDataBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
