/*
 * Inflates a dashboard tile from R.layout.item and sets its title.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valvovel.music.classique_zaman_mp3.databinding.ItemBinding;

/** Tiles laid out by R.layout.item. */
public class ItemBindingHelper implements ItemBindingProvider {

    @Override
    public ViewDataBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        return new ItemBinding(inflater.inflate(R.layout.item, parent, false));
    }

    @Override
    public void bind(ViewDataBinding binding, String title) {
        ((ItemBinding) binding).setTitle(title);
        // Applies the title now rather than on the next frame, so a rebound tile never briefly
        // shows its old title.
        binding.executePendingBindings();
    }
}
