/*
 * Binds fragment_edit_preparation. Either inflate overload builds the view tree and passes it to
 * bind, which looks up the edit text and then the toolbar by id and wraps both with the root.
 * Callers read the public fields directly for as long as the views live.
 */
package de.aldara.simpleshoppinglist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.aldara.simpleshoppinglist.R;

/**
 * Holds typed references to the views of fragment_edit_preparation, whose root is a LinearLayout.
 * Every field is non-null after bind.
 */
public final class FragmentEditPreparationBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot as the concrete LinearLayout type, which is why bind
   * casts the view it receives.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editText;

  @NonNull
  public final Toolbar toolbar;

  private FragmentEditPreparationBinding(@NonNull LinearLayout rootView,
      @NonNull EditText editText, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.editText = editText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditPreparationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditPreparationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attaching off, so parent only supplies layout parameters. It is
    // added to parent afterwards when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_edit_preparation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditPreparationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a LinearLayout.
      return new FragmentEditPreparationBinding((LinearLayout) rootView, editText, toolbar);
    }
    // getResourceName returns a name of the form package:id/entry, so a missing toolbar yields
    // "Missing required view with ID: " followed by the package and ":id/toolbar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
