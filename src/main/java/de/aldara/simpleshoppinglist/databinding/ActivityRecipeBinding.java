/*
 * Connects the activity_recipe layout to typed fields for its six child views. The inflate
 * overloads inflate the layout and pass its root to bind. bind looks each view up by id in a fixed
 * order. It then either builds the object through the private constructor or throws, naming the
 * first id it could not find. Because the constructor is private, bind is the only way to obtain
 * an instance.
 */
package de.aldara.simpleshoppinglist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import de.aldara.simpleshoppinglist.R;

/**
 * Holds typed references to the views of activity_recipe, whose root is a CoordinatorLayout.
 * Every field is non-null after bind.
 */
public final class ActivityRecipeBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton addFloatingActionButton;

  @NonNull
  public final View blackOverlay;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewPager2 viewPager;

  private ActivityRecipeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton addFloatingActionButton, @NonNull View blackOverlay,
      @NonNull ImageView imageView, @NonNull TabLayout tabLayout, @NonNull Toolbar toolbar,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.addFloatingActionButton = addFloatingActionButton;
    this.blackOverlay = blackOverlay;
    this.imageView = imageView;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecipeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout_ attributes of the root are not applied, since there is no
    // container to build layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecipeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and adds the view afterwards, so bind receives the layout's
    // own root. Passing true would make inflate return the parent instead.
    View root = inflater.inflate(R.layout.activity_recipe, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecipeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Example: with the button present but blackOverlay missing, the break leaves id set to
    // R.id.blackOverlay, and that is the name the exception reports.
    missingId: {
      id = R.id.add_floating_action_button;
      FloatingActionButton addFloatingActionButton = ViewBindings.findChildViewById(rootView, id);
      if (addFloatingActionButton == null) {
        break missingId;
      }

      id = R.id.blackOverlay;
      View blackOverlay = ViewBindings.findChildViewById(rootView, id);
      if (blackOverlay == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a CoordinatorLayout, such as a view
      // from another layout that holds the same ids.
      return new ActivityRecipeBinding((CoordinatorLayout) rootView, addFloatingActionButton,
          blackOverlay, imageView, tabLayout, toolbar, viewPager);
    }
    // getResourceName gives the full package:type/name form, so the message names the exact id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
