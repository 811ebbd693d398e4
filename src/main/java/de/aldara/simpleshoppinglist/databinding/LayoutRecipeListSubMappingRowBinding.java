/*
 * Wraps one sub-mapping row: a LinearLayout root holding a name text view, delete, move-up and
 * move-down image views, and an inner LinearLayout. Inflation always ends in bind, which resolves
 * the five children in order and constructs the binding only when none is missing. The first
 * absent child turns into a NullPointerException carrying its resource name.
 */
package de.aldara.simpleshoppinglist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.aldara.simpleshoppinglist.R;

public final class LayoutRecipeListSubMappingRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView deleteSubMappingButton;

    /**
     * Unlike the root-alias fields in the overlay bindings, this is a child found by its own ID,
     * distinct from rootView.
     */
    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final ImageView moveEntryDownButton;

    @NonNull
    public final ImageView moveEntryUpButton;

    @NonNull
    public final TextView recipeSubMappingNameTextView;

    private LayoutRecipeListSubMappingRowBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView deleteSubMappingButton, @NonNull LinearLayout linearLayout,
            @NonNull ImageView moveEntryDownButton, @NonNull ImageView moveEntryUpButton,
            @NonNull TextView recipeSubMappingNameTextView) {
        this.rootView = rootView;
        this.deleteSubMappingButton = deleteSubMappingButton;
        this.linearLayout = linearLayout;
        this.moveEntryDownButton = moveEntryDownButton;
        this.moveEntryUpButton = moveEntryUpButton;
        this.recipeSubMappingNameTextView = recipeSubMappingNameTextView;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutRecipeListSubMappingRowBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attachment; the caller must add getRoot to a
        // container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutRecipeListSubMappingRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so that bind always receives this layout's root rather than
        // the parent.
        View root = inflater.inflate(R.layout.layout_recipe_list_sub_mapping_row, parent, false);
        if (attachToParent) {
            // The caller must pass a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutRecipeListSubMappingRowBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one breaks out with its ID.
        int id;
        missingId: {
            id = R.id.deleteSubMappingButton;
            ImageView deleteSubMappingButton = ViewBindings.findChildViewById(rootView, id);
            if (deleteSubMappingButton == null) {
                break missingId;
            }

            // Matching is by ID only beneath this row's root, so another layout using the same ID
            // name does not affect the result.
            id = R.id.linearLayout;
            LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout == null) {
                break missingId;
            }

            // Same move ID names as the recipe list row; each binding searches only its own
            // inflated tree, so both resolve independently.
            id = R.id.move_entry_down_button;
            ImageView moveEntryDownButton = ViewBindings.findChildViewById(rootView, id);
            if (moveEntryDownButton == null) {
                break missingId;
            }

            id = R.id.move_entry_up_button;
            ImageView moveEntryUpButton = ViewBindings.findChildViewById(rootView, id);
            if (moveEntryUpButton == null) {
                break missingId;
            }

            id = R.id.recipeSubMappingNameTextView;
            TextView recipeSubMappingNameTextView = ViewBindings.findChildViewById(rootView, id);
            if (recipeSubMappingNameTextView == null) {
                break missingId;
            }

            // Cast of the root to LinearLayout happens last; any other root type throws
            // ClassCastException here.
            return new LayoutRecipeListSubMappingRowBinding((LinearLayout) rootView,
                    deleteSubMappingButton, linearLayout, moveEntryDownButton, moveEntryUpButton,
                    recipeSubMappingNameTextView);
        }
        // The failing lookup's ID survives the break in id and is converted to its
        // package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
