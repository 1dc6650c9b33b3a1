/*
 * Binds the spinner_layout_item layout, a LinearLayout root holding a single categoryLabel
 * TextView. The inflate overloads create the view detached, attach it if asked, and pass it to
 * bind. bind finds categoryLabel by ID and throws, naming the ID, when it is absent.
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

public final class SpinnerLayoutItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView categoryLabel;

  private SpinnerLayoutItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView categoryLabel) {
    this.rootView = rootView;
    this.categoryLabel = categoryLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerLayoutItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerLayoutItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent without attaching gives the root layout parameters from its XML while
    // still returning the LinearLayout itself.
    View root = inflater.inflate(R.layout.spinner_layout_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerLayoutItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // With a single lookup, id can only hold categoryLabel when the block is left through the
    // break.
    missingId: {
      id = R.id.categoryLabel;
      TextView categoryLabel = ViewBindings.findChildViewById(rootView, id);
      if (categoryLabel == null) {
        break missingId;
      }

      // Reached only once categoryLabel was found; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new SpinnerLayoutItemBinding((LinearLayout) rootView, categoryLabel);
    }
    // Resolves the missing ID into its resource name so that the exception message says which view
    // the tree lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
