/*
 * Holds typed references to the views of the order details screen so callers reach each child
 * through a field instead of looking it up by id. inflate builds the view tree from
 * R.layout.activity_order_details, may attach it to a parent, then hands the root to bind. bind
 * finds every child by id under that root and passes them all to the private constructor. Each
 * field is final and set once, so a binding only ever describes the tree it was bound to. The root
 * must be a RelativeLayout and every listed child must be present, or bind throws instead of
 * returning a partial binding.
 */
package com.dalbelix.saffron.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalbelix.saffron.R;

/**
 * The constructor is private, so an instance can only come from inflate or bind, and therefore
 * only after every lookup has succeeded.
 */
public final class ActivityOrderDetailsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; bind passes the same root object here and to
   * activityFoodSelector.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the layout's root view itself, not a child: bind takes it from the cast root rather
   * than from a lookup, so it can never be the view reported as missing.
   */
  @NonNull
  public final RelativeLayout activityFoodSelector;

  @NonNull
  public final Button btnAdd;

  @NonNull
  public final TextView btnChoosePosition;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final Button btnDec;

  @NonNull
  public final Button btnInc;

  @NonNull
  public final ImageView imageView5;

  @NonNull
  public final ImageView imageViewShade3;

  @NonNull
  public final LinearLayout linearLayoutBottomBar;

  @NonNull
  public final LinearLayout linearLayoutTotalPriceBar;

  @NonNull
  public final ListView lstOrder;

  @NonNull
  public final LinearLayout orderCustomerInfoLayout;

  @NonNull
  public final LinearLayout orderPositionBar;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView20;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView textViewCustomerInfoLabel;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final FrameLayout topBar;

  @NonNull
  public final TextView txtCustomerCount;

  @NonNull
  public final TextView txtCustomerInfo;

  @NonNull
  public final TextView txtOrderId;

  @NonNull
  public final TextView txtPosition;

  @NonNull
  public final TextView txtTotalAmount;

  /**
   * Only stores references; all null checks happen in bind before this runs, which is what lets
   * every parameter be declared non-null.
   */
  private ActivityOrderDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activityFoodSelector, @NonNull Button btnAdd,
      @NonNull TextView btnChoosePosition, @NonNull TextView btnConfirm, @NonNull Button btnDec,
      @NonNull Button btnInc, @NonNull ImageView imageView5, @NonNull ImageView imageViewShade3,
      @NonNull LinearLayout linearLayoutBottomBar, @NonNull LinearLayout linearLayoutTotalPriceBar,
      @NonNull ListView lstOrder, @NonNull LinearLayout orderCustomerInfoLayout,
      @NonNull LinearLayout orderPositionBar, @NonNull TextView textView2,
      @NonNull TextView textView20, @NonNull TextView textView7, @NonNull TextView textView8,
      @NonNull TextView textViewCustomerInfoLabel, @NonNull TextView textViewTitle,
      @NonNull FrameLayout topBar, @NonNull TextView txtCustomerCount,
      @NonNull TextView txtCustomerInfo, @NonNull TextView txtOrderId, @NonNull TextView txtPosition,
      @NonNull TextView txtTotalAmount) {
    this.rootView = rootView;
    this.activityFoodSelector = activityFoodSelector;
    this.btnAdd = btnAdd;
    this.btnChoosePosition = btnChoosePosition;
    this.btnConfirm = btnConfirm;
    this.btnDec = btnDec;
    this.btnInc = btnInc;
    this.imageView5 = imageView5;
    this.imageViewShade3 = imageViewShade3;
    this.linearLayoutBottomBar = linearLayoutBottomBar;
    this.linearLayoutTotalPriceBar = linearLayoutTotalPriceBar;
    this.lstOrder = lstOrder;
    this.orderCustomerInfoLayout = orderCustomerInfoLayout;
    this.orderPositionBar = orderPositionBar;
    this.textView2 = textView2;
    this.textView20 = textView20;
    this.textView7 = textView7;
    this.textView8 = textView8;
    this.textViewCustomerInfoLabel = textViewCustomerInfoLabel;
    this.textViewTitle = textViewTitle;
    this.topBar = topBar;
    this.txtCustomerCount = txtCustomerCount;
    this.txtCustomerInfo = txtCustomerInfo;
    this.txtOrderId = txtOrderId;
    this.txtPosition = txtPosition;
    this.txtTotalAmount = txtTotalAmount;
  }

  /**
   * Narrows the ViewBinding return type to RelativeLayout so callers need no cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOrderDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the inflated root is not added anywhere and gets no
    // layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOrderDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // the parent, which keeps the cast in bind valid. The parent is still passed so the root's
    // layout params are built for it.
    View root = inflater.inflate(R.layout.activity_order_details, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException; with false a null parent is accepted.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the view is added, so if a child is missing the exception is thrown while
    // the root is already inside the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityOrderDetailsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Unchecked cast: a root that is not a RelativeLayout throws ClassCastException here, before
      // any child is looked up.
      RelativeLayout activityFoodSelector = (RelativeLayout) rootView;

      // id is set before each lookup so that, after a break, it still holds the id of the view
      // that was not found.
      id = R.id.btnAdd;
      // findChildViewById searches below the root and returns null when no view has this id; the
      // generic return is inferred as Button here.
      Button btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.btnChoosePosition;
      TextView btnChoosePosition = ViewBindings.findChildViewById(rootView, id);
      if (btnChoosePosition == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.imageView5;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      id = R.id.imageViewShade3;
      ImageView imageViewShade3 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewShade3 == null) {
        break missingId;
      }

      id = R.id.linearLayoutBottomBar;
      LinearLayout linearLayoutBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutBottomBar == null) {
        break missingId;
      }

      id = R.id.linearLayoutTotalPriceBar;
      LinearLayout linearLayoutTotalPriceBar = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutTotalPriceBar == null) {
        break missingId;
      }

      id = R.id.lstOrder;
      // Only the ListView reference is captured; its adapter and rows are not set by this class.
      ListView lstOrder = ViewBindings.findChildViewById(rootView, id);
      if (lstOrder == null) {
        break missingId;
      }

      id = R.id.orderCustomerInfoLayout;
      LinearLayout orderCustomerInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (orderCustomerInfoLayout == null) {
        break missingId;
      }

      id = R.id.orderPositionBar;
      LinearLayout orderPositionBar = ViewBindings.findChildViewById(rootView, id);
      if (orderPositionBar == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView20;
      TextView textView20 = ViewBindings.findChildViewById(rootView, id);
      if (textView20 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      id = R.id.textViewCustomerInfoLabel;
      TextView textViewCustomerInfoLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewCustomerInfoLabel == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.topBar;
      FrameLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.txtCustomerCount;
      TextView txtCustomerCount = ViewBindings.findChildViewById(rootView, id);
      if (txtCustomerCount == null) {
        break missingId;
      }

      id = R.id.txtCustomerInfo;
      TextView txtCustomerInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtCustomerInfo == null) {
        break missingId;
      }

      id = R.id.txtOrderId;
      TextView txtOrderId = ViewBindings.findChildViewById(rootView, id);
      if (txtOrderId == null) {
        break missingId;
      }

      id = R.id.txtPosition;
      TextView txtPosition = ViewBindings.findChildViewById(rootView, id);
      if (txtPosition == null) {
        break missingId;
      }

      id = R.id.txtTotalAmount;
      TextView txtTotalAmount = ViewBindings.findChildViewById(rootView, id);
      if (txtTotalAmount == null) {
        break missingId;
      }

      // Reached only when all lookups returned non-null. rootView is cast again for the private
      // root field, so rootView and activityFoodSelector point to the same view.
      return new ActivityOrderDetailsBinding((RelativeLayout) rootView, activityFoodSelector,
          btnAdd, btnChoosePosition, btnConfirm, btnDec, btnInc, imageView5, imageViewShade3,
          linearLayoutBottomBar, linearLayoutTotalPriceBar, lstOrder, orderCustomerInfoLayout,
          orderPositionBar, textView2, textView20, textView7, textView8, textViewCustomerInfoLabel,
          textViewTitle, topBar, txtCustomerCount, txtCustomerInfo, txtOrderId, txtPosition,
          txtTotalAmount);
    }
    // Only reached through a break. For example, if btnAdd, btnChoosePosition and btnConfirm are
    // found but btnDec is not, id equals R.id.btnDec and the message names that entry.
    // getResourceName gives the package:type/entry form and throws Resources.NotFoundException if
    // the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends binding with an exception instead of returning null, so callers never
    // hold a binding with an absent field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
