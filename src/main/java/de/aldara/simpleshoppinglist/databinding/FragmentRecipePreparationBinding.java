/*
 * Gives typed access to the contentView, cookingTextView and emptyView children of the recipe
 * preparation layout. Both inflate overloads end in bind, which finds each required child by id in
 * a fixed order and either returns a holder with all three set or throws naming the first id not
 * found.
 */
package de.aldara.simpleshoppinglist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.aldara.simpleshoppinglist.R;

public final class FragmentRecipePreparationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NestedScrollView contentView;

  @NonNull
  public final TextView cookingTextView;

  @NonNull
  public final LinearLayout emptyView;

  private FragmentRecipePreparationBinding(@NonNull FrameLayout rootView,
      @NonNull NestedScrollView contentView, @NonNull TextView cookingTextView,
      @NonNull LinearLayout emptyView) {
    this.rootView = rootView;
    this.contentView = contentView;
    this.cookingTextView = cookingTextView;
    this.emptyView = emptyView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecipePreparationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecipePreparationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lets the inflater build suitable layout parameters; attaching is done by the
    // explicit addView, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_recipe_preparation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecipePreparationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Ids are checked in field order, so with cookingTextView and emptyView both absent the
    // exception names only cookingTextView.
    missingId: {
      id = R.id.contentView;
      NestedScrollView contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.cookingTextView;
      TextView cookingTextView = ViewBindings.findChildViewById(rootView, id);
      if (cookingTextView == null) {
        break missingId;
      }

      id = R.id.emptyView;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails here with a ClassCastException.
      return new FragmentRecipePreparationBinding((FrameLayout) rootView, contentView,
          cookingTextView, emptyView);
    }
    // getResourceName turns the numeric id into a package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
