/*
 * Mutable state for one order line: food and count come from the constructor, the rest through
 * setters. getPricedCommentJArray turns the priced comments into a JSON array of their ids, and
 * toString prints a summary of the main fields.
 */
package com.dalbelix.saffron.model;

import org.json.JSONArray;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One ordered line: the food, its count, the free-text description and the priced comments.
 */
public class OrderHolderModel {

    private FoodModel.Food food;
    private Integer count;
    /**
     * Starts as an empty string, and the list below as an empty list, so neither is null before a
     * setter runs.
     */
    private String description = "";
    private List<CommentModel> pricedComment = new ArrayList<>();
    private Integer itemId;
    private BigDecimal sfiPrice;
    private boolean selected;
    /**
     * Public fields with no accessors, left out of toString; they start as 0 and null.
     */
    public int commentsPoistionId;
    public String tempCommentValue;

    public OrderHolderModel(FoodModel.Food food, Integer count) {
        this.food = food;
        this.count = count;
    }

    public FoodModel.Food getFood() {
        return food;
    }

    public void setFood(FoodModel.Food food) {
        this.food = food;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<CommentModel> getPricedComment() {
        return pricedComment;
    }

    /**
     * Replaces any earlier comments with a new one-element list; the old list is not changed.
     */
    public void setPricedComment(CommentModel comment) {
        pricedComment = new ArrayList<>();
        pricedComment.add(comment);
    }

    public void setPricedCommentList(List<CommentModel> pricedComment) {
        // Keeps the caller's list itself, so later changes to it show up in
        // getPricedCommentJArray.
        this.pricedComment = pricedComment;
    }

    public JSONArray getPricedCommentJArray() {
        JSONArray ids = new JSONArray();
        for (CommentModel comment : pricedComment) {
            // Ids are added in list order: comments with ids 3 and 7 give [3,7].
            ids.put(comment.getId());
        }
        return ids;
    }

    public Integer getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public BigDecimal getSfiPrice() {
        return sfiPrice;
    }

    public void setSfiPrice(BigDecimal sfiPrice) {
        this.sfiPrice = sfiPrice;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // Only the food's id is printed, and the comments appear through CommentModel.toString as
        // their text, for example pricedComment=[no onion].
        return "OrderHolderModel{" +
                "food=" + (food == null ? null : food.getId()) +
                ", count=" + count +
                ", description='" + description + '\'' +
                ", pricedComment=" + pricedComment +
                ", itemId=" + itemId +
                ", sfiPrice=" + sfiPrice +
                '}';
    }
}
