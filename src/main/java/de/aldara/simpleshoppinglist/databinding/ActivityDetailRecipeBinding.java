/*
 * Wraps the recipe-detail screen layout in one object whose final fields hold typed references to
 * each view that has an id, so callers can skip separate findViewById calls. A caller either
 * inflates the layout through one of the two inflate methods or passes an already inflated root to
 * bind. Either way, bind does the real work: it resolves every id in one fixed sequence and builds
 * the object through the private constructor. If any single view is absent, no binding is returned
 * and a NullPointerException naming the first missing id is thrown instead. Once built, the object
 * holds no mutable state; its fields never change after the constructor.
 */
package de.aldara.simpleshoppinglist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.aldara.simpleshoppinglist.R;

public final class ActivityDetailRecipeBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. Its type is RelativeLayout because bind casts
   * the supplied root to that class.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final FloatingActionButton addFloatingActionButton;

  @NonNull
  public final RelativeLayout amountContainer;

  @NonNull
  public final EditText amountText;

  @NonNull
  public final AutoCompleteTextView amountTypeText;

  @NonNull
  public final RelativeLayout cookingTab;

  @NonNull
  public final EditText cookingTextInput;

  /**
   * Declared as EditText even though its name ends in TextView; callers get the EditText API.
   */
  @NonNull
  public final EditText cookingTextView;

  @NonNull
  public final EditText descriptionTextInput;

  @NonNull
  public final ScrollView detailTab1;

  @NonNull
  public final RelativeLayout detailTab2;

  /**
   * The tab container that the two framework-id fields below, tabs and tabcontent, are looked up
   * alongside.
   */
  @NonNull
  public final TabHost detailsTabHost;

  @NonNull
  public final LinearLayout helpOverlay;

  @NonNull
  public final Button hideOverlay;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView imageView7;

  @NonNull
  public final ImageView imageView8;

  @NonNull
  public final ListView ingredientsListView;

  @NonNull
  public final LinearLayout keyboardhide;

  @NonNull
  public final RelativeLayout linkContainer;

  @NonNull
  public final TextView linkText;

  @NonNull
  public final EditText linkTextInput;

  @NonNull
  public final ProgressBar loadingImageCircle;

  @NonNull
  public final RelativeLayout loadingOverlay;

  @NonNull
  public final ImageButton minusButton;

  @NonNull
  public final TextView noEntriesExplanationText;

  @NonNull
  public final EditText noteTextInput;

  @NonNull
  public final RelativeLayout numberOfPersonsContainer;

  @NonNull
  public final EditText numberOfPersonsText;

  @NonNull
  public final ImageView openLinkImageview;

  @NonNull
  public final LinearLayout optionalContainer;

  @NonNull
  public final ImageButton plusButton;

  @NonNull
  public final TextView prepTimeDes;

  @NonNull
  public final EditText prepTimeText;

  @NonNull
  public final LinearLayout preparationTimeContainer;

  @NonNull
  public final RelativeLayout priceContainer;

  @NonNull
  public final TextView priceSumText;

  @NonNull
  public final EditText priceTextInput;

  @NonNull
  public final AutoCompleteTextView sectionAutoText;

  @NonNull
  public final RelativeLayout sectionContainer;

  @NonNull
  public final Button shareButton;

  /**
   * Resolved from the platform id android.R.id.tabcontent instead of an app id, unlike most fields
   * here.
   */
  @NonNull
  public final FrameLayout tabcontent;

  /**
   * Resolved from the platform id android.R.id.tabs; together with tabcontent these are the two
   * lookups that use the framework's own R class.
   */
  @NonNull
  public final TabWidget tabs;

  @NonNull
  public final TextView textView17;

  @NonNull
  public final TextView textView27;

  @NonNull
  public final TextView textView28;

  @NonNull
  public final TextView textView29;

  @NonNull
  public final TextView textView37;

  @NonNull
  public final TextView textView38;

  @NonNull
  public final TextView textView48;

  @NonNull
  public final TextView textView49;

  @NonNull
  public final TextView textView50;

  @NonNull
  public final TextView textView51;

  @NonNull
  public final TextView textView52;

  @NonNull
  public final TextView textView53;

  @NonNull
  public final TextView textView55;

  @NonNull
  public final TextView textView58;

  @NonNull
  public final TextView textView59;

  @NonNull
  public final LinearLayout timerContainer;

  @NonNull
  public final ProgressBar uploadingRecipeProgress;

  /**
   * Only bind calls this, after every lookup has produced a non-null view. No argument is checked
   * here, so the non-null guarantee rests entirely on bind. Because many parameters share a type,
   * such as the fifteen TextView textViewNN parameters in a row, swapping two in the call would
   * still compile but bind views to the wrong fields.
   */
  private ActivityDetailRecipeBinding(@NonNull RelativeLayout rootView, @NonNull AdView adView,
      @NonNull FloatingActionButton addFloatingActionButton,
      @NonNull RelativeLayout amountContainer, @NonNull EditText amountText,
      @NonNull AutoCompleteTextView amountTypeText, @NonNull RelativeLayout cookingTab,
      @NonNull EditText cookingTextInput, @NonNull EditText cookingTextView,
      @NonNull EditText descriptionTextInput, @NonNull ScrollView detailTab1,
      @NonNull RelativeLayout detailTab2, @NonNull TabHost detailsTabHost,
      @NonNull LinearLayout helpOverlay, @NonNull Button hideOverlay, @NonNull ImageView image,
      @NonNull ImageView imageView7, @NonNull ImageView imageView8,
      @NonNull ListView ingredientsListView, @NonNull LinearLayout keyboardhide,
      @NonNull RelativeLayout linkContainer, @NonNull TextView linkText,
      @NonNull EditText linkTextInput, @NonNull ProgressBar loadingImageCircle,
      @NonNull RelativeLayout loadingOverlay, @NonNull ImageButton minusButton,
      @NonNull TextView noEntriesExplanationText, @NonNull EditText noteTextInput,
      @NonNull RelativeLayout numberOfPersonsContainer, @NonNull EditText numberOfPersonsText,
      @NonNull ImageView openLinkImageview, @NonNull LinearLayout optionalContainer,
      @NonNull ImageButton plusButton, @NonNull TextView prepTimeDes,
      @NonNull EditText prepTimeText, @NonNull LinearLayout preparationTimeContainer,
      @NonNull RelativeLayout priceContainer, @NonNull TextView priceSumText,
      @NonNull EditText priceTextInput, @NonNull AutoCompleteTextView sectionAutoText,
      @NonNull RelativeLayout sectionContainer, @NonNull Button shareButton,
      @NonNull FrameLayout tabcontent, @NonNull TabWidget tabs, @NonNull TextView textView17,
      @NonNull TextView textView27, @NonNull TextView textView28, @NonNull TextView textView29,
      @NonNull TextView textView37, @NonNull TextView textView38, @NonNull TextView textView48,
      @NonNull TextView textView49, @NonNull TextView textView50, @NonNull TextView textView51,
      @NonNull TextView textView52, @NonNull TextView textView53, @NonNull TextView textView55,
      @NonNull TextView textView58, @NonNull TextView textView59,
      @NonNull LinearLayout timerContainer, @NonNull ProgressBar uploadingRecipeProgress) {
    // Plain field assignment in the same order as the declarations; nothing is copied or
    // re-looked-up.
    this.rootView = rootView;
    this.adView = adView;
    this.addFloatingActionButton = addFloatingActionButton;
    this.amountContainer = amountContainer;
    this.amountText = amountText;
    this.amountTypeText = amountTypeText;
    this.cookingTab = cookingTab;
    this.cookingTextInput = cookingTextInput;
    this.cookingTextView = cookingTextView;
    this.descriptionTextInput = descriptionTextInput;
    this.detailTab1 = detailTab1;
    this.detailTab2 = detailTab2;
    this.detailsTabHost = detailsTabHost;
    this.helpOverlay = helpOverlay;
    this.hideOverlay = hideOverlay;
    this.image = image;
    this.imageView7 = imageView7;
    this.imageView8 = imageView8;
    this.ingredientsListView = ingredientsListView;
    this.keyboardhide = keyboardhide;
    this.linkContainer = linkContainer;
    this.linkText = linkText;
    this.linkTextInput = linkTextInput;
    this.loadingImageCircle = loadingImageCircle;
    this.loadingOverlay = loadingOverlay;
    this.minusButton = minusButton;
    this.noEntriesExplanationText = noEntriesExplanationText;
    this.noteTextInput = noteTextInput;
    this.numberOfPersonsContainer = numberOfPersonsContainer;
    this.numberOfPersonsText = numberOfPersonsText;
    this.openLinkImageview = openLinkImageview;
    this.optionalContainer = optionalContainer;
    this.plusButton = plusButton;
    this.prepTimeDes = prepTimeDes;
    this.prepTimeText = prepTimeText;
    this.preparationTimeContainer = preparationTimeContainer;
    this.priceContainer = priceContainer;
    this.priceSumText = priceSumText;
    this.priceTextInput = priceTextInput;
    this.sectionAutoText = sectionAutoText;
    this.sectionContainer = sectionContainer;
    this.shareButton = shareButton;
    this.tabcontent = tabcontent;
    this.tabs = tabs;
    this.textView17 = textView17;
    this.textView27 = textView27;
    this.textView28 = textView28;
    this.textView29 = textView29;
    this.textView37 = textView37;
    this.textView38 = textView38;
    this.textView48 = textView48;
    this.textView49 = textView49;
    this.textView50 = textView50;
    this.textView51 = textView51;
    this.textView52 = textView52;
    this.textView53 = textView53;
    this.textView55 = textView55;
    this.textView58 = textView58;
    this.textView59 = textView59;
    this.timerContainer = timerContainer;
    this.uploadingRecipeProgress = uploadingRecipeProgress;
  }

  /**
   * Returns the same root view that bind received, typed as RelativeLayout, satisfying the
   * ViewBinding contract so an activity can pass it to setContentView.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent: delegates with parent null and attachToParent false. With a
   * null parent, LayoutInflater does not generate layout params for the root from a container, so
   * the root's own layout_width and layout_height take effect only once it is added to a parent
   * that applies them.
   */
  @NonNull
  public static ActivityDetailRecipeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since parent.addView is called on it
   * directly; a null parent with true ends in a NullPointerException before bind runs. When parent
   * is non-null, it still supplies layout params to the inflated root even if the root is not
   * attached.
   */
  @NonNull
  public static ActivityDetailRecipeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag to inflate is always false, and attaching is done separately below. As a
    // result, the returned root is always the inflated layout root itself, never the parent, which
    // is what bind needs to search from.
    View root = inflater.inflate(R.layout.activity_detail_recipe, parent, false);
    if (attachToParent) {
      // Attaching happens before bind, so if a required view is missing the root is already in the
      // parent when the exception is thrown.
      parent.addView(root);
    }
    // Delegating here keeps a single lookup path; the two inflate overloads and direct callers of
    // bind all apply the same missing-view check.
    return bind(root);
  }

  /**
   * Looks up each expected id under rootView in a fixed sequence and stops at the first one that
   * resolves to null. The local id always holds the last id attempted, so after a break it
   * identifies exactly which view was missing. Only when every lookup succeeds does control reach
   * the constructor call at the end of the labeled block.
   */
  @NonNull
  public static ActivityDetailRecipeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets every null check jump out with break straight to the error path after
    // the block, skipping the return. The success path leaves the block by returning, so the code
    // after the block runs only on failure.
    missingId: {
      // Each step first stores the id in the shared variable and then looks it up. That order
      // matters: if the assignment came after the lookup, a failure would report the previous id.
      id = R.id.adView;
      // ViewBindings.findChildViewById searches the views inside rootView and returns null instead
      // of throwing when nothing matches. The result is assigned to the declared type without an
      // explicit cast, so a view of a different class under the same id would fail with
      // ClassCastException here rather than at the null check.
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.add_floating_action_button;
      FloatingActionButton addFloatingActionButton = ViewBindings.findChildViewById(rootView, id);
      if (addFloatingActionButton == null) {
        break missingId;
      }

      id = R.id.amount_container;
      RelativeLayout amountContainer = ViewBindings.findChildViewById(rootView, id);
      if (amountContainer == null) {
        break missingId;
      }

      id = R.id.amount_text;
      EditText amountText = ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      id = R.id.amount_type_text;
      AutoCompleteTextView amountTypeText = ViewBindings.findChildViewById(rootView, id);
      if (amountTypeText == null) {
        break missingId;
      }

      id = R.id.cooking_tab;
      RelativeLayout cookingTab = ViewBindings.findChildViewById(rootView, id);
      if (cookingTab == null) {
        break missingId;
      }

      id = R.id.cooking_text_input;
      EditText cookingTextInput = ViewBindings.findChildViewById(rootView, id);
      if (cookingTextInput == null) {
        break missingId;
      }

      id = R.id.cooking_text_view;
      EditText cookingTextView = ViewBindings.findChildViewById(rootView, id);
      if (cookingTextView == null) {
        break missingId;
      }

      id = R.id.description_text_input;
      EditText descriptionTextInput = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextInput == null) {
        break missingId;
      }

      id = R.id.detail_tab1;
      ScrollView detailTab1 = ViewBindings.findChildViewById(rootView, id);
      if (detailTab1 == null) {
        break missingId;
      }

      id = R.id.detail_tab2;
      RelativeLayout detailTab2 = ViewBindings.findChildViewById(rootView, id);
      if (detailTab2 == null) {
        break missingId;
      }

      id = R.id.details_tab_host;
      TabHost detailsTabHost = ViewBindings.findChildViewById(rootView, id);
      if (detailsTabHost == null) {
        break missingId;
      }

      id = R.id.help_overlay;
      LinearLayout helpOverlay = ViewBindings.findChildViewById(rootView, id);
      if (helpOverlay == null) {
        break missingId;
      }

      id = R.id.hide_overlay;
      Button hideOverlay = ViewBindings.findChildViewById(rootView, id);
      if (hideOverlay == null) {
        break missingId;
      }

      // An id named simply image resolves here like any other; its lookup and failure handling are
      // identical to the rest.
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.imageView7;
      ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
      if (imageView7 == null) {
        break missingId;
      }

      id = R.id.imageView8;
      ImageView imageView8 = ViewBindings.findChildViewById(rootView, id);
      if (imageView8 == null) {
        break missingId;
      }

      id = R.id.ingredients_list_view;
      ListView ingredientsListView = ViewBindings.findChildViewById(rootView, id);
      if (ingredientsListView == null) {
        break missingId;
      }

      // Same pattern for the keyboardhide id, whose name is used as it stands in both R.id and the
      // field.
      id = R.id.keyboardhide;
      LinearLayout keyboardhide = ViewBindings.findChildViewById(rootView, id);
      if (keyboardhide == null) {
        break missingId;
      }

      id = R.id.link_container;
      RelativeLayout linkContainer = ViewBindings.findChildViewById(rootView, id);
      if (linkContainer == null) {
        break missingId;
      }

      id = R.id.link_text;
      TextView linkText = ViewBindings.findChildViewById(rootView, id);
      if (linkText == null) {
        break missingId;
      }

      id = R.id.link_text_input;
      EditText linkTextInput = ViewBindings.findChildViewById(rootView, id);
      if (linkTextInput == null) {
        break missingId;
      }

      id = R.id.loading_image_circle;
      ProgressBar loadingImageCircle = ViewBindings.findChildViewById(rootView, id);
      if (loadingImageCircle == null) {
        break missingId;
      }

      id = R.id.loading_overlay;
      RelativeLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.minus_button;
      ImageButton minusButton = ViewBindings.findChildViewById(rootView, id);
      if (minusButton == null) {
        break missingId;
      }

      id = R.id.no_entries_explanation_text;
      TextView noEntriesExplanationText = ViewBindings.findChildViewById(rootView, id);
      if (noEntriesExplanationText == null) {
        break missingId;
      }

      id = R.id.note_text_input;
      EditText noteTextInput = ViewBindings.findChildViewById(rootView, id);
      if (noteTextInput == null) {
        break missingId;
      }

      id = R.id.number_of_persons_container;
      RelativeLayout numberOfPersonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (numberOfPersonsContainer == null) {
        break missingId;
      }

      id = R.id.number_of_persons_text;
      EditText numberOfPersonsText = ViewBindings.findChildViewById(rootView, id);
      if (numberOfPersonsText == null) {
        break missingId;
      }

      id = R.id.open_link_imageview;
      ImageView openLinkImageview = ViewBindings.findChildViewById(rootView, id);
      if (openLinkImageview == null) {
        break missingId;
      }

      id = R.id.optional_container;
      LinearLayout optionalContainer = ViewBindings.findChildViewById(rootView, id);
      if (optionalContainer == null) {
        break missingId;
      }

      id = R.id.plus_button;
      ImageButton plusButton = ViewBindings.findChildViewById(rootView, id);
      if (plusButton == null) {
        break missingId;
      }

      // From here the ids switch to camelCase resource names such as prepTimeDes and
      // priceContainer, while the field names stay camelCase throughout; the R.id constant must
      // match the layout exactly either way.
      id = R.id.prepTimeDes;
      TextView prepTimeDes = ViewBindings.findChildViewById(rootView, id);
      if (prepTimeDes == null) {
        break missingId;
      }

      id = R.id.prepTimeText;
      EditText prepTimeText = ViewBindings.findChildViewById(rootView, id);
      if (prepTimeText == null) {
        break missingId;
      }

      id = R.id.preparationTimeContainer;
      LinearLayout preparationTimeContainer = ViewBindings.findChildViewById(rootView, id);
      if (preparationTimeContainer == null) {
        break missingId;
      }

      id = R.id.priceContainer;
      RelativeLayout priceContainer = ViewBindings.findChildViewById(rootView, id);
      if (priceContainer == null) {
        break missingId;
      }

      // Back to snake_case resource names, as in price_sum_text; the field is still named
      // priceSumText.
      id = R.id.price_sum_text;
      TextView priceSumText = ViewBindings.findChildViewById(rootView, id);
      if (priceSumText == null) {
        break missingId;
      }

      id = R.id.price_text_input;
      EditText priceTextInput = ViewBindings.findChildViewById(rootView, id);
      if (priceTextInput == null) {
        break missingId;
      }

      id = R.id.section_auto_text;
      AutoCompleteTextView sectionAutoText = ViewBindings.findChildViewById(rootView, id);
      if (sectionAutoText == null) {
        break missingId;
      }

      id = R.id.section_container;
      RelativeLayout sectionContainer = ViewBindings.findChildViewById(rootView, id);
      if (sectionContainer == null) {
        break missingId;
      }

      id = R.id.share_button;
      Button shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      // Uses android.R.id, not the app's R.id. For example, if the layout lacked this view, id
      // would be android.R.id.tabcontent at the break and the reported resource name would take
      // the form "android:id/tabcontent".
      id = android.R.id.tabcontent;
      FrameLayout tabcontent = ViewBindings.findChildViewById(rootView, id);
      if (tabcontent == null) {
        break missingId;
      }

      // Also a platform id; a failure here is reported under the android package instead of the
      // app package.
      id = android.R.id.tabs;
      TabWidget tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // The numbered TextView ids are checked one by one in ascending order: 17, 27, 28, 29, 37,
      // 38, 48 to 53, 55, 58, 59. If both textView50 and textView58 were missing, only textView50
      // would be reported, because the first null ends the search.
      id = R.id.textView17;
      TextView textView17 = ViewBindings.findChildViewById(rootView, id);
      if (textView17 == null) {
        break missingId;
      }

      id = R.id.textView27;
      TextView textView27 = ViewBindings.findChildViewById(rootView, id);
      if (textView27 == null) {
        break missingId;
      }

      id = R.id.textView28;
      TextView textView28 = ViewBindings.findChildViewById(rootView, id);
      if (textView28 == null) {
        break missingId;
      }

      id = R.id.textView29;
      TextView textView29 = ViewBindings.findChildViewById(rootView, id);
      if (textView29 == null) {
        break missingId;
      }

      id = R.id.textView37;
      TextView textView37 = ViewBindings.findChildViewById(rootView, id);
      if (textView37 == null) {
        break missingId;
      }

      id = R.id.textView38;
      TextView textView38 = ViewBindings.findChildViewById(rootView, id);
      if (textView38 == null) {
        break missingId;
      }

      id = R.id.textView48;
      TextView textView48 = ViewBindings.findChildViewById(rootView, id);
      if (textView48 == null) {
        break missingId;
      }

      id = R.id.textView49;
      TextView textView49 = ViewBindings.findChildViewById(rootView, id);
      if (textView49 == null) {
        break missingId;
      }

      id = R.id.textView50;
      TextView textView50 = ViewBindings.findChildViewById(rootView, id);
      if (textView50 == null) {
        break missingId;
      }

      id = R.id.textView51;
      TextView textView51 = ViewBindings.findChildViewById(rootView, id);
      if (textView51 == null) {
        break missingId;
      }

      id = R.id.textView52;
      TextView textView52 = ViewBindings.findChildViewById(rootView, id);
      if (textView52 == null) {
        break missingId;
      }

      id = R.id.textView53;
      TextView textView53 = ViewBindings.findChildViewById(rootView, id);
      if (textView53 == null) {
        break missingId;
      }

      id = R.id.textView55;
      TextView textView55 = ViewBindings.findChildViewById(rootView, id);
      if (textView55 == null) {
        break missingId;
      }

      id = R.id.textView58;
      TextView textView58 = ViewBindings.findChildViewById(rootView, id);
      if (textView58 == null) {
        break missingId;
      }

      id = R.id.textView59;
      TextView textView59 = ViewBindings.findChildViewById(rootView, id);
      if (textView59 == null) {
        break missingId;
      }

      id = R.id.timer_container;
      LinearLayout timerContainer = ViewBindings.findChildViewById(rootView, id);
      if (timerContainer == null) {
        break missingId;
      }

      // Last lookup in the chain; reaching past this check means all sixty-one views after the
      // root were found.
      id = R.id.uploading_recipe_progress;
      ProgressBar uploadingRecipeProgress = ViewBindings.findChildViewById(rootView, id);
      if (uploadingRecipeProgress == null) {
        break missingId;
      }

      // The cast to RelativeLayout is not guarded. A root of another class passes every lookup
      // above and then fails here with ClassCastException instead of the NullPointerException used
      // for missing views. Arguments must follow the constructor's parameter order exactly.
      return new ActivityDetailRecipeBinding((RelativeLayout) rootView, adView,
          addFloatingActionButton, amountContainer, amountText, amountTypeText, cookingTab,
          cookingTextInput, cookingTextView, descriptionTextInput, detailTab1, detailTab2,
          detailsTabHost, helpOverlay, hideOverlay, image, imageView7, imageView8,
          ingredientsListView, keyboardhide, linkContainer, linkText, linkTextInput,
          loadingImageCircle, loadingOverlay, minusButton, noEntriesExplanationText, noteTextInput,
          numberOfPersonsContainer, numberOfPersonsText, openLinkImageview, optionalContainer,
          plusButton, prepTimeDes, prepTimeText, preparationTimeContainer, priceContainer,
          priceSumText, priceTextInput, sectionAutoText, sectionContainer, shareButton, tabcontent,
          tabs, textView17, textView27, textView28, textView29, textView37, textView38, textView48,
          textView49, textView50, textView51, textView52, textView53, textView55, textView58,
          textView59, timerContainer, uploadingRecipeProgress);
    }
    // Converts the numeric id into a readable "package:type/entry" name, for example
    // "de.aldara.simpleshoppinglist:id/share_button". The message then names the layout entry
    // rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Uses NullPointerException to signal a missing required view, so callers see the same
    // exception type whichever view is absent. getResourceName would itself throw
    // Resources.NotFoundException if id had no resource entry, but id here always comes from an R
    // class constant assigned just before the failed lookup.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
