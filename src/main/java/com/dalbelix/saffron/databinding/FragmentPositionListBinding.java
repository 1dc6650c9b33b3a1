/*
 * Follows the same pattern with a single required view: inflate hands the root to bind, which
 * finds listViewPositions under it or throws a NullPointerException naming the missing id.
 */
package com.dalbelix.saffron.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalbelix.saffron.R;

/**
 * Binds R.layout.fragment_position_list, whose LinearLayout root holds the ListView
 * listViewPositions of one page of tables.
 */
public final class FragmentPositionListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listViewPositions;

  private FragmentPositionListBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listViewPositions) {
    this.rootView = rootView;
    this.listViewPositions = listViewPositions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPositionListBinding inflate(@NonNull LayoutInflater inflater) {
    // There is no parent, so the root's layout_ attributes are not applied at inflation time.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPositionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root LayoutParams from that parent;
    // addView then attaches it when asked.
    View root = inflater.inflate(R.layout.fragment_position_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPositionListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks out here with id set, skipping the constructor call.
    missingId: {
      id = R.id.listViewPositions;
      ListView listViewPositions = ViewBindings.findChildViewById(rootView, id);
      if (listViewPositions == null) {
        break missingId;
      }

      // The cast requires rootView to be the layout's LinearLayout root.
      return new FragmentPositionListBinding((LinearLayout) rootView, listViewPositions);
    }
    // For example, com.dalbelix.saffron:id/listViewPositions when the list is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
