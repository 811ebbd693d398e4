/*
 * Binds fragment_recipe_overview, whose root is a NestedScrollView. The inflate overloads build
 * the tree and hand it to bind, which looks up four edit texts and one image button by id and
 * wraps them with the root. Binding stops at the first view that is missing and throws, so a
 * returned binding always has all five views.
 */
package de.aldara.simpleshoppinglist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.aldara.simpleshoppinglist.R;

/**
 * Holds typed references to the views of fragment_recipe_overview. bind resolves each field once,
 * and none is null afterwards.
 */
public final class FragmentRecipeOverviewBinding implements ViewBinding {
  /**
   * Private and returned through getRoot as NestedScrollView, which is the type bind casts the
   * root to.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final EditText descriptionEditText;

  @NonNull
  public final EditText linkEditText;

  @NonNull
  public final EditText noteEditText;

  @NonNull
  public final ImageButton openLinkButton;

  @NonNull
  public final EditText preparationTimeEditText;

  private FragmentRecipeOverviewBinding(@NonNull NestedScrollView rootView,
      @NonNull EditText descriptionEditText, @NonNull EditText linkEditText,
      @NonNull EditText noteEditText, @NonNull ImageButton openLinkButton,
      @NonNull EditText preparationTimeEditText) {
    this.rootView = rootView;
    this.descriptionEditText = descriptionEditText;
    this.linkEditText = linkEditText;
    this.noteEditText = noteEditText;
    this.openLinkButton = openLinkButton;
    this.preparationTimeEditText = preparationTimeEditText;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecipeOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecipeOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so parent only provides layout parameters. The view is added
    // afterwards when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_recipe_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecipeOverviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Ids are checked in alphabetical order. A missing descriptionEditText is therefore the one
    // reported even when later views are also missing.
    missingId: {
      id = R.id.descriptionEditText;
      EditText descriptionEditText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionEditText == null) {
        break missingId;
      }

      id = R.id.linkEditText;
      EditText linkEditText = ViewBindings.findChildViewById(rootView, id);
      if (linkEditText == null) {
        break missingId;
      }

      id = R.id.noteEditText;
      EditText noteEditText = ViewBindings.findChildViewById(rootView, id);
      if (noteEditText == null) {
        break missingId;
      }

      id = R.id.openLinkButton;
      ImageButton openLinkButton = ViewBindings.findChildViewById(rootView, id);
      if (openLinkButton == null) {
        break missingId;
      }

      id = R.id.preparationTimeEditText;
      EditText preparationTimeEditText = ViewBindings.findChildViewById(rootView, id);
      if (preparationTimeEditText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a NestedScrollView.
      return new FragmentRecipeOverviewBinding((NestedScrollView) rootView, descriptionEditText,
          linkEditText, noteEditText, openLinkButton, preparationTimeEditText);
    }
    // For a missing openLinkButton, the message is "Missing required view with ID: " followed by
    // the package and ":id/openLinkButton".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
