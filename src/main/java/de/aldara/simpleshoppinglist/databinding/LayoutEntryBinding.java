/*
 * Gives typed access to the fifteen named children of the entry row layout: the amount, category,
 * title and note texts, the checkbox, the picture views, the delete and move buttons, their
 * containers and mark_color_circle. inflate creates the row from layout_entry, optionally adding
 * it to a parent, and passes the root to bind. bind finds each child by id and returns a holder
 * with every field set, or throws naming the first id it could not find.
 */
package de.aldara.simpleshoppinglist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.aldara.simpleshoppinglist.R;

public final class LayoutEntryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView amountText;

  @NonNull
  public final TextView categoryText;

  @NonNull
  public final ImageView deleteEntryButton;

  @NonNull
  public final CheckBox entryCheckbox;

  @NonNull
  public final LinearLayout entryCheckboxContainer;

  @NonNull
  public final ImageView entryPictureImageview;

  @NonNull
  public final LinearLayout entryPicturesContainer;

  @NonNull
  public final TextView iabTitle;

  /**
   * Held as a plain View, so only View methods apply to it without a cast.
   */
  @NonNull
  public final View markColorCircle;

  @NonNull
  public final ImageView moveDownButton;

  @NonNull
  public final ImageView moveUpButton;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final LinearLayout orderActionsContainer;

  @NonNull
  public final ImageView picturesAvailableImage;

  @NonNull
  public final LinearLayout textContainer;

  /**
   * Private so that bind is the only path to an instance, which is what lets every field be
   * declared non-null.
   */
  private LayoutEntryBinding(@NonNull RelativeLayout rootView, @NonNull TextView amountText,
      @NonNull TextView categoryText, @NonNull ImageView deleteEntryButton,
      @NonNull CheckBox entryCheckbox, @NonNull LinearLayout entryCheckboxContainer,
      @NonNull ImageView entryPictureImageview, @NonNull LinearLayout entryPicturesContainer,
      @NonNull TextView iabTitle, @NonNull View markColorCircle, @NonNull ImageView moveDownButton,
      @NonNull ImageView moveUpButton, @NonNull TextView noteText,
      @NonNull LinearLayout orderActionsContainer, @NonNull ImageView picturesAvailableImage,
      @NonNull LinearLayout textContainer) {
    this.rootView = rootView;
    this.amountText = amountText;
    this.categoryText = categoryText;
    this.deleteEntryButton = deleteEntryButton;
    this.entryCheckbox = entryCheckbox;
    this.entryCheckboxContainer = entryCheckboxContainer;
    this.entryPictureImageview = entryPictureImageview;
    this.entryPicturesContainer = entryPicturesContainer;
    this.iabTitle = iabTitle;
    this.markColorCircle = markColorCircle;
    this.moveDownButton = moveDownButton;
    this.moveUpButton = moveUpButton;
    this.noteText = noteText;
    this.orderActionsContainer = orderActionsContainer;
    this.picturesAvailableImage = picturesAvailableImage;
    this.textContainer = textContainer;
  }

  /**
   * Returns the same RelativeLayout that bind received, typed as RelativeLayout rather than View.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container from which to build the root's layout
   * parameters.
   */
  @NonNull
  public static LayoutEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; when attachToParent is true the root is added by addView
    // instead, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEntryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The fifteen lookups run in field order; since id is overwritten before each one, a break
    // leaves the failing id in it, e.g. with both moveDownButton and note_text absent the message
    // names moveDownButton.
    missingId: {
      id = R.id.amount_text;
      // findChildViewById searches below rootView, and with a duplicated id the first match in
      // tree order is kept; a view of another type under amount_text fails here with a
      // ClassCastException.
      TextView amountText = ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      id = R.id.category_text;
      TextView categoryText = ViewBindings.findChildViewById(rootView, id);
      if (categoryText == null) {
        break missingId;
      }

      id = R.id.delete_entry_button;
      ImageView deleteEntryButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteEntryButton == null) {
        break missingId;
      }

      id = R.id.entry_checkbox;
      CheckBox entryCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (entryCheckbox == null) {
        break missingId;
      }

      id = R.id.entry_checkbox_container;
      LinearLayout entryCheckboxContainer = ViewBindings.findChildViewById(rootView, id);
      if (entryCheckboxContainer == null) {
        break missingId;
      }

      id = R.id.entry_picture_imageview;
      ImageView entryPictureImageview = ViewBindings.findChildViewById(rootView, id);
      if (entryPictureImageview == null) {
        break missingId;
      }

      id = R.id.entry_pictures_container;
      LinearLayout entryPicturesContainer = ViewBindings.findChildViewById(rootView, id);
      if (entryPicturesContainer == null) {
        break missingId;
      }

      id = R.id.iab_title;
      TextView iabTitle = ViewBindings.findChildViewById(rootView, id);
      if (iabTitle == null) {
        break missingId;
      }

      id = R.id.mark_color_circle;
      // Any View subclass satisfies this lookup, since the field type is View itself.
      View markColorCircle = ViewBindings.findChildViewById(rootView, id);
      if (markColorCircle == null) {
        break missingId;
      }

      id = R.id.moveDownButton;
      ImageView moveDownButton = ViewBindings.findChildViewById(rootView, id);
      if (moveDownButton == null) {
        break missingId;
      }

      id = R.id.moveUpButton;
      ImageView moveUpButton = ViewBindings.findChildViewById(rootView, id);
      if (moveUpButton == null) {
        break missingId;
      }

      id = R.id.note_text;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.orderActionsContainer;
      LinearLayout orderActionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (orderActionsContainer == null) {
        break missingId;
      }

      id = R.id.pictures_available_image;
      ImageView picturesAvailableImage = ViewBindings.findChildViewById(rootView, id);
      if (picturesAvailableImage == null) {
        break missingId;
      }

      id = R.id.text_container;
      LinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout.
      return new LayoutEntryBinding((RelativeLayout) rootView, amountText, categoryText,
          deleteEntryButton, entryCheckbox, entryCheckboxContainer, entryPictureImageview,
          entryPicturesContainer, iabTitle, markColorCircle, moveDownButton, moveUpButton, noteText,
          orderActionsContainer, picturesAvailableImage, textContainer);
    }
    // getResourceName formats the stored id as package:id/name; an id absent from these resources
    // would raise Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
