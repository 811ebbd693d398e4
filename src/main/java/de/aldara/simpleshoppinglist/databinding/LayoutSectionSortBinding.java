/*
 * Wraps the section sort row: a ConstraintLayout root with a divider, an icon and a section label.
 * Both inflate overloads route through bind, which checks the three children in order and builds
 * the binding once all are present. A missing child raises a NullPointerException naming its
 * resource ID.
 */
package de.aldara.simpleshoppinglist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.aldara.simpleshoppinglist.R;

public final class LayoutSectionSortBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed as plain View, so any view type carrying the divider ID satisfies bind.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView sectionText;

    private LayoutSectionSortBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
            @NonNull ImageView icon, @NonNull TextView sectionText) {
        this.rootView = rootView;
        this.divider = divider;
        this.icon = icon;
        this.sectionText = sectionText;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutSectionSortBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the root's layout_ attributes cannot be turned into LayoutParams, so the
        // caller sets them when adding the view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutSectionSortBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is never asked to attach; this keeps the inflated root, not the parent, as
        // the argument to bind.
        View root = inflater.inflate(R.layout.layout_section_sort, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutSectionSortBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one breaks out with its ID.
        int id;
        missingId: {
            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.section_text;
            TextView sectionText = ViewBindings.findChildViewById(rootView, id);
            if (sectionText == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout; this cast runs after all lookups succeed.
            return new LayoutSectionSortBinding((ConstraintLayout) rootView, divider, icon,
                    sectionText);
        }
        // If both icon and section_text were missing, id would hold icon, the first failing
        // lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
