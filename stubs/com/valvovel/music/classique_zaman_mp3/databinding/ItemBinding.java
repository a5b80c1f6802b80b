/*
 * Keeps a tile's views and title; setTitle or invalidateAll marks it dirty so executeBindings
 * writes the title into the text view.
 */
package com.valvovel.music.classique_zaman_mp3.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.valvovel.music.classique_zaman_mp3.R;

/**
 * Stand-in for what the data binding compiler would generate for layout item.xml (a dashboard
 * tile): its views item_root and item_title, and the tile's title.
 */
public class ItemBinding extends ViewDataBinding {
    public final View itemRoot;
    public final TextView itemTitle;
    private String title;
    private boolean dirty = true;

    public ItemBinding(View root) {
        super(null, root, 0);
        itemRoot = root.findViewById(R.id.item_root);
        itemTitle = root.findViewById(R.id.item_title);
        setRootTag(root);
    }

    public void setTitle(String title) {
        this.title = title;
        dirty = true;
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
        if (dirty && title != null) {
            itemTitle.setText(title);
        }
        dirty = false;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
