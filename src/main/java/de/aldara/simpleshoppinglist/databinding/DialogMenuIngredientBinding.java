/*
 * Connects the dialog_menu_ingredient layout to typed fields: five plain views and, for the
 * included color picker, a nested LayoutSelectColorBinding. The inflate overloads inflate the
 * layout and hand its root to bind. bind checks the ids in field order, binds the include as soon
 * as it is found, and checks title last. The result is built only when every lookup succeeds.
 * Otherwise bind throws with the resource name of the first missing id.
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

/**
 * Holds typed references to the views of dialog_menu_ingredient, whose root is a LinearLayout.
 * selectColorView is the included layout_select_color, bound with its own binding.
 */
public final class DialogMenuIngredientBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView copyToShoppingListTextView;

  @NonNull
  public final ImageView currentColorCircle;

  @NonNull
  public final TextView deleteTextView;

  @NonNull
  public final TextView editTextView;

  /**
   * Holds the include's binding rather than its view. The view itself is reached through that
   * binding's getRoot.
   */
  @NonNull
  public final LayoutSelectColorBinding selectColorView;

  @NonNull
  public final TextView title;

  private DialogMenuIngredientBinding(@NonNull LinearLayout rootView,
      @NonNull TextView copyToShoppingListTextView, @NonNull ImageView currentColorCircle,
      @NonNull TextView deleteTextView, @NonNull TextView editTextView,
      @NonNull LayoutSelectColorBinding selectColorView, @NonNull TextView title) {
    this.rootView = rootView;
    this.copyToShoppingListTextView = copyToShoppingListTextView;
    this.currentColorCircle = currentColorCircle;
    this.deleteTextView = deleteTextView;
    this.editTextView = editTextView;
    this.selectColorView = selectColorView;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMenuIngredientBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMenuIngredientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the dialog's root, which bind needs. The
    // view is added to parent by hand below.
    View root = inflater.inflate(R.layout.dialog_menu_ingredient, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMenuIngredientBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Example: if the copy text and the circle are found but deleteTextView is not, id holds
    // R.id.deleteTextView when the block is left.
    missingId: {
      id = R.id.copyToShoppingListTextView;
      TextView copyToShoppingListTextView = ViewBindings.findChildViewById(rootView, id);
      if (copyToShoppingListTextView == null) {
        break missingId;
      }

      id = R.id.currentColorCircle;
      ImageView currentColorCircle = ViewBindings.findChildViewById(rootView, id);
      if (currentColorCircle == null) {
        break missingId;
      }

      id = R.id.deleteTextView;
      TextView deleteTextView = ViewBindings.findChildViewById(rootView, id);
      if (deleteTextView == null) {
        break missingId;
      }

      id = R.id.editTextView;
      TextView editTextView = ViewBindings.findChildViewById(rootView, id);
      if (editTextView == null) {
        break missingId;
      }

      id = R.id.selectColorView;
      // Looked up as a plain View, since only the nested binding knows the view types inside the
      // included layout.
      View selectColorView = ViewBindings.findChildViewById(rootView, id);
      if (selectColorView == null) {
        break missingId;
      }
      // Runs before title is looked up, so the nested binding checks its own views first.
      LayoutSelectColorBinding binding_selectColorView = LayoutSelectColorBinding.bind(selectColorView);

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root. A root of a different type throws
      // ClassCastException.
      return new DialogMenuIngredientBinding((LinearLayout) rootView, copyToShoppingListTextView,
          currentColorCircle, deleteTextView, editTextView, binding_selectColorView, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
