/*
 * Serializable record of one share account, holding an id, a name, a share percent, an account
 * type, an IBAN and an amount kept as text.
 */
package com.dalbelix.saffron.model;

import java.io.Serializable;

public class OmidPayShareAccount implements Serializable {

    private Integer id;
    private String name;
    private Integer sharePercent;
    private String accountType;
    private String iban;
    private String amount;

    public OmidPayShareAccount() {
        name = "";
        sharePercent = 0;
        accountType = "";
        iban = "";
        amount = "";
    }

    /**
     * Leaves sharePercent null, while the no-argument constructor sets it to 0 and leaves id null.
     */
    public OmidPayShareAccount(int id, String name, String accountType, String iban, String amount) {
        this.id = id;
        this.name = name;
        this.accountType = accountType;
        this.iban = iban;
        this.amount = amount;
    }
}
