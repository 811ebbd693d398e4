/*
 * Wraps the lists help overlay layout: a LinearLayout root containing a button, an image and three
 * text views, each exposed as a final field. Both inflate overloads delegate to bind, which
 * resolves the children in a fixed order and stops at the first one absent from the inflated tree.
 * The constructor is private, so bind is the only place an instance is built, and every field is
 * non-null once it exists.
 */
package de.aldara.simpleshoppinglist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.aldara.simpleshoppinglist.R;

public final class LayoutOverlayRecipeListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button buttonHideListshelp;

    /**
     * Not a separate child: bind assigns the root itself here, so this field and getRoot return
     * the same LinearLayout.
     */
    @NonNull
    public final LinearLayout helpOverlayLists;

    @NonNull
    public final ImageView imageView5;

    @NonNull
    public final TextView textView45;

    @NonNull
    public final TextView textView46;

    @NonNull
    public final TextView textView47;

    private LayoutOverlayRecipeListBinding(@NonNull LinearLayout rootView,
            @NonNull Button buttonHideListshelp, @NonNull LinearLayout helpOverlayLists,
            @NonNull ImageView imageView5, @NonNull TextView textView45,
            @NonNull TextView textView46, @NonNull TextView textView47) {
        this.rootView = rootView;
        this.buttonHideListshelp = buttonHideListshelp;
        this.helpOverlayLists = helpOverlayLists;
        this.imageView5 = imageView5;
        this.textView45 = textView45;
        this.textView46 = textView46;
        this.textView47 = textView47;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutOverlayRecipeListBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience overload for callers with no container; equivalent to passing a null parent
        // and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutOverlayRecipeListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false and adding the view afterwards keeps one code path for
        // bind whether or not the caller wants the view attached.
        View root = inflater.inflate(R.layout.layout_overlay_recipe_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutOverlayRecipeListBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one breaks out with its ID.
        int id;
        missingId: {
            id = R.id.button_hide_listshelp;
            Button buttonHideListshelp = ViewBindings.findChildViewById(rootView, id);
            if (buttonHideListshelp == null) {
                break missingId;
            }

            // Cast before the remaining lookups, so a root that is not a LinearLayout fails with
            // ClassCastException even if later children are missing.
            LinearLayout helpOverlayLists = (LinearLayout) rootView;

            // Lookups run in the order button, imageView5, textView45, textView46, textView47; if
            // textView45 and textView47 were both missing, the exception would name textView45
            // only.
            id = R.id.imageView5;
            ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
            if (imageView5 == null) {
                break missingId;
            }

            id = R.id.textView45;
            TextView textView45 = ViewBindings.findChildViewById(rootView, id);
            if (textView45 == null) {
                break missingId;
            }

            id = R.id.textView46;
            TextView textView46 = ViewBindings.findChildViewById(rootView, id);
            if (textView46 == null) {
                break missingId;
            }

            id = R.id.textView47;
            TextView textView47 = ViewBindings.findChildViewById(rootView, id);
            if (textView47 == null) {
                break missingId;
            }

            return new LayoutOverlayRecipeListBinding((LinearLayout) rootView,
                    buttonHideListshelp, helpOverlayLists, imageView5, textView45, textView46,
                    textView47);
        }
        // id still holds the last ID assigned before the break, which is exactly the child that
        // was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
