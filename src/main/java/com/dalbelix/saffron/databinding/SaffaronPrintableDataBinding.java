/*
 * Inflates or wraps the saffaron_printable_data layout and holds typed references to its root
 * LinearLayout and to the logo, row containers, item RecyclerView and text views inside it.
 * Callers either use an inflate overload, which inflates without attaching, optionally adds the
 * view to a parent, and then calls bind, or they call bind directly on a view tree they already
 * have. bind looks up each child by ID in a fixed order and builds the holder only if every lookup
 * succeeds. Otherwise it throws, naming the first ID it could not find. All fields are final and
 * set once, so a binding always points at the tree it was built from.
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
 * Instances can only come from bind, because the constructor is private, so every public field of
 * a returned binding is non-null.
 */
public final class SaffaronPrintableDataBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgLogo;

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

  /**
   * Only located here; no adapter is attached, so the caller must set one before this list shows
   * any rows.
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
   * Private so that only bind, after all lookups have passed, can create an instance; arguments
   * are stored as given, in the same order bind looks them up.
   */
  private SaffaronPrintableDataBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgLogo,
      @NonNull LinearLayout layoutDiscount, @NonNull LinearLayout layoutService,
      @NonNull LinearLayout layoutSubAdd, @NonNull LinearLayout layoutTax,
      @NonNull LinearLayout layoutTotal, @NonNull TextView merchantDetails,
      @NonNull RecyclerView recycler, @NonNull TextView txtAmount, @NonNull TextView txtCompanyName,
      @NonNull TextView txtCount, @NonNull TextView txtDate, @NonNull TextView txtDiscount,
      @NonNull TextView txtFactorNo, @NonNull TextView txtPosition, @NonNull TextView txtService,
      @NonNull TextView txtSubAdd, @NonNull TextView txtSubAddText, @NonNull TextView txtSumItem,
      @NonNull TextView txtTax, @NonNull TextView txtTaxPercent, @NonNull TextView txtTitle,
      @NonNull TextView txtTotal, @NonNull TextView txtUser) {
    this.rootView = rootView;
    this.imgLogo = imgLogo;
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
  public static SaffaronPrintableDataBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to build layout parameters from, so the
    // layout_width and layout_height of the XML root are not applied until the caller adds the
    // view somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SaffaronPrintableDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only to build the root's layout parameters; attachment is
    // always false here so that the returned view is the layout root itself and not the parent.
    View root = inflater.inflate(R.layout.saffaron_printable_data, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null despite its annotation, otherwise
      // this call throws NullPointerException.
      parent.addView(root);
    }
    // bind runs after the view may already have been added to parent, so a missing child throws
    // with the view still attached.
    return bind(root);
  }

  /**
   * rootView must be the LinearLayout root of this layout; its descendants are searched by ID with
   * ViewBindings.findChildViewById, and the final cast throws ClassCastException if the root is
   * some other view type.
   */
  @NonNull
  public static SaffaronPrintableDataBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each lookup so that, when a null result breaks out of this block, it
    // still holds the failing ID; for example, if txt_tax is absent, the checks stop there and the
    // message names txt_tax.
    missingId: {
      id = R.id.img_logo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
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

      // Reached only after all 24 child lookups returned non-null views; the cast assumes the root
      // of the tree is a LinearLayout.
      return new SaffaronPrintableDataBinding((LinearLayout) rootView, imgLogo, layoutDiscount,
          layoutService, layoutSubAdd, layoutTax, layoutTotal, merchantDetails, recycler, txtAmount,
          txtCompanyName, txtCount, txtDate, txtDiscount, txtFactorNo, txtPosition, txtService,
          txtSubAdd, txtSubAddText, txtSumItem, txtTax, txtTaxPercent, txtTitle, txtTotal,
          txtUser);
    }
    // getResourceName turns the numeric ID into its package:type/name form for a readable message,
    // and throws Resources.NotFoundException if these resources do not know the ID.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks a required child is reported as a NullPointerException, so code that
    // wants to recover from such a mismatch must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
