/*
 * An immutable pair of a bank name and a numeric id, both fixed at construction with no setters.
 */
package com.dalbelix.saffron.model;

public class BankModel {

    private String name;
    private int id;

    public BankModel(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
