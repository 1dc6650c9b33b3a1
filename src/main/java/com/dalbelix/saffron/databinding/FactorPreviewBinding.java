/*
 * Binds the factor_preview layout, a LinearLayout root whose twenty-four required children become
 * typed final fields: six LinearLayout sections, one RecyclerView and seventeen TextViews. Both
 * inflate overloads funnel into bind. bind looks the children up one by one in a fixed order and
 * either builds the binding in a single constructor call or throws with the resource name of the
 * first id it could not find. The binding holds nothing but these references. Callers fill the
 * views through the public fields and reach the top-level view through getRoot.
 */
package com.dalbelix.saffron.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalbelix.saffron.R;

public final class FactorPreviewBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, which returns the same LinearLayout that bind cast
   * from its argument.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutCurrency;

  @NonNull
  public final LinearLayout layoutDiscount;

  @NonNull
  public final LinearLayout layoutService;

  @NonNull
  public final LinearLayout layoutSubAdd;

  @NonNull
  public final LinearLayout layoutTax;

  @NonNull
  public final LinearLayout layoutTotal;

  /**
   * The only child that is neither a LinearLayout nor a TextView. Nothing in this class sets an
   * adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final TextView txtAmount;

  @NonNull
  public final TextView txtCompanyName;

  @NonNull
  public final TextView txtCount;

  @NonNull
  public final TextView txtCurrencyLabel;

  @NonNull
  public final TextView txtDate;

  @NonNull
  public final TextView txtDiscount;

  @NonNull
  public final TextView txtFactorNo;

  @NonNull
  public final TextView txtPosition;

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

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtTotal;

  @NonNull
  public final TextView txtUser;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * The arguments are stored as given without further checks.
   */
  private FactorPreviewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layoutCurrency,
      @NonNull LinearLayout layoutDiscount, @NonNull LinearLayout layoutService,
      @NonNull LinearLayout layoutSubAdd, @NonNull LinearLayout layoutTax,
      @NonNull LinearLayout layoutTotal, @NonNull RecyclerView recycler,
      @NonNull TextView txtAmount, @NonNull TextView txtCompanyName, @NonNull TextView txtCount,
      @NonNull TextView txtCurrencyLabel, @NonNull TextView txtDate, @NonNull TextView txtDiscount,
      @NonNull TextView txtFactorNo, @NonNull TextView txtPosition, @NonNull TextView txtService,
      @NonNull TextView txtSubAdd, @NonNull TextView txtSubAddText, @NonNull TextView txtSumItem,
      @NonNull TextView txtTax, @NonNull TextView txtTaxPercent, @NonNull TextView txtTitle,
      @NonNull TextView txtTotal, @NonNull TextView txtUser) {
    this.rootView = rootView;
    this.layoutCurrency = layoutCurrency;
    this.layoutDiscount = layoutDiscount;
    this.layoutService = layoutService;
    this.layoutSubAdd = layoutSubAdd;
    this.layoutTax = layoutTax;
    this.layoutTotal = layoutTotal;
    this.recycler = recycler;
    this.txtAmount = txtAmount;
    this.txtCompanyName = txtCompanyName;
    this.txtCount = txtCount;
    this.txtCurrencyLabel = txtCurrencyLabel;
    this.txtDate = txtDate;
    this.txtDiscount = txtDiscount;
    this.txtFactorNo = txtFactorNo;
    this.txtPosition = txtPosition;
    this.txtService = txtService;
    this.txtSubAdd = txtSubAdd;
    this.txtSubAddText = txtSubAddText;
    this.txtSumItem = txtSumItem;
    this.txtTax = txtTax;
    this.txtTaxPercent = txtTaxPercent;
    this.txtTitle = txtTitle;
    this.txtTotal = txtTotal;
    this.txtUser = txtUser;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FactorPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and stays detached
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FactorPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can create matching layout params for the root. The
    // attach flag is forced to false here and handled separately below.
    View root = inflater.inflate(R.layout.factor_preview, parent, false);
    if (attachToParent) {
      // Attaching by hand after inflation keeps the parent's layout params on the root. A null
      // parent with attachToParent true throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FactorPreviewBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The labeled block lets every failed lookup jump to the single throw after it, with id still
    // holding the id that failed. Without it, each of the twenty-four checks would need its own
    // throw.
    missingId: {
      id = R.id.layout_currency;
      LinearLayout layoutCurrency = ViewBindings.findChildViewById(rootView, id);
      if (layoutCurrency == null) {
        break missingId;
      }

      id = R.id.layout_discount;
      LinearLayout layoutDiscount = ViewBindings.findChildViewById(rootView, id);
      if (layoutDiscount == null) {
        break missingId;
      }

      id = R.id.layout_service;
      LinearLayout layoutService = ViewBindings.findChildViewById(rootView, id);
      if (layoutService == null) {
        break missingId;
      }

      id = R.id.layout_sub_add;
      LinearLayout layoutSubAdd = ViewBindings.findChildViewById(rootView, id);
      if (layoutSubAdd == null) {
        break missingId;
      }

      id = R.id.layout_tax;
      LinearLayout layoutTax = ViewBindings.findChildViewById(rootView, id);
      if (layoutTax == null) {
        break missingId;
      }

      id = R.id.layout_total;
      LinearLayout layoutTotal = ViewBindings.findChildViewById(rootView, id);
      if (layoutTotal == null) {
        break missingId;
      }

      // findChildViewById is generic and takes its return type from the variable. A view of
      // another class under this id would therefore fail with ClassCastException at this
      // assignment rather than at the null check.
      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.txt_amount;
      TextView txtAmount = ViewBindings.findChildViewById(rootView, id);
      if (txtAmount == null) {
        break missingId;
      }

      id = R.id.txt_company_name;
      TextView txtCompanyName = ViewBindings.findChildViewById(rootView, id);
      if (txtCompanyName == null) {
        break missingId;
      }

      id = R.id.txt_count;
      TextView txtCount = ViewBindings.findChildViewById(rootView, id);
      if (txtCount == null) {
        break missingId;
      }

      id = R.id.txt_currency_label;
      TextView txtCurrencyLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrencyLabel == null) {
        break missingId;
      }

      id = R.id.txt_date;
      TextView txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.txt_discount;
      TextView txtDiscount = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscount == null) {
        break missingId;
      }

      id = R.id.txt_factor_no;
      TextView txtFactorNo = ViewBindings.findChildViewById(rootView, id);
      if (txtFactorNo == null) {
        break missingId;
      }

      id = R.id.txt_position;
      TextView txtPosition = ViewBindings.findChildViewById(rootView, id);
      if (txtPosition == null) {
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

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txt_total;
      TextView txtTotal = ViewBindings.findChildViewById(rootView, id);
      if (txtTotal == null) {
        break missingId;
      }

      id = R.id.txt_user;
      TextView txtUser = ViewBindings.findChildViewById(rootView, id);
      if (txtUser == null) {
        break missingId;
      }

      // Reached only after all twenty-four lookups returned non-null. The argument order must
      // match the constructor's parameter order, since many parameters share the TextView type and
      // a swap would still compile.
      return new FactorPreviewBinding((LinearLayout) rootView, layoutCurrency, layoutDiscount,
          layoutService, layoutSubAdd, layoutTax, layoutTotal, recycler, txtAmount, txtCompanyName,
          txtCount, txtCurrencyLabel, txtDate, txtDiscount, txtFactorNo, txtPosition, txtService,
          txtSubAdd, txtSubAddText, txtSumItem, txtTax, txtTaxPercent, txtTitle, txtTotal, txtUser);
    }
    // For example, if every view up to txt_date is found but txt_discount is missing, id equals
    // R.id.txt_discount at the break, and the message ends with that id's package:type/entry name.
    // Views after it are never searched, so at most one missing id is reported per call.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
