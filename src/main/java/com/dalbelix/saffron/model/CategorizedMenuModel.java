/*
 * Two nested holders: Item describes one entry, and CategorizedItems groups a list of Items under
 * a title together with the one click listener shared by that group. Item's text and data are
 * fixed at construction, while its colors are filled in later through setters.
 */
package com.dalbelix.saffron.model;

import android.graphics.drawable.Drawable;
import android.widget.AdapterView;

import java.util.List;

public class CategorizedMenuModel {

    public static class Item {
        private String title;
        private String description;
        private Drawable icon;
        private Object data;
        private boolean isFood;
        /**
         * Color as a string, separate from the int colors below; null until setColor is called.
         */
        private String color;
        /**
         * The color ints default to 0, which as an ARGB value is fully transparent, until their
         * setters run.
         */
        private int backgroundColor;
        private int textColor;

        public Item(String title, String description, Drawable icon, Object data, boolean isFood) {
            this.title = title;
            this.description = description;
            this.icon = icon;
            this.data = data;
            this.isFood = isFood;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public Object getData() {
            return data;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }
    }

    public static class CategorizedItems {
        private String title;
        private List<Item> items;
        private AdapterView.OnItemClickListener listener;

        public CategorizedItems(String title, List<Item> items, AdapterView.OnItemClickListener listener) {
            this.title = title;
            // The list is kept by reference, so items added to it later belong to this group too.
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
