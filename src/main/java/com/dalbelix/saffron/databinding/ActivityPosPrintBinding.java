/*
 * Binds the activity_pos_print layout, whose root must be a ConstraintLayout, to typed fields for
 * two buttons, a button container and a progress bar. Both inflate methods build the tree and call
 * bind. bind finds each child in turn and either passes them all to the private constructor or
 * throws, naming the first ID it could not find.
 */
package com.dalbelix.saffron.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalbelix.saffron.R;

public final class ActivityPosPrintBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under btn_pay. Like btnPrint and layoutBtns, the field name is the camel-case form of a
   * snake-case ID.
   */
  @NonNull
  public final Button btnPay;

  @NonNull
  public final Button btnPrint;

  @NonNull
  public final LinearLayout layoutBtns;

  @NonNull
  public final ProgressBar progressBarPrinting;

  private ActivityPosPrintBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnPay,
      @NonNull Button btnPrint, @NonNull LinearLayout layoutBtns,
      @NonNull ProgressBar progressBarPrinting) {
    this.rootView = rootView;
    this.btnPay = btnPay;
    this.btnPrint = btnPrint;
    this.layoutBtns = layoutBtns;
    this.progressBarPrinting = progressBarPrinting;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPosPrintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPosPrintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other bindings, parent only supplies layout parameters here. attachToParent set to
    // true needs a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_pos_print, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPosPrintBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id keeps the ID of the latest lookup, so the code after this block can report which view was
    // missing.
    missingId: {
      id = R.id.btn_pay;
      Button btnPay = ViewBindings.findChildViewById(rootView, id);
      if (btnPay == null) {
        break missingId;
      }

      id = R.id.btn_print;
      Button btnPrint = ViewBindings.findChildViewById(rootView, id);
      if (btnPrint == null) {
        break missingId;
      }

      id = R.id.layout_btns;
      LinearLayout layoutBtns = ViewBindings.findChildViewById(rootView, id);
      if (layoutBtns == null) {
        break missingId;
      }

      id = R.id.progressBarPrinting;
      ProgressBar progressBarPrinting = ViewBindings.findChildViewById(rootView, id);
      if (progressBarPrinting == null) {
        break missingId;
      }

      // The root is exposed only through getRoot, not as a public field, and is cast to
      // ConstraintLayout only after all four children are found.
      return new ActivityPosPrintBinding((ConstraintLayout) rootView, btnPay, btnPrint, layoutBtns,
          progressBarPrinting);
    }
    // For example, a layout without progressBarPrinting leaves id at R.id.progressBarPrinting, and
    // the message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
