/*
 * A food variant of CategorizedMenuModel: each Item carries a remaining count instead of a
 * description and has no color setters. CategorizedItems again groups Items under a title with one
 * shared click listener.
 */
package com.dalbelix.saffron.model;

import android.graphics.drawable.Drawable;
import android.widget.AdapterView;

import java.util.List;

public class CategorizedMenuModelForFoods {

    public static class Item {
        private String title;
        /**
         * Boxed, so it may be null, which is distinct from a count of 0; unboxing a null returned
         * by getRemainingCount throws NullPointerException.
         */
        private Integer remainingCount;
        private Drawable icon;
        private Object data;
        private boolean isFood;
        private String color;

        public Item(String title, Integer remainingCount, Drawable icon, Object data, boolean isFood) {
            this.title = title;
            this.remainingCount = remainingCount;
            this.icon = icon;
            this.data = data;
            this.isFood = isFood;
        }

        public String getTitle() {
            return title;
        }

        public Integer getRemainingCount() {
            return remainingCount;
        }

        public Object getData() {
            return data;
        }

        public String getColor() {
            return color;
        }
    }

    public static class CategorizedItems {
        private String title;
        private List<Item> items;
        private AdapterView.OnItemClickListener listener;

        public CategorizedItems(String title, List<Item> items, AdapterView.OnItemClickListener listener) {
            this.title = title;
            // Kept by reference, not copied.
            this.items = items;
            this.listener = listener;
        }

        public String getTitle() {
            return title;
        }

        public List<Item> getItems() {
            return items;
        }

        public AdapterView.OnItemClickListener getListener() {
            return listener;
        }
    }
}
