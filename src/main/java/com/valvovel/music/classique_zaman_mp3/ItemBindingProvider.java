package com.valvovel.music.classique_zaman_mp3;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/** Makes and fills the binding of one dashboard tile. */
public interface ItemBindingProvider {

    ViewDataBinding inflate(LayoutInflater inflater, ViewGroup parent);

    void bind(ViewDataBinding binding, String title);
}
