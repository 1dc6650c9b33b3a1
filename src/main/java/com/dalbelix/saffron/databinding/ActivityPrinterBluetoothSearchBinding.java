/*
 * Binds the activity_printer_bluetooth_search layout, whose root must be a LinearLayout, to a
 * Button and a ListView found by ID. The inflate methods build the tree and delegate to bind. bind
 * throws, naming the first missing ID, or returns a binding holding both views.
 */
package com.dalbelix.saffron.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalbelix.saffron.R;

public final class ActivityPrinterBluetoothSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Field names match the layout IDs ButtonSearchBT and ListView02 character for character,
   * including the leading capital.
   */
  @NonNull
  public final Button ButtonSearchBT;

  @NonNull
  public final ListView ListView02;

  private ActivityPrinterBluetoothSearchBinding(@NonNull LinearLayout rootView,
      @NonNull Button ButtonSearchBT, @NonNull ListView ListView02) {
    this.rootView = rootView;
    this.ButtonSearchBT = ButtonSearchBT;
    this.ListView02 = ListView02;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrinterBluetoothSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrinterBluetoothSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned view is the layout root. Asking to attach with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_printer_bluetooth_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrinterBluetoothSearchBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // There are only two lookups. If ButtonSearchBT is missing, ListView02 is never searched for,
    // and the error names ButtonSearchBT.
    missingId: {
      id = R.id.ButtonSearchBT;
      Button ButtonSearchBT = ViewBindings.findChildViewById(rootView, id);
      if (ButtonSearchBT == null) {
        break missingId;
      }

      id = R.id.ListView02;
      ListView ListView02 = ViewBindings.findChildViewById(rootView, id);
      if (ListView02 == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here, after both children are found, so a wrong root
      // class surfaces only at this point.
      return new ActivityPrinterBluetoothSearchBinding((LinearLayout) rootView, ButtonSearchBT,
          ListView02);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
