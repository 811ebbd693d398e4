/*
 * Wraps the colour picker layout: a CardView root containing a ConstraintLayout and four circle
 * image views, one per colour. The inflate overloads both funnel into bind, which resolves the
 * five children in a fixed order and stops at the first absent one. Every field is non-null once
 * an instance exists, since the private constructor is reached only after all lookups pass.
 */
package de.aldara.simpleshoppinglist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.aldara.simpleshoppinglist.R;

public final class LayoutSelectColorBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final ImageView blueCircle;

    /**
     * A child ConstraintLayout found by ID, not the root; getRoot returns the enclosing CardView.
     */
    @NonNull
    public final ConstraintLayout colorSelectionView;

    @NonNull
    public final ImageView greenCircle;

    @NonNull
    public final ImageView redCircle;

    @NonNull
    public final ImageView whiteCircle;

    private LayoutSelectColorBinding(@NonNull CardView rootView, @NonNull ImageView blueCircle,
            @NonNull ConstraintLayout colorSelectionView, @NonNull ImageView greenCircle,
            @NonNull ImageView redCircle, @NonNull ImageView whiteCircle) {
        this.rootView = rootView;
        this.blueCircle = blueCircle;
        this.colorSelectionView = colorSelectionView;
        this.greenCircle = greenCircle;
        this.redCircle = redCircle;
        this.whiteCircle = whiteCircle;
    }

    @NonNull
    @Override
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutSelectColorBinding inflate(@NonNull LayoutInflater inflater) {
        // Returns a detached view; the caller is responsible for adding getRoot to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutSelectColorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the CardView itself, not the parent, reaches bind.
        View root = inflater.inflate(R.layout.layout_select_color, parent, false);
        if (attachToParent) {
            // A null parent together with attachToParent true fails here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutSelectColorBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one breaks out with its ID.
        int id;
        missingId: {
            id = R.id.blueCircle;
            // Each circle is looked up separately; the order is blueCircle, colorSelectionView,
            // greenCircle, redCircle, whiteCircle, which decides the reported ID when several are
            // missing.
            ImageView blueCircle = ViewBindings.findChildViewById(rootView, id);
            if (blueCircle == null) {
                break missingId;
            }

            id = R.id.colorSelectionView;
            ConstraintLayout colorSelectionView = ViewBindings.findChildViewById(rootView, id);
            if (colorSelectionView == null) {
                break missingId;
            }

            id = R.id.greenCircle;
            ImageView greenCircle = ViewBindings.findChildViewById(rootView, id);
            if (greenCircle == null) {
                break missingId;
            }

            id = R.id.redCircle;
            ImageView redCircle = ViewBindings.findChildViewById(rootView, id);
            if (redCircle == null) {
                break missingId;
            }

            id = R.id.whiteCircle;
            ImageView whiteCircle = ViewBindings.findChildViewById(rootView, id);
            if (whiteCircle == null) {
                break missingId;
            }

            // The root is cast to CardView last, so a root of another type throws
            // ClassCastException only after all five children are found.
            return new LayoutSelectColorBinding((CardView) rootView, blueCircle, colorSelectionView,
                    greenCircle, redCircle, whiteCircle);
        }
        // Example: with redCircle and whiteCircle both absent, id is left at redCircle and the
        // message names only that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
