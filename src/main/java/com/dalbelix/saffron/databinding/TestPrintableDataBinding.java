/*
 * Binds the views of the test_printable_data layout to typed fields, so callers reach its four
 * LinearLayout containers and nine TextViews without repeated lookups. Either inflate overload
 * builds the hierarchy and hands its root to bind. bind resolves every required child by id and
 * builds the instance through the private constructor. Each field is set once, and bind throws
 * rather than return an instance with a missing view.
 */
package com.dalbelix.saffron.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalbelix.saffron.R;

public final class TestPrintableDataBinding implements ViewBinding {
/**
 * Root of the bound hierarchy, kept private and exposed only through getRoot.
 */
@NonNull
private final LinearLayout rootView;

@NonNull
public final LinearLayout llBillIdContainer;

@NonNull
public final LinearLayout llChargePinContainer;

@NonNull
public final LinearLayout llChargeSerialContainer;

@NonNull
public final LinearLayout llPaymentIdContainer;

@NonNull
public final TextView merchantDetails;

@NonNull
public final TextView tvBillId;

@NonNull
public final TextView tvChargePin;

@NonNull
public final TextView tvChargePinLabel;

@NonNull
public final TextView tvChargeSerial;

@NonNull
public final TextView tvChargeSerialLabel;

@NonNull
public final TextView tvErrorMessage;

@NonNull
public final TextView tvMerchantCode;

@NonNull
public final TextView tvPaymentId;

/**
 * Private, so instances come only from bind, which has already checked that every argument is
 * non-null.
 */
private TestPrintableDataBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llBillIdContainer, @NonNull LinearLayout llChargePinContainer, @NonNull LinearLayout llChargeSerialContainer, @NonNull LinearLayout llPaymentIdContainer, @NonNull TextView merchantDetails, @NonNull TextView tvBillId, @NonNull TextView tvChargePin, @NonNull TextView tvChargePinLabel, @NonNull TextView tvChargeSerial, @NonNull TextView tvChargeSerialLabel, @NonNull TextView tvErrorMessage, @NonNull TextView tvMerchantCode, @NonNull TextView tvPaymentId) {
    this.rootView = rootView;
    this.llBillIdContainer = llBillIdContainer;
    this.llChargePinContainer = llChargePinContainer;
    this.llChargeSerialContainer = llChargeSerialContainer;
    this.llPaymentIdContainer = llPaymentIdContainer;
    this.merchantDetails = merchantDetails;
    this.tvBillId = tvBillId;
    this.tvChargePin = tvChargePin;
    this.tvChargePinLabel = tvChargePinLabel;
    this.tvChargeSerial = tvChargeSerial;
    this.tvChargeSerialLabel = tvChargeSerialLabel;
    this.tvErrorMessage = tvErrorMessage;
    this.tvMerchantCode = tvMerchantCode;
    this.tvPaymentId = tvPaymentId;
}

/**
 * Returns the same view that was passed to bind, whether or not it was attached to a parent.
 */
@Override
@NonNull
public LinearLayout getRoot() {
    return rootView;
}

/**
 * Inflate a new view hierarchy from the specified xml resource without a parent.
 */
@NonNull
public static TestPrintableDataBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so layout attributes on the root element that
    // need a parent are not applied.
    return inflate(inflater, null, false);
}

/**
 * Inflate a new view hierarchy from the specified xml resource. Throws
 * {@link NullPointerException} if {@code attachToParent} is set and {@code parent} is {@code null}.
 */
@NonNull
public static TestPrintableDataBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching is off lets the inflater build layout params from parent
    // without adding the view; attaching is done below, so the returned root is the inflated view
    // and not parent.
    View root = inflater.inflate(R.layout.test_printable_data, parent, false);
    if (attachToParent) {
        // Reached with a null parent when attachToParent is true, which throws
        // NullPointerException here.
        parent.addView(root);
    }
    return bind(root);
}

/**
 * Binds the provided views into a new instance of {@link TestPrintableDataBinding}. Throws {@link
 * NullPointerException} if any required view is missing.
 */
@NonNull
public static TestPrintableDataBinding bind(@NonNull View rootView) {
    // Holds the id of the latest lookup, so after a break it names the first view that was
    // missing.
    int id;
    // Any lookup that returns null breaks out of this labeled block to the single error path
    // below; the block returns only when all thirteen children are found.
    missingId: {
        id = R.id.ll_bill_id_container;
        // findChildViewById searches the root's descendants but not the root itself.
        LinearLayout llBillIdContainer = ViewBindings.findChildViewById(rootView, id);
        if (llBillIdContainer == null) {
            break missingId;
        }

        // Example: if ll_bill_id_container is found but this view is not, id is left as
        // R.id.ll_charge_pin_container and the exception message names it.
        id = R.id.ll_charge_pin_container;
        LinearLayout llChargePinContainer = ViewBindings.findChildViewById(rootView, id);
        if (llChargePinContainer == null) {
            break missingId;
        }

        id = R.id.ll_charge_serial_container;
        LinearLayout llChargeSerialContainer = ViewBindings.findChildViewById(rootView, id);
        if (llChargeSerialContainer == null) {
            break missingId;
        }

        id = R.id.ll_payment_id_container;
        LinearLayout llPaymentIdContainer = ViewBindings.findChildViewById(rootView, id);
        if (llPaymentIdContainer == null) {
            break missingId;
        }

        id = R.id.merchant_details;
        TextView merchantDetails = ViewBindings.findChildViewById(rootView, id);
        if (merchantDetails == null) {
            break missingId;
        }

        id = R.id.tv_bill_id;
        TextView tvBillId = ViewBindings.findChildViewById(rootView, id);
        if (tvBillId == null) {
            break missingId;
        }

        id = R.id.tv_charge_pin;
        TextView tvChargePin = ViewBindings.findChildViewById(rootView, id);
        if (tvChargePin == null) {
            break missingId;
        }

        id = R.id.tv_charge_pin_label;
        TextView tvChargePinLabel = ViewBindings.findChildViewById(rootView, id);
        if (tvChargePinLabel == null) {
            break missingId;
        }

        id = R.id.tv_charge_serial;
        TextView tvChargeSerial = ViewBindings.findChildViewById(rootView, id);
        if (tvChargeSerial == null) {
            break missingId;
        }

        id = R.id.tv_charge_serial_label;
        TextView tvChargeSerialLabel = ViewBindings.findChildViewById(rootView, id);
        if (tvChargeSerialLabel == null) {
            break missingId;
        }

        id = R.id.tv_error_message;
        TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
        if (tvErrorMessage == null) {
            break missingId;
        }

        id = R.id.tv_merchant_code;
        TextView tvMerchantCode = ViewBindings.findChildViewById(rootView, id);
        if (tvMerchantCode == null) {
            break missingId;
        }

        id = R.id.tv_payment_id;
        TextView tvPaymentId = ViewBindings.findChildViewById(rootView, id);
        if (tvPaymentId == null) {
            break missingId;
        }

        // The cast throws ClassCastException if the layout's root is not a LinearLayout.
        return new TestPrintableDataBinding((LinearLayout) rootView, llBillIdContainer, llChargePinContainer, llChargeSerialContainer, llPaymentIdContainer, merchantDetails, tvBillId, tvChargePin, tvChargePinLabel, tvChargeSerial, tvChargeSerialLabel, tvErrorMessage, tvMerchantCode, tvPaymentId);
    }
    // getResourceName gives the full package:type/entry name for the message; an id these
    // resources do not know would make it throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
