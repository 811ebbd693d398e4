/*
 * Gives typed access to the children of layout_overlay_create_recipe: buttonHideCatshelp,
 * imageView4, three text views and helpOverlayRecipeCats, which is the root itself. inflate passes
 * the inflated root to bind. bind looks up five children by id, reuses the root as
 * helpOverlayRecipeCats, and returns a holder or throws with the first missing id.
 */
package de.aldara.simpleshoppinglist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.aldara.simpleshoppinglist.R;

public final class LayoutOverlayCreateRecipeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonHideCatshelp;

  /**
   * Always the same object as the root returned by getRoot, since bind assigns the root to it.
   */
  @NonNull
  public final LinearLayout helpOverlayRecipeCats;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final TextView textView40;

  @NonNull
  public final TextView textView43;

  @NonNull
  public final TextView textView44;

  private LayoutOverlayCreateRecipeBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonHideCatshelp, @NonNull LinearLayout helpOverlayRecipeCats,
      @NonNull ImageView imageView4, @NonNull TextView textView40, @NonNull TextView textView43,
      @NonNull TextView textView44) {
    this.rootView = rootView;
    this.buttonHideCatshelp = buttonHideCatshelp;
    this.helpOverlayRecipeCats = helpOverlayRecipeCats;
    this.imageView4 = imageView4;
    this.textView40 = textView40;
    this.textView43 = textView43;
    this.textView44 = textView44;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutOverlayCreateRecipeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutOverlayCreateRecipeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the addView below, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.layout_overlay_create_recipe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutOverlayCreateRecipeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Five ids are searched in order; helpOverlayRecipeCats is not among them, so it can never be
    // the id reported as missing.
    missingId: {
      id = R.id.button_hide_catshelp;
      Button buttonHideCatshelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonHideCatshelp == null) {
        break missingId;
      }

      // The root itself serves as this view, so it is cast rather than searched for, as
      // findChildViewById looks only below the root; a root that is not a LinearLayout throws a
      // ClassCastException here, after button_hide_catshelp was already found.
      LinearLayout helpOverlayRecipeCats = (LinearLayout) rootView;

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.textView40;
      TextView textView40 = ViewBindings.findChildViewById(rootView, id);
      if (textView40 == null) {
        break missingId;
      }

      // With textView43 and textView44 both missing, the break at textView43 means the message
      // names only that one.
      id = R.id.textView43;
      TextView textView43 = ViewBindings.findChildViewById(rootView, id);
      if (textView43 == null) {
        break missingId;
      }

      id = R.id.textView44;
      TextView textView44 = ViewBindings.findChildViewById(rootView, id);
      if (textView44 == null) {
        break missingId;
      }

      // rootView fills both the root and helpOverlayRecipeCats, so either reference reaches the
      // same LinearLayout.
      return new LayoutOverlayCreateRecipeBinding((LinearLayout) rootView, buttonHideCatshelp,
          helpOverlayRecipeCats, imageView4, textView40, textView43, textView44);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
