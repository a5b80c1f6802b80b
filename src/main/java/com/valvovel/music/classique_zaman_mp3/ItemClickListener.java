/*
 * Told of a tile click: the clicked view and its holder.
 */
package com.valvovel.music.classique_zaman_mp3;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(View view, DashboardViewHolder holder);
}
