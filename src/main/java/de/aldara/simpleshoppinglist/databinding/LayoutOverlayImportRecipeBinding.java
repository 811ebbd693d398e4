/*
 * Wraps the import-recipe progress overlay layout in typed fields: a RelativeLayout root holding a
 * progress bar and a text view. Both inflate overloads end in bind, which looks up each required
 * child by ID and builds the binding only once every lookup succeeds. The constructor is private,
 * so instances come only from these static factories.
 */
package de.aldara.simpleshoppinglist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.aldara.simpleshoppinglist.R;

public final class LayoutOverlayImportRecipeBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ProgressBar progressBar3;

    /**
     * This is the same object getRoot returns, because bind casts the root itself instead of
     * searching for it.
     */
    @NonNull
    public final RelativeLayout progressOverlayImportrecipe;

    @NonNull
    public final TextView textView60;

    private LayoutOverlayImportRecipeBinding(@NonNull RelativeLayout rootView,
            @NonNull ProgressBar progressBar3,
            @NonNull RelativeLayout progressOverlayImportrecipe, @NonNull TextView textView60) {
        this.rootView = rootView;
        this.progressBar3 = progressBar3;
        this.progressOverlayImportrecipe = progressOverlayImportrecipe;
        this.textView60 = textView60;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutOverlayImportRecipeBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the inflater has no parent from which to build LayoutParams for the
        // root's layout_ attributes.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutOverlayImportRecipeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false lets the parent supply layout params while leaving attachment to the
        // explicit addView; attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.layout_overlay_import_recipe, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutOverlayImportRecipeBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one breaks out with its ID.
        int id;
        missingId: {
            id = R.id.progressBar3;
            ProgressBar progressBar3 = ViewBindings.findChildViewById(rootView, id);
            if (progressBar3 == null) {
                break missingId;
            }

            // The root must be a RelativeLayout, or this cast throws ClassCastException before
            // textView60 is even checked.
            RelativeLayout progressOverlayImportrecipe = (RelativeLayout) rootView;

            id = R.id.textView60;
            TextView textView60 = ViewBindings.findChildViewById(rootView, id);
            if (textView60 == null) {
                break missingId;
            }

            return new LayoutOverlayImportRecipeBinding((RelativeLayout) rootView, progressBar3,
                    progressOverlayImportrecipe, textView60);
        }
        // Reached only through a break, so id holds the lookup that returned null; getResourceName
        // turns it into the full package:type/entry name used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
