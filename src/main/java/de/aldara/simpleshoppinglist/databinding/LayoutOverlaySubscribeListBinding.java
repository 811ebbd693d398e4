/*
 * Wraps the subscribe-list progress overlay: a RelativeLayout root that carries a progress bar and
 * a text view. Inflation goes through bind, which checks both children and reports the first
 * missing one by its resource name. Instances come only from the static factories, since the
 * constructor is private.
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

public final class LayoutOverlaySubscribeListBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ProgressBar progressBar2;

    /**
     * Alias of the root view, filled by casting rather than by an ID lookup.
     */
    @NonNull
    public final RelativeLayout progressOverlay;

    @NonNull
    public final TextView textView10;

    private LayoutOverlaySubscribeListBinding(@NonNull RelativeLayout rootView,
            @NonNull ProgressBar progressBar2, @NonNull RelativeLayout progressOverlay,
            @NonNull TextView textView10) {
        this.rootView = rootView;
        this.progressBar2 = progressBar2;
        this.progressOverlay = progressOverlay;
        this.textView10 = textView10;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutOverlaySubscribeListBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the view is returned detached for the caller to
        // place.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutOverlaySubscribeListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, only supplies layout params here; attachment happens below so
        // that bind always receives the layout's own root.
        View root = inflater.inflate(R.layout.layout_overlay_subscribe_list, parent, false);
        if (attachToParent) {
            // Calling with attachToParent true requires a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutOverlaySubscribeListBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one breaks out with its ID.
        int id;
        missingId: {
            id = R.id.progressBar2;
            ProgressBar progressBar2 = ViewBindings.findChildViewById(rootView, id);
            if (progressBar2 == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a RelativeLayout; this happens after
            // the progress bar check and before the text view check.
            RelativeLayout progressOverlay = (RelativeLayout) rootView;

            id = R.id.textView10;
            TextView textView10 = ViewBindings.findChildViewById(rootView, id);
            if (textView10 == null) {
                break missingId;
            }

            return new LayoutOverlaySubscribeListBinding((RelativeLayout) rootView, progressBar2,
                    progressOverlay, textView10);
        }
        // Produces a message such as "Missing required view with ID: " followed by the
        // package:id/name form of the failed lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
