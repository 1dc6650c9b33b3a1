/*
 * Wraps the categorized_menu_items_details layout so callers reach its views through typed fields
 * instead of repeated lookups. Both inflate overloads end in bind, which finds each required child
 * by ID and builds the instance. If any child is missing, bind throws an exception that names its
 * ID. The root LinearLayout is also exposed as linerLayoutParentBackground.
 */
package com.dalbelix.saffron.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalbelix.saffron.R;

public final class CategorizedMenuItemsDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemBackground;

  /**
   * Holds the same object as the root view, because bind assigns the cast root here rather than
   * searching for a child.
   */
  @NonNull
  public final LinearLayout linerLayoutParentBackground;

  @NonNull
  public final TextView txtItemDescription;

  @NonNull
  public final TextView txtItemTitle;

  private CategorizedMenuItemsDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout itemBackground, @NonNull LinearLayout linerLayoutParentBackground,
      @NonNull TextView txtItemDescription, @NonNull TextView txtItemTitle) {
    this.rootView = rootView;
    this.itemBackground = itemBackground;
    this.linerLayoutParentBackground = linerLayoutParentBackground;
    this.txtItemDescription = txtItemDescription;
    this.txtItemTitle = txtItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategorizedMenuItemsDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CategorizedMenuItemsDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater build layout params from
    // parent without adding the view yet. When attachToParent is true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.categorized_menu_items_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategorizedMenuItemsDetailsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching. Breaking out of this labeled block
    // therefore leaves id naming the first view that was not found.
    missingId: {
      id = R.id.itemBackground;
      LinearLayout itemBackground = ViewBindings.findChildViewById(rootView, id);
      if (itemBackground == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout's root is not a LinearLayout.
      LinearLayout linerLayoutParentBackground = (LinearLayout) rootView;

      id = R.id.txtItemDescription;
      TextView txtItemDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtItemDescription == null) {
        break missingId;
      }

      id = R.id.txtItemTitle;
      TextView txtItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtItemTitle == null) {
        break missingId;
      }

      return new CategorizedMenuItemsDetailsBinding((LinearLayout) rootView, itemBackground,
          linerLayoutParentBackground, txtItemDescription, txtItemTitle);
    }
    // Turns the numeric ID into its resource name, so a missing txtItemTitle gives a message that
    // ends in id/txtItemTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
