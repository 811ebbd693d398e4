/*
 * Gives typed access to the delete button and title text of the entry list row layout. Either
 * inflate overload inflates layout_entrylist and hands its root to bind, which finds both children
 * by id and returns a holder, or throws naming the first id it could not find.
 */
package de.aldara.simpleshoppinglist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.aldara.simpleshoppinglist.R;

public final class LayoutEntrylistBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView deleteEntryButton;

  @NonNull
  public final TextView iabTitle;

  private LayoutEntrylistBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView deleteEntryButton, @NonNull TextView iabTitle) {
    this.rootView = rootView;
    this.deleteEntryButton = deleteEntryButton;
    this.iabTitle = iabTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEntrylistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEntrylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout parameters; a true attachToParent adds the root by
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_entrylist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEntrylistBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // delete_entry_button is checked before iab_title, so when both are missing the message names
    // delete_entry_button.
    missingId: {
      id = R.id.delete_entry_button;
      ImageView deleteEntryButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteEntryButton == null) {
        break missingId;
      }

      id = R.id.iab_title;
      TextView iabTitle = ViewBindings.findChildViewById(rootView, id);
      if (iabTitle == null) {
        break missingId;
      }

      // The root has to be a RelativeLayout for this cast.
      return new LayoutEntrylistBinding((RelativeLayout) rootView, deleteEntryButton, iabTitle);
    }
    // The name comes out in package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
