/*
 * Binds the two_way_question_dialog layout to typed fields for three answer buttons, a cancel
 * image and the question text. inflate creates the hierarchy and delegates to bind. bind resolves
 * the five children in declaration order and builds the instance only when none is missing.
 * Otherwise it throws NullPointerException naming the missing id.
 */
package com.dalbelix.saffron.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalbelix.saffron.R;

public final class TwoWayQuestionDialogBinding implements ViewBinding {
/**
 * RelativeLayout root; bind casts the given view to this type, so the layout's root element must
 * be one.
 */
@NonNull
private final RelativeLayout rootView;

@NonNull
public final Button btnAns1;

@NonNull
public final Button btnAns2;

@NonNull
public final Button btnAns3;

@NonNull
public final ImageView imageViewCancel;

@NonNull
public final TextView txtQuestion;

/**
 * Private, so callers obtain instances only through bind or inflate.
 */
private TwoWayQuestionDialogBinding(@NonNull RelativeLayout rootView, @NonNull Button btnAns1,
        @NonNull Button btnAns2, @NonNull Button btnAns3, @NonNull ImageView imageViewCancel,
        @NonNull TextView txtQuestion) {
  this.rootView = rootView;
  this.btnAns1 = btnAns1;
  this.btnAns2 = btnAns2;
  this.btnAns3 = btnAns3;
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
public static TwoWayQuestionDialogBinding inflate(@NonNull LayoutInflater inflater) {
  // Uses no parent, so the root's parent-dependent layout attributes are not applied.
  return inflate(inflater, null, false);
}

/**
 * Inflate a new view hierarchy from the specified xml resource. Throws
 * {@link NullPointerException} if {@code attachToParent} is set and {@code parent} is {@code null}.
 */
@NonNull
public static TwoWayQuestionDialogBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // The inflater never attaches, so the view it returns is always the inflated root that bind
  // expects.
  View root = inflater.inflate(R.layout.two_way_question_dialog, parent, false);
  if (attachToParent) {
    // A null parent with attachToParent true throws NullPointerException here.
    parent.addView(root);
  }
  return bind(root);
}

/**
 * Binds the provided views into a new instance of {@link TwoWayQuestionDialogBinding}. Throws {@link
 * NullPointerException} if any required view is missing.
 */
@NonNull
public static TwoWayQuestionDialogBinding bind(@NonNull View rootView) {
  // Keeps the id of the latest lookup, so a break carries the failing id out of the block.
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

    // Example: if btnAns1 and btnAns2 are found but btnAns3 is not, the error path names
    // R.id.btnAns3.
    id = R.id.btnAns3;
    Button btnAns3 = ViewBindings.findChildViewById(rootView, id);
    if (btnAns3 == null) {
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

    // Throws ClassCastException if the root is not a RelativeLayout.
    return new TwoWayQuestionDialogBinding((RelativeLayout) rootView, btnAns1, btnAns2, btnAns3,
        imageViewCancel, txtQuestion);
  }
  // Reached only through a break; the resource name makes the message identify the view.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
