/*
 * Gives typed access to the views of the categorized_menu_items_food_details layout. The inflate
 * overloads inflate that layout and pass the result to bind, which looks up each required child by
 * ID and stores it. Here the background is a FrameLayout child, and the root LinearLayout is
 * reached only through getRoot.
 */
package com.dalbelix.saffron.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalbelix.saffron.R;

public final class CategorizedMenuItemsFoodDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout itemBackground;

  @NonNull
  public final TextView txtItemDescription;

  @NonNull
  public final TextView txtItemTitle;

  private CategorizedMenuItemsFoodDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout itemBackground, @NonNull TextView txtItemDescription,
      @NonNull TextView txtItemTitle) {
    this.rootView = rootView;
    this.itemBackground = itemBackground;
    this.txtItemDescription = txtItemDescription;
    this.txtItemTitle = txtItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategorizedMenuItemsFoodDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CategorizedMenuItemsFoodDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflating, so bind always receives the layout's own
    // root and not parent.
    View root = inflater.inflate(R.layout.categorized_menu_items_food_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategorizedMenuItemsFoodDetailsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first null. id keeps that view's ID for the error
    // message below.
    missingId: {
      id = R.id.itemBackground;
      FrameLayout itemBackground = ViewBindings.findChildViewById(rootView, id);
      if (itemBackground == null) {
        break missingId;
      }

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

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new CategorizedMenuItemsFoodDetailsBinding((LinearLayout) rootView, itemBackground,
          txtItemDescription, txtItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends in a NullPointerException, so no binding is ever returned with some
    // fields unset.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
