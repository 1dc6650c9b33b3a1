/*
 * Serializable holder of one deposit's public fields, with a display formatter for the amount.
 */
package com.dalbelix.saffron.model;

import java.io.Serializable;
import java.text.DecimalFormat;

public class Deposit implements Serializable {
    public Deposit() {
    }

    public int id;
    public String name;
    public double money;
    public String description;
    public boolean isSelected;
    public int guestCount;
    public int customerId;

    /**
     * Truncates toward zero before grouping: money 1234567.89 gives "1,234,567" where the default
     * locale groups with commas.
     */
    public String getMoney() {
        return new DecimalFormat("###,###,###").format((int) money);
    }

    @Override
    public String toString() {
        return "Deposit{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", money=" + money +
                ", description='" + description + '\'' +
                ", isSelected=" + isSelected +
                ", guestCount=" + guestCount +
                '}';
    }
}
