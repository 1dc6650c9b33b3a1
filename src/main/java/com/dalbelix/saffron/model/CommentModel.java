/*
 * An immutable comment with an id and a price. toString returns only the comment text, which is
 * what OrderHolderModel.toString prints for its priced comments, and getId supplies the values of
 * that class's JSON array.
 */
package com.dalbelix.saffron.model;

import java.math.BigDecimal;

public class CommentModel {

    private Integer id;
    private String comment;
    private BigDecimal price;

    public CommentModel(Integer id, String comment, BigDecimal price) {
        this.id = id;
        this.comment = comment;
        this.price = price;
    }

    public Integer getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public BigDecimal getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return comment;
    }
}
