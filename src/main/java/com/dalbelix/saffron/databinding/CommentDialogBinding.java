/*
 * Gives typed access to the comment_dialog layout's confirm button, spinner, editable content
 * field and price text. bind finds the four children in a fixed order and stops at the first one
 * that is missing. Both inflate overloads go through bind, so every instance holds all four views.
 */
package com.dalbelix.saffron.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalbelix.saffron.R;

public final class CommentDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final Spinner spnComment;

  @NonNull
  public final EditText txtContent;

  @NonNull
  public final TextView txtPriceComment;

  private CommentDialogBinding(@NonNull LinearLayout rootView, @NonNull Button btnConfirm,
      @NonNull Spinner spnComment, @NonNull EditText txtContent,
      @NonNull TextView txtPriceComment) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.spnComment = spnComment;
    this.txtContent = txtContent;
    this.txtPriceComment = txtPriceComment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommentDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, because addView is called on it directly.
    View root = inflater.inflate(R.layout.comment_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommentDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The order of these checks decides which ID is reported when several are missing.
      // btnConfirm is checked first, so if both it and spnComment are absent, the message names
      // btnConfirm.
      id = R.id.btnConfirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.spnComment;
      Spinner spnComment = ViewBindings.findChildViewById(rootView, id);
      if (spnComment == null) {
        break missingId;
      }

      id = R.id.txtContent;
      // The lookup is generic, so the declared type drives the cast. A view with this ID that is
      // not an EditText throws ClassCastException.
      EditText txtContent = ViewBindings.findChildViewById(rootView, id);
      if (txtContent == null) {
        break missingId;
      }

      id = R.id.txtPriceComment;
      TextView txtPriceComment = ViewBindings.findChildViewById(rootView, id);
      if (txtPriceComment == null) {
        break missingId;
      }

      // Reached only after all four lookups succeeded.
      return new CommentDialogBinding((LinearLayout) rootView, btnConfirm, spnComment, txtContent,
          txtPriceComment);
    }
    // id still holds the ID whose lookup returned null, and here it becomes a readable resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
