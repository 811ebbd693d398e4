/*
 * Gives typed access to the buy button and the iab_description and iab_title texts of the
 * layout_iab_product row. inflate creates that layout and passes its root to bind, which finds the
 * three children by id in order and returns a holder with all of them set, or throws naming the
 * first missing id.
 */
package de.aldara.simpleshoppinglist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.aldara.simpleshoppinglist.R;

public final class LayoutIabProductBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buyButton;

  @NonNull
  public final TextView iabDescription;

  @NonNull
  public final TextView iabTitle;

  /**
   * Reachable only from bind, after all three lookups succeeded.
   */
  private LayoutIabProductBinding(@NonNull RelativeLayout rootView, @NonNull Button buyButton,
      @NonNull TextView iabDescription, @NonNull TextView iabTitle) {
    this.rootView = rootView;
    this.buyButton = buyButton;
    this.iabDescription = iabDescription;
    this.iabTitle = iabTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutIabProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutIabProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; the optional addView below does it, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_iab_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutIabProductBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // If buy_button and iab_title are both missing, the break at buy_button leaves its id for the
    // message, so iab_title goes unreported.
    missingId: {
      id = R.id.buy_button;
      // A view under buy_button that is not a Button fails at this assignment with a
      // ClassCastException.
      Button buyButton = ViewBindings.findChildViewById(rootView, id);
      if (buyButton == null) {
        break missingId;
      }

      id = R.id.iab_description;
      TextView iabDescription = ViewBindings.findChildViewById(rootView, id);
      if (iabDescription == null) {
        break missingId;
      }

      id = R.id.iab_title;
      TextView iabTitle = ViewBindings.findChildViewById(rootView, id);
      if (iabTitle == null) {
        break missingId;
      }

      return new LayoutIabProductBinding((RelativeLayout) rootView, buyButton, iabDescription,
          iabTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
