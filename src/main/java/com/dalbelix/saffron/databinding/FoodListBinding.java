/*
 * Binds the food_list layout, a LinearLayout root with two required TextViews exposed as final
 * fields, txtFoodAmount and txtFoodTitle. Both inflate overloads end in bind. bind looks up the
 * amount view first and the title view second, then either constructs the binding or throws naming
 * the first id that was missing.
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

public final class FoodListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtFoodAmount;

  @NonNull
  public final TextView txtFoodTitle;

  private FoodListBinding(@NonNull LinearLayout rootView, @NonNull TextView txtFoodAmount,
      @NonNull TextView txtFoodTitle) {
    this.rootView = rootView;
    this.txtFoodAmount = txtFoodAmount;
    this.txtFoodTitle = txtFoodTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FoodListBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the returned root is detached and has no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FoodListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent lets the inflater create fitting layout params for the root. Attaching
    // happens separately, and attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.food_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FoodListBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.txtFoodAmount;
      TextView txtFoodAmount = ViewBindings.findChildViewById(rootView, id);
      if (txtFoodAmount == null) {
        break missingId;
      }

      id = R.id.txtFoodTitle;
      TextView txtFoodTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtFoodTitle == null) {
        break missingId;
      }

      // Reached only when both views were found. The root is cast to LinearLayout, so any other
      // root class fails with ClassCastException.
      return new FoodListBinding((LinearLayout) rootView, txtFoodAmount, txtFoodTitle);
    }
    // For example, if both views are missing, only R.id.txtFoodAmount is reported, because the
    // first failed lookup breaks out and the title is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
