/*
 * Wraps the timer dialog form: a LinearLayout root containing a label and three EditText fields
 * for the timer name, minutes and seconds. Both inflate overloads delegate to bind, which resolves
 * the four children in a fixed order and builds the binding only when all are found. A missing
 * child becomes a NullPointerException whose message carries its resource name.
 */
package de.aldara.simpleshoppinglist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.aldara.simpleshoppinglist.R;

public final class LayoutTimerDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView textView57;

    /**
     * Exposed as EditText; bind fails with ClassCastException if the view with this ID is a plain
     * TextView.
     */
    @NonNull
    public final EditText timerMinutesText;

    @NonNull
    public final EditText timerNameText;

    @NonNull
    public final EditText timerSecondsText;

    private LayoutTimerDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView textView57,
            @NonNull EditText timerMinutesText, @NonNull EditText timerNameText,
            @NonNull EditText timerSecondsText) {
        this.rootView = rootView;
        this.textView57 = textView57;
        this.timerMinutesText = timerMinutesText;
        this.timerNameText = timerNameText;
        this.timerSecondsText = timerSecondsText;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutTimerDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Returns a detached view, suitable for handing to a dialog that places it itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutTimerDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, only provides layout params; attaching is left to the explicit
        // addView.
        View root = inflater.inflate(R.layout.layout_timer_dialog, parent, false);
        if (attachToParent) {
            // Callers must supply a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutTimerDialogBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one breaks out with its ID.
        int id;
        missingId: {
            id = R.id.textView57;
            TextView textView57 = ViewBindings.findChildViewById(rootView, id);
            if (textView57 == null) {
                break missingId;
            }

            id = R.id.timer_minutes_text;
            EditText timerMinutesText = ViewBindings.findChildViewById(rootView, id);
            if (timerMinutesText == null) {
                break missingId;
            }

            // Shares its ID name with the timer row layout; the search is confined to this root,
            // so the other layout's TextView cannot be returned here.
            id = R.id.timer_name_text;
            EditText timerNameText = ViewBindings.findChildViewById(rootView, id);
            if (timerNameText == null) {
                break missingId;
            }

            id = R.id.timer_seconds_text;
            EditText timerSecondsText = ViewBindings.findChildViewById(rootView, id);
            if (timerSecondsText == null) {
                break missingId;
            }

            // The root is cast to LinearLayout last, after every child lookup has passed.
            return new LayoutTimerDialogBinding((LinearLayout) rootView, textView57,
                    timerMinutesText, timerNameText, timerSecondsText);
        }
        // Example: with timer_minutes_text and timer_seconds_text both missing, id stays at
        // timer_minutes_text, which is the only name in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
