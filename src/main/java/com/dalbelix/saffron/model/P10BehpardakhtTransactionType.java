package com.dalbelix.saffron.model;

/**
 * Enum to list transaction types of behpardakht
 */
public enum P10BehpardakhtTransactionType {
    /**
     * Renaming or reordering these constants changes name() and ordinal(), so any code that stores
     * them or sends them across a boundary will see different values.
     */
    PURCHASE,
    PAYMENT,
    MULTIPAYMENT,
    BILL,
    INVENTORY,
    INQUIRY
}
