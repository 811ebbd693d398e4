/*
 * Wraps an inflated layout_used_entry view tree in typed fields for one delete button, two move
 * buttons and a name text. Both inflate overloads build the tree without attaching it, attach it
 * by hand if asked, and then pass it to bind. Bind looks up all four child views by id and builds
 * the object only once every lookup has succeeded. If a view is absent, bind throws for that one
 * view, naming it, so callers never get a partly bound object. Callers then read the public
 * fields, and getRoot returns the RelativeLayout root.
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

public final class LayoutUsedEntryBinding implements ViewBinding {
  @NonNull
  public final ImageView deleteEntryButton;

  @NonNull
  public final ImageView moveEntryDownButton;

  @NonNull
  public final ImageView moveEntryUpButton;

  @NonNull
  public final TextView nameText;

  @NonNull
  private final RelativeLayout rootView;

  private LayoutUsedEntryBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView deleteEntryButton, @NonNull ImageView moveEntryDownButton,
      @NonNull ImageView moveEntryUpButton, @NonNull TextView nameText) {
    this.rootView = rootView;
    this.deleteEntryButton = deleteEntryButton;
    this.moveEntryDownButton = moveEntryDownButton;
    this.moveEntryUpButton = moveEntryUpButton;
    this.nameText = nameText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUsedEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUsedEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attaching, so parent only supplies layout params; the addView below
    // does any attaching, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_used_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUsedEntryBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    missingId: {
      // Lookups run in a fixed order, so if several views are absent, the first one here is the
      // one named in the exception.
      id = R.id.delete_entry_button;
      ImageView deleteEntryButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteEntryButton == null) {
        break missingId;
      }

      id = R.id.move_entry_down_button;
      ImageView moveEntryDownButton = ViewBindings.findChildViewById(rootView, id);
      if (moveEntryDownButton == null) {
        break missingId;
      }

      id = R.id.move_entry_up_button;
      ImageView moveEntryUpButton = ViewBindings.findChildViewById(rootView, id);
      if (moveEntryUpButton == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new LayoutUsedEntryBinding((RelativeLayout) rootView, deleteEntryButton,
          moveEntryDownButton, moveEntryUpButton, nameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
