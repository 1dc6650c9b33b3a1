/*
 * Wraps factor_food_item, one row with count, title and total text views inside a LinearLayout
 * root. inflate and bind follow the same path: inflate, then find each child by ID, then build the
 * binding. The layout's snake_case IDs are stored in camelCase fields.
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

public final class FactorFoodItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtCount;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtTotal;

  private FactorFoodItemBinding(@NonNull LinearLayout rootView, @NonNull TextView txtCount,
      @NonNull TextView txtTitle, @NonNull TextView txtTotal) {
    this.rootView = rootView;
    this.txtCount = txtCount;
    this.txtTitle = txtTitle;
    this.txtTotal = txtTotal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FactorFoodItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FactorFoodItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for layout params but never attaches. Attaching happens below, and
    // only when asked.
    View root = inflater.inflate(R.layout.factor_food_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FactorFoodItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookup uses txt_count while the field is txtCount, so a renamed layout ID must be
      // changed in this constant.
      id = R.id.txt_count;
      TextView txtCount = ViewBindings.findChildViewById(rootView, id);
      if (txtCount == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Last check; if only txt_total is missing, the error names txt_total.
      id = R.id.txt_total;
      TextView txtTotal = ViewBindings.findChildViewById(rootView, id);
      if (txtTotal == null) {
        break missingId;
      }

      // Requires a LinearLayout root and all three text views found.
      return new FactorFoodItemBinding((LinearLayout) rootView, txtCount, txtTitle, txtTotal);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException message ends with the missing ID's resource name, such as
    // id/txt_title.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
