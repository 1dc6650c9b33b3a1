/*
 * Keeps the food categories, and the foods of each category, in static fields that one of the two
 * update methods fills from DataCenter and the lookup methods read. foodMap is keyed by category
 * id, so a lookup by food id alone walks foodCategoryList and then each category's list. Lookups
 * are linear scans that return null, or an empty list, when nothing matches. They see whatever the
 * last update stored, so update must run before them. Food and FoodCategory are the parcelable
 * data types that the helper Parcelable classes read and write.
 */
package com.dalbelix.saffron.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.dalbelix.saffron.data.DataCenter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcel;

public class FoodModel {

    /**
     * Each update replaces this whole reference rather than changing the list; getFoodCategoryList
     * returns this same list object.
     */
    private static List<FoodCategory> foodCategoryList = new ArrayList<>();
    private static HashMap<String, List<Food>> foodMap = new HashMap<>();

    public static void init() {

    }

    static ProgressDialog progressBar;

    public static void update(final Context context, final int option, final String filter) {

        foodCategoryList = DataCenter.getAllFoodCategory();
        // new Handler() binds to the calling thread's Looper, so with a context and a dialog
        // present this must be called on a thread that has one. The Runnable runs later on that
        // thread, not during the loading below.
        if (context != null && progressBar != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    progressBar = ProgressDialog.show(context, "", "کمی صبر کنید...");
                    progressBar.show();
                }
            });

        }

        foodMap = DataCenter.getAllFood(option, filter);

        // Posts on one queue run in posting order, so the show above runs before this dismiss. The
        // dismiss reads the static field only when it runs, so it gets the dialog that was just
        // shown.
        if (progressBar != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    progressBar.dismiss();
                }
            });

        }


    }

    private static String foodModelSharedErrorMessage = null;

    /**
     * Reloads the foods with the prices of the given customer or position (and the categories
     * first when asked, or when none are loaded). Returns true when it had errors: nothing came
     * back, or the loading threw.
     */
    public static boolean update(final Context context, final int periodicDiscount, final int customerOrPositionId, final boolean reloadCategories) {
        // Cleared first so that a message from an earlier failure is not reported for this call.
        foodModelSharedErrorMessage = null;
        try {
            if (reloadCategories || foodCategoryList == null || foodCategoryList.isEmpty())
                foodCategoryList = DataCenter.getAllFoodCategory();
            // The id is turned into text by concatenation, e.g. 42 becomes "42".
            foodMap = DataCenter.getAllFood(periodicDiscount, "" + customerOrPositionId);
        } catch (Exception e) {
            foodModelSharedErrorMessage = e.getMessage();
            return true;
        }
        // Empty results with no exception also count as an error; the message stays null in that
        // case, so getFoodModelSharedErrorMessage gives null even though this returned true.
        return foodCategoryList == null || foodCategoryList.isEmpty() || foodMap == null || foodMap.isEmpty();
    }

    /**
     * The message of the last update's failure, or null when there is none to show.
     */
    public static String getFoodModelSharedErrorMessage() {
        return foodModelSharedErrorMessage;
    }

    public static List<Food> getFoodList(String categoryId) {

        // An unknown id gets a new empty list each time, so adding to it does not change foodMap;
        // a known id returns the stored list itself.
        if (FoodModel.foodMap.containsKey(categoryId)) {
            return FoodModel.foodMap.get(categoryId);
        }
        return new ArrayList<>();
    }


    public static List<FoodCategory> getFoodCategoryList() {
        return FoodModel.foodCategoryList;
    }

    /**
     * Like getFoodList, an unknown categoryId is treated as an empty category, so it returns
     * null; a known category without the food returns null.
     */
    public static Food getFood(String foodId, String categoryId) {

        for (Food food : FoodModel.getFoodList(categoryId)) {
            if (food.getId().equals(foodId)) {
                return food;
            }
        }
        return null;
    }

    public static FoodCategory getFoodCategory(String foodCategoryId) {

        for (FoodCategory foodCategory : FoodModel.foodCategoryList) {
            if (foodCategory.getId().equals(foodCategoryId)) {
                return foodCategory;
            }
        }
        return null;
    }

    /**
     * Returns a boxed Integer so that null can mean not found; unboxing the result without a check
     * throws NullPointerException.
     */
    public static Integer getFoodCategoryIndex(String foodCategoryId) {

        for (int i = 0; i < FoodModel.foodCategoryList.size(); i++) {
            if (FoodModel.foodCategoryList.get(i).getId().equals(foodCategoryId)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Same as getFood(foodId, categoryId): an unknown categoryId is treated as an empty category.
     */
    public static Integer getFoodIndex(String foodId, String categoryId) {
        // getFoodList is called on every pass and every check. For a known id it returns the same
        // stored list; for an unknown id it returns a new empty list, so the loop ends at once.
        for (int i = 0; i < FoodModel.getFoodList(categoryId).size() ; i++) {
            if (FoodModel.getFoodList(categoryId).get(i).getId().equals(foodId)) {
                return i;
            }
        }
        return null;
    }

    public static Food getFood(String foodId) {

        // Only categories in foodCategoryList are searched, in their list order; foods under a map
        // key that has no matching category are never found.
        for (FoodCategory foodCategory : FoodModel.foodCategoryList) {
            for (Food food : FoodModel.getFoodList(foodCategory.getId())) {
                if (food.getId().equals(foodId)) {
                    return food;
                }

            }
        }
        return null;
    }

    /**
     * Parceler annotation: FoodModel$FoodCategory$$Parcelable relies on the no-argument
     * constructor and on the package-private fields.
     */
    @Parcel
    public static class FoodCategory {
        String id;
        String name;

        public FoodCategory(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public FoodCategory() {
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Fields are package-private or public so that FoodModel$Food$$Parcelable can set them
     * directly.
     */
    @Parcel
    public static class Food {

        public Integer getRemainingCount() {
            return remainingCount;
        }

        public void setRemainingCount(Integer remainingCount) {
            this.remainingCount = remainingCount;
        }

        String id;
        String title;
        /**
         * Integer so it can be null; the parcel code writes null and a number differently.
         */
        Integer remainingCount;
        FoodCategory foodCategory;
        String unit;
        BigDecimal amount;
        public int DiscountKind;
        public double DiscountValue;
        /**
         * The eight-argument constructor leaves this false; only the setter or the parcel read
         * sets it.
         */
        public boolean DiscountAlteredManually;

        public Food() {

        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public FoodCategory getFoodCategory() {
            return foodCategory;
        }

        public void setFoodCategory(FoodCategory foodCategory) {
            this.foodCategory = foodCategory;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setDiscountAlteredManually(boolean discountAlteredManually) {
            DiscountAlteredManually = discountAlteredManually;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        /**
         * remainingCount may be null here; DiscountAlteredManually is not one of the arguments.
         */
        public Food(String id, String title, Integer remainingCount, FoodCategory foodCategory, String unit, BigDecimal amount, int DiscountKind, double DiscountValue) {
            this.id = id;
            this.title = title;
            this.remainingCount = remainingCount;
            this.foodCategory = foodCategory;
            this.unit = unit;
            this.amount = amount;
            this.DiscountKind = DiscountKind;
            this.DiscountValue = DiscountValue;
        }
    }
}
