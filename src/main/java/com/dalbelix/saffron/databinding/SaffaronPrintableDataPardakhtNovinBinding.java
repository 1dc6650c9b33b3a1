/*
 * Binds the saffaron_printable_data_pardakht_novin layout the same way
 * SaffaronPrintableDataBinding binds its layout. It holds that class's set of views plus a
 * currency row container and a currency label. The inflate overloads inflate without attaching,
 * attach by hand if asked, and then pass the root to bind. bind resolves every child ID in turn
 * and either returns a fully populated binding or throws with the name of the first ID that is
 * missing. References are final, so a new binding is needed for each inflated tree.
 */
package com.dalbelix.saffron.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalbelix.saffron.R;

/**
 * Only bind can construct an instance, so a binding never exists with any of its 26 child fields
 * unset.
 */
public final class SaffaronPrintableDataPardakhtNovinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgLogo;

  /**
   * Container for the currency row; it and txtCurrencyLabel are the two views this binding
   * requires beyond those of SaffaronPrintableDataBinding.
   */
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

  @NonNull
  public final TextView merchantDetails;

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
   * Stores each looked-up view unchanged; the parameter order matches the lookup order in bind,
   * which is the only caller.
   */
  private SaffaronPrintableDataPardakhtNovinBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgLogo, @NonNull LinearLayout layoutCurrency,
      @NonNull LinearLayout layoutDiscount, @NonNull LinearLayout layoutService,
      @NonNull LinearLayout layoutSubAdd, @NonNull LinearLayout layoutTax,
      @NonNull LinearLayout layoutTotal, @NonNull TextView merchantDetails,
      @NonNull RecyclerView recycler, @NonNull TextView txtAmount, @NonNull TextView txtCompanyName,
      @NonNull TextView txtCount, @NonNull TextView txtCurrencyLabel, @NonNull TextView txtDate,
      @NonNull TextView txtDiscount, @NonNull TextView txtFactorNo, @NonNull TextView txtPosition,
      @NonNull TextView txtService, @NonNull TextView txtSubAdd, @NonNull TextView txtSubAddText,
      @NonNull TextView txtSumItem, @NonNull TextView txtTax, @NonNull TextView txtTaxPercent,
      @NonNull TextView txtTitle, @NonNull TextView txtTotal, @NonNull TextView txtUser) {
    this.rootView = rootView;
    this.imgLogo = imgLogo;
    this.layoutCurrency = layoutCurrency;
    this.layoutDiscount = layoutDiscount;
    this.layoutService = layoutService;
    this.layoutSubAdd = layoutSubAdd;
    this.layoutTax = layoutTax;
    this.layoutTotal = layoutTotal;
    this.merchantDetails = merchantDetails;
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
  public static SaffaronPrintableDataPardakhtNovinBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent means the root's XML layout size attributes are not turned into layout parameters
    // at this point; they are applied only when the caller adds the view to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SaffaronPrintableDataPardakhtNovinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the layout's own root, which bind
    // expects; the parent, if any, only supplies layout parameters.
    View root = inflater.inflate(R.layout.saffaron_printable_data_pardakht_novin, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; a null parent here throws
      // NullPointerException.
      parent.addView(root);
    }
    // The lookups happen after the optional attach, so a failing bind can leave an already
    // attached view behind in parent.
    return bind(root);
  }

  /**
   * Works on any tree whose root is a LinearLayout and which contains all 26 required IDs
   * somewhere below the root.
   */
  @NonNull
  public static SaffaronPrintableDataPardakhtNovinBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup overwrites id before searching, so a break leaves id set to the view that was
    // not found; if layout_currency is missing, for instance, the remaining lookups never run and
    // the error names layout_currency.
    missingId: {
      id = R.id.img_logo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      // layout_currency is checked second, so a tree built from the plain printable layout fails
      // here, right after img_logo is found.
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

      id = R.id.merchant_details;
      TextView merchantDetails = ViewBindings.findChildViewById(rootView, id);
      if (merchantDetails == null) {
        break missingId;
      }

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

      // Runs only when every lookup succeeded; the root cast throws ClassCastException if the
      // tree's root is not a LinearLayout.
      return new SaffaronPrintableDataPardakhtNovinBinding((LinearLayout) rootView, imgLogo,
          layoutCurrency, layoutDiscount, layoutService, layoutSubAdd, layoutTax, layoutTotal,
          merchantDetails, recycler, txtAmount, txtCompanyName, txtCount, txtCurrencyLabel, txtDate,
          txtDiscount, txtFactorNo, txtPosition, txtService, txtSubAdd, txtSubAddText, txtSumItem,
          txtTax, txtTaxPercent, txtTitle, txtTotal, txtUser);
    }
    // Converts the failing numeric ID into its full resource name for the message; an ID these
    // resources do not know makes this throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is reported as a NullPointerException whose message includes the resource
    // name resolved above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
