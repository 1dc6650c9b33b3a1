package com.dalbelix.saffron.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalbelix.saffron.R;

/**
 * Binds the text_reader_dialog layout: both fields are required, and the root must be a
 * LinearLayout.
 */
public final class TextReaderDialogBinding implements ViewBinding {
@NonNull
private final LinearLayout rootView;

@NonNull
public final Button btnConfirm;

@NonNull
public final EditText txtContent;

private TextReaderDialogBinding(@NonNull LinearLayout rootView, @NonNull Button btnConfirm,
        @NonNull EditText txtContent) {
  this.rootView = rootView;
  this.btnConfirm = btnConfirm;
  this.txtContent = txtContent;
}

@Override
@NonNull
public LinearLayout getRoot() {
  return rootView;
}

/**
 * Inflate a new view hierarchy from the specified xml resource without a parent.
 */
@NonNull
public static TextReaderDialogBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

/**
 * Inflate a new view hierarchy from the specified xml resource. Throws
 * {@link NullPointerException} if {@code attachToParent} is set and {@code parent} is {@code null}.
 */
@NonNull
public static TextReaderDialogBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Inflated without attaching, and added only afterwards when asked, so a null parent works as
  // long as attachToParent is false.
  View root = inflater.inflate(R.layout.text_reader_dialog, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

/**
 * Binds the provided views into a new instance of {@link TextReaderDialogBinding}. Throws {@link
 * NullPointerException} if any required view is missing.
 */
@NonNull
public static TextReaderDialogBinding bind(@NonNull View rootView) {
  int id;
  // id always holds the lookup currently being tried, so when the block is left early, the message
  // below names the view that was missing.
  missingId: {
    id = R.id.btnConfirm;
    Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
    if (btnConfirm == null) {
      break missingId;
    }

    id = R.id.txtContent;
    EditText txtContent = ViewBindings.findChildViewById(rootView, id);
    if (txtContent == null) {
      break missingId;
    }

    // Throws ClassCastException if rootView is not a LinearLayout.
    return new TextReaderDialogBinding((LinearLayout) rootView, btnConfirm, txtContent);
  }
  // Reached only through a break, where id is the missing view's id.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
