/*
 * Binds the financial_details_footer_view layout and exposes four RelativeLayout rows and eleven
 * TextViews as typed final fields. The LinearLayout root itself doubles as the financialDetails
 * field. inflate builds the tree and passes its root to bind. bind takes financialDetails straight
 * from the root, then checks the fifteen child ids in a fixed order and either constructs the
 * binding or throws naming the first missing id. There is no other state, so a binding is just a
 * fixed set of references into one inflated tree.
 */
package com.dalbelix.saffron.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalbelix.saffron.R;

public final class FinancialDetailsFooterViewBinding implements ViewBinding {
  /**
   * Refers to the same object as financialDetails, because bind passes the one root view for both
   * parameters.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Obtained by casting the root rather than by an id lookup, so it can never be the reason bind
   * throws.
   */
  @NonNull
  public final LinearLayout financialDetails;

  @NonNull
  public final RelativeLayout layoutDiscount;

  @NonNull
  public final RelativeLayout layoutService;

  @NonNull
  public final RelativeLayout layoutSubAdd;

  @NonNull
  public final RelativeLayout layoutTax;

  @NonNull
  public final TextView textView12;

  @NonNull
  public final TextView textViewLabel1;

  @NonNull
  public final TextView textViewLabel2;

  @NonNull
  public final TextView textViewLabel3;

  @NonNull
  public final TextView txtDiscount;

  @NonNull
  public final TextView txtService;

  @NonNull
  public final TextView txtSubAdd;

  @NonNull
  public final TextView txtSubAddText;

  @NonNull
  public final TextView txtSumItem;

  @NonNull
  public final TextView txtTax;

  @NonNull
  public final TextView txtTaxPercent;

  /**
   * Private, so every instance comes from bind, after all fifteen child lookups have returned
   * non-null views.
   */
  private FinancialDetailsFooterViewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout financialDetails, @NonNull RelativeLayout layoutDiscount,
      @NonNull RelativeLayout layoutService, @NonNull RelativeLayout layoutSubAdd,
      @NonNull RelativeLayout layoutTax, @NonNull TextView textView12,
      @NonNull TextView textViewLabel1, @NonNull TextView textViewLabel2,
      @NonNull TextView textViewLabel3, @NonNull TextView txtDiscount, @NonNull TextView txtService,
      @NonNull TextView txtSubAdd, @NonNull TextView txtSubAddText, @NonNull TextView txtSumItem,
      @NonNull TextView txtTax, @NonNull TextView txtTaxPercent) {
    this.rootView = rootView;
    this.financialDetails = financialDetails;
    this.layoutDiscount = layoutDiscount;
    this.layoutService = layoutService;
    this.layoutSubAdd = layoutSubAdd;
    this.layoutTax = layoutTax;
    this.textView12 = textView12;
    this.textViewLabel1 = textViewLabel1;
    this.textViewLabel2 = textViewLabel2;
    this.textViewLabel3 = textViewLabel3;
    this.txtDiscount = txtDiscount;
    this.txtService = txtService;
    this.txtSubAdd = txtSubAdd;
    this.txtSubAddText = txtSubAddText;
    this.txtSumItem = txtSumItem;
    this.txtTax = txtTax;
    this.txtTaxPercent = txtTaxPercent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FinancialDetailsFooterViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FinancialDetailsFooterViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params for the root, while attaching is deferred to addView.
    // attachToParent true with a null parent fails with a NullPointerException there.
    View root = inflater.inflate(R.layout.financial_details_footer_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FinancialDetailsFooterViewBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Cast before any lookup runs. A root that is not a LinearLayout fails here with
      // ClassCastException before any missing-child check.
      LinearLayout financialDetails = (LinearLayout) rootView;

      id = R.id.layout_discount;
      RelativeLayout layoutDiscount = ViewBindings.findChildViewById(rootView, id);
      if (layoutDiscount == null) {
        break missingId;
      }

      id = R.id.layout_service;
      RelativeLayout layoutService = ViewBindings.findChildViewById(rootView, id);
      if (layoutService == null) {
        break missingId;
      }

      id = R.id.layout_sub_add;
      RelativeLayout layoutSubAdd = ViewBindings.findChildViewById(rootView, id);
      if (layoutSubAdd == null) {
        break missingId;
      }

      id = R.id.layout_tax;
      RelativeLayout layoutTax = ViewBindings.findChildViewById(rootView, id);
      if (layoutTax == null) {
        break missingId;
      }

      // The declared type comes from the variable through findChildViewById's generic return. A
      // view of a different class under this id would throw ClassCastException at this assignment.
      id = R.id.textView12;
      TextView textView12 = ViewBindings.findChildViewById(rootView, id);
      if (textView12 == null) {
        break missingId;
      }

      id = R.id.textViewLabel1;
      TextView textViewLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewLabel1 == null) {
        break missingId;
      }

      id = R.id.textViewLabel2;
      TextView textViewLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewLabel2 == null) {
        break missingId;
      }

      id = R.id.textViewLabel3;
      TextView textViewLabel3 = ViewBindings.findChildViewById(rootView, id);
      if (textViewLabel3 == null) {
        break missingId;
      }

      id = R.id.txt_discount;
      TextView txtDiscount = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscount == null) {
        break missingId;
      }

      id = R.id.txt_service;
      TextView txtService = ViewBindings.findChildViewById(rootView, id);
      if (txtService == null) {
        break missingId;
      }

      id = R.id.txt_sub_add;
      TextView txtSubAdd = ViewBindings.findChildViewById(rootView, id);
      if (txtSubAdd == null) {
        break missingId;
      }

      id = R.id.txt_sub_add_text;
      TextView txtSubAddText = ViewBindings.findChildViewById(rootView, id);
      if (txtSubAddText == null) {
        break missingId;
      }

      id = R.id.txt_sum_item;
      TextView txtSumItem = ViewBindings.findChildViewById(rootView, id);
      if (txtSumItem == null) {
        break missingId;
      }

      id = R.id.txt_tax;
      TextView txtTax = ViewBindings.findChildViewById(rootView, id);
      if (txtTax == null) {
        break missingId;
      }

      id = R.id.txt_tax_percent;
      TextView txtTaxPercent = ViewBindings.findChildViewById(rootView, id);
      if (txtTaxPercent == null) {
        break missingId;
      }

      // rootView is passed twice, once as the private root and once as financialDetails, because
      // bind already cast it to a LinearLayout.
      return new FinancialDetailsFooterViewBinding((LinearLayout) rootView, financialDetails,
          layoutDiscount, layoutService, layoutSubAdd, layoutTax, textView12, textViewLabel1,
          textViewLabel2, textViewLabel3, txtDiscount, txtService, txtSubAdd, txtSubAddText,
          txtSumItem, txtTax, txtTaxPercent);
    }
    // For example, with the four rows found but textViewLabel2 missing, id holds
    // R.id.textViewLabel2 at the break, and the message names it. textViewLabel3, txt_discount and
    // the later ids are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
