/*
 * Wraps one recipe list row: a RelativeLayout root with a name text view, delete and move up/down
 * image buttons, and two LinearLayout containers. Both inflate overloads pass the inflated root to
 * bind, which fetches all six children by ID, in field order, before constructing the binding. A
 * missing child stops bind at that point and raises a NullPointerException naming it; no field
 * refers to the root except the private rootView.
 */
package de.aldara.simpleshoppinglist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.aldara.simpleshoppinglist.R;

public final class LayoutRecipeListRowBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Each container is a LinearLayout by type; a view with this ID of another type makes bind
     * fail with ClassCastException instead of the missing-view error.
     */
    @NonNull
    public final LinearLayout addSubMappingContainer;

    @NonNull
    public final ImageView deleteMappingButton;

    @NonNull
    public final ImageView moveEntryDownButton;

    @NonNull
    public final ImageView moveEntryUpButton;

    @NonNull
    public final TextView recipeMappingNameTextView;

    @NonNull
    public final LinearLayout subMappingsContainer;

    private LayoutRecipeListRowBinding(@NonNull RelativeLayout rootView,
            @NonNull LinearLayout addSubMappingContainer,
            @NonNull ImageView deleteMappingButton,
            @NonNull ImageView moveEntryDownButton,
            @NonNull ImageView moveEntryUpButton,
            @NonNull TextView recipeMappingNameTextView,
            @NonNull LinearLayout subMappingsContainer) {
        this.rootView = rootView;
        this.addSubMappingContainer = addSubMappingContainer;
        this.deleteMappingButton = deleteMappingButton;
        this.moveEntryDownButton = moveEntryDownButton;
        this.moveEntryUpButton = moveEntryUpButton;
        this.recipeMappingNameTextView = recipeMappingNameTextView;
        this.subMappingsContainer = subMappingsContainer;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutRecipeListRowBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root's layout_ attributes have no parent to produce
        // LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutRecipeListRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is never delegated to the inflater; the explicit addView below does it, so
        // the returned root is always this layout's own view.
        View root = inflater.inflate(R.layout.layout_recipe_list_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutRecipeListRowBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one breaks out with its ID.
        int id;
        missingId: {
            id = R.id.addSubMappingContainer;
            // findChildViewById is generic, so the checked cast to the declared type happens at
            // this assignment; a wrongly typed view throws here, not at the null check.
            LinearLayout addSubMappingContainer = ViewBindings.findChildViewById(rootView, id);
            if (addSubMappingContainer == null) {
                break missingId;
            }

            id = R.id.deleteMappingButton;
            ImageView deleteMappingButton = ViewBindings.findChildViewById(rootView, id);
            if (deleteMappingButton == null) {
                break missingId;
            }

            // These move IDs are also used by the sub-mapping row layout; each lookup searches
            // only under this root, so the two layouts do not interfere.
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

            id = R.id.recipeMappingNameTextView;
            TextView recipeMappingNameTextView = ViewBindings.findChildViewById(rootView, id);
            if (recipeMappingNameTextView == null) {
                break missingId;
            }

            id = R.id.subMappingsContainer;
            LinearLayout subMappingsContainer = ViewBindings.findChildViewById(rootView, id);
            if (subMappingsContainer == null) {
                break missingId;
            }

            // The root is cast only after all six lookups succeed, so a wrongly typed root
            // surfaces as ClassCastException here.
            return new LayoutRecipeListRowBinding((RelativeLayout) rootView,
                    addSubMappingContainer, deleteMappingButton, moveEntryDownButton,
                    moveEntryUpButton, recipeMappingNameTextView, subMappingsContainer);
        }
        // Example: if deleteMappingButton and subMappingsContainer were both absent, the loop of
        // checks stops at deleteMappingButton and only that name appears in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
