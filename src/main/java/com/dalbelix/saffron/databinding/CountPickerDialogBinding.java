/*
 * Gives typed access to count_picker_dialog's confirm, decrement and increment buttons and its
 * count and title texts. The inflate overloads produce the tree, and bind checks all five IDs in
 * order, throwing with the first one missing. The fields are final, so a binding keeps pointing at
 * the same views.
 */
package com.dalbelix.saffron.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalbelix.saffron.R;

public final class CountPickerDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final Button btnDec;

  @NonNull
  public final Button btnInc;

  @NonNull
  public final TextView txtCount;

  @NonNull
  public final TextView txtTitle;

  private CountPickerDialogBinding(@NonNull LinearLayout rootView, @NonNull Button btnConfirm,
      @NonNull Button btnDec, @NonNull Button btnInc, @NonNull TextView txtCount,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnDec = btnDec;
    this.btnInc = btnInc;
    this.txtCount = txtCount;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CountPickerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CountPickerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so the returned root is the layout's LinearLayout rather than
    // parent.
    View root = inflater.inflate(R.layout.count_picker_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CountPickerDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Buttons are checked before the text views. If btnInc and txtCount are both missing, the
      // message names btnInc.
      id = R.id.btnConfirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btnDec;
      Button btnDec = ViewBindings.findChildViewById(rootView, id);
      if (btnDec == null) {
        break missingId;
      }

      id = R.id.btnInc;
      Button btnInc = ViewBindings.findChildViewById(rootView, id);
      if (btnInc == null) {
        break missingId;
      }

      // The count display is bound as a read-only TextView, not an input field.
      id = R.id.txtCount;
      TextView txtCount = ViewBindings.findChildViewById(rootView, id);
      if (txtCount == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Every lookup returned non-null by this point; the root cast throws if it is not a
      // LinearLayout.
      return new CountPickerDialogBinding((LinearLayout) rootView, btnConfirm, btnDec, btnInc,
          txtCount, txtTitle);
    }
    // Converts the failing ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
