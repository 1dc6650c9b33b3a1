package com.dalbelix.saffron.model;

/**
 * This enum is used to identify the transaction type in OmidPay
 */
public enum OmidPayTransactionTypeIntent {
    /**
     * The names pair each purchase mode with a variant that splits payment across
     * OmidPayShareAccount entries.
     */
    PURCHASE_ID, PURCHASE, PURCHASE_ID_WITH_SHARE_ACCOUNT, PURCHASE_WITH_SHARE_ACCOUNT
}
