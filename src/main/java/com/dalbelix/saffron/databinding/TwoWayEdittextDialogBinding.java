/*
 * Binds the two_way_edittext_dialog layout to typed fields for its two answer buttons, text input,
 * cancel image and question text. An inflate overload builds the hierarchy and passes its root to
 * bind. bind looks up every child by id in a fixed order and either returns a complete instance or
 * throws, naming the first missing id.
 */
package com.dalbelix.saffron.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalbelix.saffron.R;

public final class TwoWayEdittextDialogBinding implements ViewBinding {
/**
 * RelativeLayout root, returned by getRoot; bind casts the inflated root to this type.
 */
@NonNull
private final RelativeLayout rootView;

@NonNull
public final Button btnAns1;

@NonNull
public final Button btnAns2;

@NonNull
public final EditText etInputValue;

@NonNull
public final ImageView imageViewCancel;

@NonNull
public final TextView txtQuestion;

/**
 * Private, so every instance comes from bind with all five children resolved.
 */
private TwoWayEdittextDialogBinding(@NonNull RelativeLayout rootView, @NonNull Button btnAns1,
      @NonNull Button btnAns2, @NonNull EditText etInputValue, @NonNull ImageView imageViewCancel,
      @NonNull TextView txtQuestion) {
    this.rootView = rootView;
    this.btnAns1 = btnAns1;
    this.btnAns2 = btnAns2;
    this.etInputValue = etInputValue;
    this.imageViewCancel = imageViewCancel;
    this.txtQuestion = txtQuestion;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate a new view hierarchy from the specified xml resource without a parent.
   */
  @NonNull
  public static TwoWayEdittextDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, root layout attributes that need a parent are not applied.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate a new view hierarchy from the specified xml resource. Throws
   * {@link NullPointerException} if {@code attachToParent} is set and {@code parent} is {@code null}.
   */
  @NonNull
  public static TwoWayEdittextDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only for layout params and never lets the inflater attach, so the
    // view handed to bind is always the inflated root.
    View root = inflater.inflate(R.layout.two_way_edittext_dialog, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when parent is null and attaching was requested.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds the provided views into a new instance of {@link TwoWayEdittextDialogBinding}. Throws {@link
   * NullPointerException} if any required view is missing.
   */
  @NonNull
  public static TwoWayEdittextDialogBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so the error path reports the id that failed.
    int id;
    missingId: {
      id = R.id.btnAns1;
      Button btnAns1 = ViewBindings.findChildViewById(rootView, id);
      if (btnAns1 == null) {
        break missingId;
      }

      id = R.id.btnAns2;
      Button btnAns2 = ViewBindings.findChildViewById(rootView, id);
      if (btnAns2 == null) {
        break missingId;
      }

      // Example: if both buttons are found but there is no etInputValue child, the break leaves id
      // as R.id.etInputValue and the message names that resource.
      id = R.id.etInputValue;
      EditText etInputValue = ViewBindings.findChildViewById(rootView, id);
      if (etInputValue == null) {
        break missingId;
      }

      id = R.id.imageViewCancel;
      ImageView imageViewCancel = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCancel == null) {
        break missingId;
      }

      id = R.id.txtQuestion;
      TextView txtQuestion = ViewBindings.findChildViewById(rootView, id);
      if (txtQuestion == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated root is not a RelativeLayout.
      return new TwoWayEdittextDialogBinding((RelativeLayout) rootView, btnAns1, btnAns2,
          etInputValue, imageViewCancel, txtQuestion);
    }
    // Turns the failing id into its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
