/*
 * A mutable row of name, count and total with plain accessors and no constructor, so count and
 * total start at 0 and name at null.
 */
package com.dalbelix.saffron.model;

public class FactorRowModel {

    private String name;
    private int count;
    private int total;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
