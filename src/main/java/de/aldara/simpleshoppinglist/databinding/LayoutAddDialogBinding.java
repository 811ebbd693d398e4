/*
 * Gives typed access to the nine named children of the add dialog layout, among them the entry,
 * amount, amount type, price, note and section inputs. The one-argument inflate passes no parent
 * and no attachment to the three-argument one, which inflates the layout, optionally adds it to
 * the parent and hands the root to bind. bind resolves every child by id and builds the holder
 * through the private constructor, or throws naming the first missing id, so a returned holder
 * never has a null field.
 */
package de.aldara.simpleshoppinglist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.aldara.simpleshoppinglist.R;

public final class LayoutAddDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout amountExtra;

  @NonNull
  public final EditText amountText;

  /**
   * amountTypeText, entryAutoCompleteText and sectionAutoText are AutoCompleteTextViews, so
   * callers can attach suggestion adapters to them, unlike the plain EditText fields.
   */
  @NonNull
  public final AutoCompleteTextView amountTypeText;

  @NonNull
  public final AutoCompleteTextView entryAutoCompleteText;

  @NonNull
  public final EditText entryNoteInput;

  @NonNull
  public final EditText priceText;

  @NonNull
  public final TextView scrapeableRecipeInfoTextView;

  @NonNull
  public final AutoCompleteTextView sectionAutoText;

  @NonNull
  public final TextView textView56;

  private LayoutAddDialogBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout amountExtra, @NonNull EditText amountText,
      @NonNull AutoCompleteTextView amountTypeText,
      @NonNull AutoCompleteTextView entryAutoCompleteText, @NonNull EditText entryNoteInput,
      @NonNull EditText priceText, @NonNull TextView scrapeableRecipeInfoTextView,
      @NonNull AutoCompleteTextView sectionAutoText, @NonNull TextView textView56) {
    this.rootView = rootView;
    this.amountExtra = amountExtra;
    this.amountText = amountText;
    this.amountTypeText = amountTypeText;
    this.entryAutoCompleteText = entryAutoCompleteText;
    this.entryNoteInput = entryNoteInput;
    this.priceText = priceText;
    this.scrapeableRecipeInfoTextView = scrapeableRecipeInfoTextView;
    this.sectionAutoText = sectionAutoText;
    this.textView56 = textView56;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAddDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAddDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; the parent only informs the root's layout parameters,
    // and the addView below does the attaching, which requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.layout_add_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so a missing view throws while the root may already sit in parent.
    return bind(root);
  }

  @NonNull
  public static LayoutAddDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups go from amount_extra to textView56; if amount_text and price_text are both missing,
    // id still holds amount_text at the break, so only that one is reported.
    missingId: {
      id = R.id.amount_extra;
      RelativeLayout amountExtra = ViewBindings.findChildViewById(rootView, id);
      if (amountExtra == null) {
        break missingId;
      }

      id = R.id.amount_text;
      EditText amountText = ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      id = R.id.amount_type_text;
      // A view of another class under this id fails at this assignment with a ClassCastException
      // rather than the missing-view error.
      AutoCompleteTextView amountTypeText = ViewBindings.findChildViewById(rootView, id);
      if (amountTypeText == null) {
        break missingId;
      }

      id = R.id.entry_auto_complete_text;
      AutoCompleteTextView entryAutoCompleteText = ViewBindings.findChildViewById(rootView, id);
      if (entryAutoCompleteText == null) {
        break missingId;
      }

      id = R.id.entry_note_input;
      EditText entryNoteInput = ViewBindings.findChildViewById(rootView, id);
      if (entryNoteInput == null) {
        break missingId;
      }

      id = R.id.price_text;
      EditText priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.scrapeableRecipeInfoTextView;
      TextView scrapeableRecipeInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (scrapeableRecipeInfoTextView == null) {
        break missingId;
      }

      id = R.id.section_auto_text;
      AutoCompleteTextView sectionAutoText = ViewBindings.findChildViewById(rootView, id);
      if (sectionAutoText == null) {
        break missingId;
      }

      id = R.id.textView56;
      TextView textView56 = ViewBindings.findChildViewById(rootView, id);
      if (textView56 == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new LayoutAddDialogBinding((LinearLayout) rootView, amountExtra, amountText,
          amountTypeText, entryAutoCompleteText, entryNoteInput, priceText,
          scrapeableRecipeInfoTextView, sectionAutoText, textView56);
    }
    // The message carries the resource name, in package:id/name form, of the id that caused the
    // break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
