/*
 * Binds the food_category_list layout, a LinearLayout root holding one required TextView,
 * txtCategoryName. inflate creates the tree and passes the root to bind. bind checks that the
 * TextView exists before building the binding and otherwise throws with its resource name.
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

public final class FoodCategoryListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtCategoryName;

  private FoodCategoryListBinding(@NonNull LinearLayout rootView,
      @NonNull TextView txtCategoryName) {
    this.rootView = rootView;
    this.txtCategoryName = txtCategoryName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FoodCategoryListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FoodCategoryListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params. attachToParent true needs a non-null
    // parent, or addView below throws.
    View root = inflater.inflate(R.layout.food_category_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FoodCategoryListBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the throw below can read the failing id. With a single
    // lookup, that id can only be R.id.txtCategoryName.
    int id;
    missingId: {
      id = R.id.txtCategoryName;
      TextView txtCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (txtCategoryName == null) {
        break missingId;
      }

      // A root of any class other than LinearLayout throws ClassCastException here, even though
      // the TextView was found.
      return new FoodCategoryListBinding((LinearLayout) rootView, txtCategoryName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
