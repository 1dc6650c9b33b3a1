/*
 * Holds typed references to the views of the activity_order_new layout, so callers reach them as
 * fields instead of looking each one up by ID. A caller either inflates the layout through one of
 * the inflate methods or hands an existing root to bind, and both paths end in bind. bind finds
 * each required child and stops at the first one that is absent, throwing with its resource name.
 * Otherwise it passes all the views to the private constructor. The object keeps no state beyond
 * these final references, which all point into one inflated tree.
 */
package com.dalbelix.saffron.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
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

import com.google.android.material.card.MaterialCardView;
import com.dalbelix.saffron.R;

/**
 * Instances come only from bind, because the constructor is private. Each field is final and set
 * once, so a freshly inflated layout needs a new binding rather than a reused one.
 */
public final class ActivityOrderNewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout activityFoodSelector;

  @NonNull
  public final RelativeLayout backgroundChoosePosition;

  @NonNull
  public final RelativeLayout btnChoosePosition;

  @NonNull
  public final TextView btnChoosePositionTitleTextView;

  @NonNull
  public final TextView btnConfirm;

  /**
   * Looked up under the snake-case ID btn_confirm_print while the field is camel-case. Renaming
   * that ID in the layout means changing the R.id reference in bind, not this field.
   */
  @NonNull
  public final TextView btnConfirmPrint;

  /**
   * Bound from btn_confirm_without_print, the other snake-case ID among this layout's lookups.
   */
  @NonNull
  public final TextView btnConfirmWithoutPrint;

  @NonNull
  public final RelativeLayout btnDec;

  @NonNull
  public final RelativeLayout btnDecCustomer;

  @NonNull
  public final RelativeLayout btnInc;

  @NonNull
  public final RelativeLayout btnIncCustomer;

  /**
   * Declared as plain View, like dashedLineView2, so any view class under this ID satisfies the
   * lookup without a cast failure.
   */
  @NonNull
  public final View dashedLineView1;

  @NonNull
  public final View dashedLineView2;

  @NonNull
  public final ImageView imageViewPerson;

  @NonNull
  public final ImageView imageViewPersonRemove;

  @NonNull
  public final ImageView imageViewPosition;

  @NonNull
  public final ImageView imageViewShade;

  @NonNull
  public final ImageView imageViewShade2;

  @NonNull
  public final ImageView imageViewShade3;

  @NonNull
  public final ImageView imageViewShade4;

  @NonNull
  public final LinearLayout layoutForChangeNumberOfFoodItem;

  /**
   * The lookup result is cast to ExpandableListView. A plain ListView under lstMenu would
   * therefore fail with ClassCastException in bind, even though lstOrder accepts one.
   */
  @NonNull
  public final ExpandableListView lstMenu;

  @NonNull
  public final ListView lstOrder;

  @NonNull
  public final TextView textView20;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final TextView textViewTotalPriceHeaderLabel;

  @NonNull
  public final TextView txtCustomerCount;

  @NonNull
  public final TextView txtOrderId;

  /**
   * The only EditText here, so the element under txtSearch must be an EditText or a subclass of
   * it, not just any TextView.
   */
  @NonNull
  public final EditText txtSearch;

  @NonNull
  public final TextView txtTotalAmount;

  /**
   * A Material Components card. The element under viewPersonButton, and likewise
   * viewPersonRemoveButton, must be a MaterialCardView or a subclass of it.
   */
  @NonNull
  public final MaterialCardView viewPersonButton;

  @NonNull
  public final MaterialCardView viewPersonRemoveButton;

  /**
   * Arguments are positional, and long runs share a type, such as the TextViews from textView20 to
   * txtTotalAmount. Swapping two of them in the call in bind still compiles but silently binds the
   * wrong views to the fields.
   */
  private ActivityOrderNewBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout activityFoodSelector, @NonNull RelativeLayout backgroundChoosePosition,
      @NonNull RelativeLayout btnChoosePosition,
      @NonNull TextView btnChoosePositionTitleTextView, @NonNull TextView btnConfirm,
      @NonNull TextView btnConfirmPrint, @NonNull TextView btnConfirmWithoutPrint,
      @NonNull RelativeLayout btnDec, @NonNull RelativeLayout btnDecCustomer,
      @NonNull RelativeLayout btnInc, @NonNull RelativeLayout btnIncCustomer,
      @NonNull View dashedLineView1, @NonNull View dashedLineView2,
      @NonNull ImageView imageViewPerson, @NonNull ImageView imageViewPersonRemove,
      @NonNull ImageView imageViewPosition, @NonNull ImageView imageViewShade,
      @NonNull ImageView imageViewShade2, @NonNull ImageView imageViewShade3,
      @NonNull ImageView imageViewShade4, @NonNull LinearLayout layoutForChangeNumberOfFoodItem,
      @NonNull ExpandableListView lstMenu, @NonNull ListView lstOrder, @NonNull TextView textView20,
      @NonNull TextView textView6, @NonNull TextView textView7, @NonNull TextView textViewTitle,
      @NonNull TextView textViewTotalPriceHeaderLabel, @NonNull TextView txtCustomerCount,
      @NonNull TextView txtOrderId, @NonNull EditText txtSearch, @NonNull TextView txtTotalAmount,
      @NonNull MaterialCardView viewPersonButton, @NonNull MaterialCardView viewPersonRemoveButton) {
    this.rootView = rootView;
    this.activityFoodSelector = activityFoodSelector;
    this.backgroundChoosePosition = backgroundChoosePosition;
    this.btnChoosePosition = btnChoosePosition;
    this.btnChoosePositionTitleTextView = btnChoosePositionTitleTextView;
    this.btnConfirm = btnConfirm;
    this.btnConfirmPrint = btnConfirmPrint;
    this.btnConfirmWithoutPrint = btnConfirmWithoutPrint;
    this.btnDec = btnDec;
    this.btnDecCustomer = btnDecCustomer;
    this.btnInc = btnInc;
    this.btnIncCustomer = btnIncCustomer;
    this.dashedLineView1 = dashedLineView1;
    this.dashedLineView2 = dashedLineView2;
    this.imageViewPerson = imageViewPerson;
    this.imageViewPersonRemove = imageViewPersonRemove;
    this.imageViewPosition = imageViewPosition;
    this.imageViewShade = imageViewShade;
    this.imageViewShade2 = imageViewShade2;
    this.imageViewShade3 = imageViewShade3;
    this.imageViewShade4 = imageViewShade4;
    this.layoutForChangeNumberOfFoodItem = layoutForChangeNumberOfFoodItem;
    this.lstMenu = lstMenu;
    this.lstOrder = lstOrder;
    this.textView20 = textView20;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.textViewTitle = textViewTitle;
    this.textViewTotalPriceHeaderLabel = textViewTotalPriceHeaderLabel;
    this.txtCustomerCount = txtCustomerCount;
    this.txtOrderId = txtOrderId;
    this.txtSearch = txtSearch;
    this.txtTotalAmount = txtTotalAmount;
    this.viewPersonButton = viewPersonButton;
    this.viewPersonRemoveButton = viewPersonRemoveButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Narrows ViewBinding's View return type to FrameLayout, so callers need no cast to use
    // layout-specific methods.
    return rootView;
  }

  @NonNull
  public static ActivityOrderNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so layout parameters on the layout's root element are not resolved
    // against any container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOrderNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater build layout parameters
    // suited to the parent. It also makes inflate return the layout's own root; with attach set to
    // true, inflate would return the parent instead, which bind cannot use.
    View root = inflater.inflate(R.layout.activity_order_new, parent, false);
    // attachToParent may only be true when parent is non-null, because addView is called on parent
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // On both branches, bind receives the layout root and never the parent.
    return bind(root);
  }

  /**
   * Works on a view from any source, provided it is a FrameLayout holding every required child. A
   * missing child causes a NullPointerException. A child of the wrong class causes a
   * ClassCastException at the assignment that receives it.
   */
  @NonNull
  public static ActivityOrderNewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first stores its ID in id, so when a null result breaks out of this labeled
    // block, id still names the missing view. The return at the end is the only other way out of
    // the block.
    missingId: {
      // Casts the root itself, so a root of another class fails here with ClassCastException
      // before any child is searched.
      FrameLayout activityFoodSelector = (FrameLayout) rootView;
      id = R.id.backgroundChoosePosition;
      // findChildViewById searches the root's descendants for the ID. Its type argument is
      // inferred from the variable, so the cast to RelativeLayout happens on this assignment.
      RelativeLayout backgroundChoosePosition = ViewBindings.findChildViewById(rootView, id);
      if (backgroundChoosePosition == null) {
        break missingId;
      }

      id = R.id.btnChoosePosition;
      RelativeLayout btnChoosePosition = ViewBindings.findChildViewById(rootView, id);
      if (btnChoosePosition == null) {
        break missingId;
      }

      id = R.id.btnChoosePositionTitleTextView;
      TextView btnChoosePositionTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (btnChoosePositionTitleTextView == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_confirm_print;
      TextView btnConfirmPrint = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmPrint == null) {
        break missingId;
      }

      id = R.id.btn_confirm_without_print;
      TextView btnConfirmWithoutPrint = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmWithoutPrint == null) {
        break missingId;
      }

      id = R.id.btnDec;
      RelativeLayout btnDec = ViewBindings.findChildViewById(rootView, id);
      if (btnDec == null) {
        break missingId;
      }

      id = R.id.btnDecCustomer;
      RelativeLayout btnDecCustomer = ViewBindings.findChildViewById(rootView, id);
      if (btnDecCustomer == null) {
        break missingId;
      }

      id = R.id.btnInc;
      RelativeLayout btnInc = ViewBindings.findChildViewById(rootView, id);
      if (btnInc == null) {
        break missingId;
      }

      id = R.id.btnIncCustomer;
      RelativeLayout btnIncCustomer = ViewBindings.findChildViewById(rootView, id);
      if (btnIncCustomer == null) {
        break missingId;
      }

      id = R.id.dashedLineView1;
      View dashedLineView1 = ViewBindings.findChildViewById(rootView, id);
      if (dashedLineView1 == null) {
        break missingId;
      }

      id = R.id.dashedLineView2;
      View dashedLineView2 = ViewBindings.findChildViewById(rootView, id);
      if (dashedLineView2 == null) {
        break missingId;
      }

      id = R.id.imageViewPerson;
      ImageView imageViewPerson = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPerson == null) {
        break missingId;
      }

      id = R.id.imageViewPersonRemove;
      ImageView imageViewPersonRemove = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPersonRemove == null) {
        break missingId;
      }

      id = R.id.imageViewPosition;
      ImageView imageViewPosition = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPosition == null) {
        break missingId;
      }

      id = R.id.imageViewShade;
      ImageView imageViewShade = ViewBindings.findChildViewById(rootView, id);
      if (imageViewShade == null) {
        break missingId;
      }

      id = R.id.imageViewShade2;
      ImageView imageViewShade2 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewShade2 == null) {
        break missingId;
      }

      id = R.id.imageViewShade3;
      ImageView imageViewShade3 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewShade3 == null) {
        break missingId;
      }

      id = R.id.imageViewShade4;
      ImageView imageViewShade4 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewShade4 == null) {
        break missingId;
      }

      // Lookups run in this fixed order and stop at the first null. If both
      // layoutForChangeNumberOfFoodItem and lstMenu were absent, only
      // layoutForChangeNumberOfFoodItem would be reported.
      id = R.id.layoutForChangeNumberOfFoodItem;
      LinearLayout layoutForChangeNumberOfFoodItem = ViewBindings.findChildViewById(rootView, id);
      if (layoutForChangeNumberOfFoodItem == null) {
        break missingId;
      }

      id = R.id.lstMenu;
      ExpandableListView lstMenu = ViewBindings.findChildViewById(rootView, id);
      if (lstMenu == null) {
        break missingId;
      }

      id = R.id.lstOrder;
      ListView lstOrder = ViewBindings.findChildViewById(rootView, id);
      if (lstOrder == null) {
        break missingId;
      }

      id = R.id.textView20;
      TextView textView20 = ViewBindings.findChildViewById(rootView, id);
      if (textView20 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.textViewTotalPriceHeaderLabel;
      TextView textViewTotalPriceHeaderLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewTotalPriceHeaderLabel == null) {
        break missingId;
      }

      id = R.id.txtCustomerCount;
      TextView txtCustomerCount = ViewBindings.findChildViewById(rootView, id);
      if (txtCustomerCount == null) {
        break missingId;
      }

      id = R.id.txtOrderId;
      TextView txtOrderId = ViewBindings.findChildViewById(rootView, id);
      if (txtOrderId == null) {
        break missingId;
      }

      id = R.id.txtSearch;
      EditText txtSearch = ViewBindings.findChildViewById(rootView, id);
      if (txtSearch == null) {
        break missingId;
      }

      id = R.id.txtTotalAmount;
      TextView txtTotalAmount = ViewBindings.findChildViewById(rootView, id);
      if (txtTotalAmount == null) {
        break missingId;
      }

      id = R.id.viewPersonButton;
      MaterialCardView viewPersonButton = ViewBindings.findChildViewById(rootView, id);
      if (viewPersonButton == null) {
        break missingId;
      }

      id = R.id.viewPersonRemoveButton;
      MaterialCardView viewPersonRemoveButton = ViewBindings.findChildViewById(rootView, id);
      if (viewPersonRemoveButton == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null. The root is cast again for the rootView
      // parameter, which is the same object already passed as activityFoodSelector.
      return new ActivityOrderNewBinding((FrameLayout) rootView, activityFoodSelector,
          backgroundChoosePosition, btnChoosePosition, btnChoosePositionTitleTextView, btnConfirm,
          btnConfirmPrint, btnConfirmWithoutPrint, btnDec, btnDecCustomer, btnInc, btnIncCustomer,
          dashedLineView1, dashedLineView2, imageViewPerson, imageViewPersonRemove, imageViewPosition,
          imageViewShade, imageViewShade2, imageViewShade3, imageViewShade4,
          layoutForChangeNumberOfFoodItem, lstMenu, lstOrder, textView20, textView6, textView7,
          textViewTitle, textViewTotalPriceHeaderLabel, txtCustomerCount, txtOrderId, txtSearch,
          txtTotalAmount, viewPersonButton, viewPersonRemoveButton);
    }
    // Runs only after a break. For example, if the lstOrder lookup returned null, id still holds
    // R.id.lstOrder, and getResourceName gives its full name in package:type/entry form.
    // getResourceName throws Resources.NotFoundException instead if the ID has no resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, in keeping with the NonNull return, so callers never
    // receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
