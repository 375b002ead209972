/*
 * Ties the activity_main layout to typed references for its views. The inflate methods build the
 * view tree from that layout and pass it to bind, which looks up each child by ID in turn. The
 * binding is built only when all seven children are found; otherwise bind throws, naming the first
 * ID it could not find. The root layout is exposed twice, through getRoot and through the main
 * field.
 */
package fr.welveria.billienotificator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;

import fr.welveria.billienotificator.R;

public final class ActivityMainBinding implements ViewBinding {
    public final TextView artist;
    public final Button button;
    /**
     * The same object as rootView, since bind casts the root itself rather than looking up a
     * child.
     */
    public final ConstraintLayout main;
    public final Button pauseplay;
    private final ConstraintLayout rootView;
    public final TextView song;
    public final TextView songs;
    public final TextView songs2;
    public final MaterialSwitch toggleService;

    private ActivityMainBinding(ConstraintLayout rootView, TextView artist, Button button, ConstraintLayout main, Button pauseplay, TextView song, TextView songs, TextView songs2, MaterialSwitch toggleService) {
        this.rootView = rootView;
        this.artist = artist;
        this.button = button;
        this.main = main;
        this.pauseplay = pauseplay;
        this.song = song;
        this.songs = songs;
        this.songs2 = songs2;
        this.toggleService = toggleService;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent, so the new tree is not attached anywhere and its layout
        // params come from no container.
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false so the parent's layout params still apply, then
        // attaches by hand below. When attachToParent is true, parent must be non-null or addView
        // fails.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        // id holds the last ID tried, so when a lookup returns null the exception below names
        // exactly that view.
        int id = R.id.artist;
        TextView artist = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (artist != null) {
            id = R.id.button;
            Button button = (Button) ViewBindings.findChildViewById(rootView, id);
            if (button != null) {
                // Taken from the root rather than searched for, so this step can never be the
                // missing one; rootView must be a ConstraintLayout or the cast throws.
                ConstraintLayout main = (ConstraintLayout) rootView;
                id = R.id.pauseplay;
                Button pauseplay = (Button) ViewBindings.findChildViewById(rootView, id);
                if (pauseplay != null) {
                    id = R.id.song;
                    TextView song = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (song != null) {
                        id = R.id.songs;
                        TextView songs = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (songs != null) {
                            id = R.id.songs2;
                            TextView songs2 = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (songs2 != null) {
                                id = R.id.toggle_service;
                                MaterialSwitch toggleService = (MaterialSwitch) ViewBindings.findChildViewById(rootView, id);
                                if (toggleService != null) {
                                    return new ActivityMainBinding((ConstraintLayout) rootView, artist, button, main, pauseplay, song, songs, songs2, toggleService);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null, since the full match returns earlier.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
