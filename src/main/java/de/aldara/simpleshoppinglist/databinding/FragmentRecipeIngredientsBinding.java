/*
 * Binds fragment_recipe_ingredients, whose root is a FrameLayout. The inflate overloads create the
 * tree and pass it to bind, which resolves seven child views by id and wraps them with the root.
 * The views are a RecyclerView, label and price texts, add and remove buttons, and two
 * LinearLayouts named for content and empty states. The binding itself never switches between
 * those two. A binding is built only when every one of the seven views is found.
 */
package de.aldara.simpleshoppinglist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.aldara.simpleshoppinglist.R;

/**
 * Holds typed references to the views of fragment_recipe_ingredients, whose root is a
 * FrameLayout. Every field is non-null after bind.
 */
public final class FragmentRecipeIngredientsBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot typed as FrameLayout, matching the cast in bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button addButton;

  @NonNull
  public final LinearLayout contentView;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final TextView labelTextView;

  @NonNull
  public final TextView priceTextView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Button removeButton;

  private FragmentRecipeIngredientsBinding(@NonNull FrameLayout rootView,
      @NonNull Button addButton, @NonNull LinearLayout contentView,
      @NonNull LinearLayout emptyView, @NonNull TextView labelTextView,
      @NonNull TextView priceTextView, @NonNull RecyclerView recyclerView,
      @NonNull Button removeButton) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.contentView = contentView;
    this.emptyView = emptyView;
    this.labelTextView = labelTextView;
    this.priceTextView = priceTextView;
    this.recyclerView = recyclerView;
    this.removeButton = removeButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecipeIngredientsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with no attaching, so the root's own layout parameters from the XML are
    // not applied by a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecipeIngredientsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching, so parent only supplies layout parameters. It is
    // added by hand when attachToParent is true, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_recipe_ingredients, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecipeIngredientsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The lookups run in alphabetical id order. If several views are missing, only the first in
    // that order is reported, for example addButton rather than removeButton.
    missingId: {
      id = R.id.addButton;
      Button addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.contentView;
      LinearLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.emptyView;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.labelTextView;
      TextView labelTextView = ViewBindings.findChildViewById(rootView, id);
      if (labelTextView == null) {
        break missingId;
      }

      id = R.id.priceTextView;
      TextView priceTextView = ViewBindings.findChildViewById(rootView, id);
      if (priceTextView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.removeButton;
      Button removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a FrameLayout.
      return new FragmentRecipeIngredientsBinding((FrameLayout) rootView, addButton, contentView,
          emptyView, labelTextView, priceTextView, recyclerView, removeButton);
    }
    // With recyclerView missing, the message reads "Missing required view with ID: " followed by
    // the package and ":id/recyclerView".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
