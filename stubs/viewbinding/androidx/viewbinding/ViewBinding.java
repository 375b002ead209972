// Stand-in for androidx.viewbinding, which no registry serves: only what the app's binding calls.
package androidx.viewbinding;

import android.view.View;

/** A class that holds a layout's views, with the layout's root view. */
public interface ViewBinding {
    View getRoot();
}
