/*
 * Public id and name; the no-arg constructor leaves id at 0 and name null.
 */
package com.dalbelix.saffron.model;

public class IdName {

    public int id;
    public String name;

    public IdName() {
    }

    public IdName(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
