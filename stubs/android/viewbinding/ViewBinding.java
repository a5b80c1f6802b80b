package android.viewbinding;

import android.view.View;

/** Stand-in for com.android.databinding:viewbinding, which no registry here serves. */
public interface ViewBinding {
    View getRoot();
}
