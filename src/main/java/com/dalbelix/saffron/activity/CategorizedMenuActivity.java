/*
 * Builds a two-level food menu and shows it in an expandable list. Each category from FoodModel
 * becomes a group, and each food in it becomes a child. Tapping a child shows a toast with the
 * category name and the food title.
 */
package com.dalbelix.saffron.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.adapter.CategorizedMenuAdapterForFoods;
import com.dalbelix.saffron.model.CategorizedMenuModelForFoods;
import com.dalbelix.saffron.model.FoodModel;

import java.util.ArrayList;
import java.util.Locale;

public class CategorizedMenuActivity extends AppCompatActivity {
    ExpandableListView lstMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        // Forces a left-to-right layout direction and applies it before setContentView, so the
        // inflated layout uses that direction whatever the device locale is.
        conf.setLayoutDirection(new Locale("en"));
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());

        setContentView(R.layout.activity_categorized_menu);
        lstMenu = (ExpandableListView) findViewById(R.id.lstMenu);
        ArrayList<CategorizedMenuModelForFoods.CategorizedItems> menu = new ArrayList<CategorizedMenuModelForFoods.CategorizedItems>();

        for (FoodModel.FoodCategory category : FoodModel.getFoodCategoryList()) {
            ArrayList<CategorizedMenuModelForFoods.Item> items = new ArrayList<>();
            // The foods are fetched per category id. Their order here fixes the child positions
            // the click listener relies on later.
            for (FoodModel.Food food : FoodModel.getFoodList(category.getId())) {
                // Each item carries the food's title and remaining count plus the FoodModel.Food
                // object itself.
                items.add(new CategorizedMenuModelForFoods.Item(
                        food.getTitle(),
                        food.getRemainingCount(),
                        null,
                        food,
                        true));
            }
            menu.add(new CategorizedMenuModelForFoods.CategorizedItems(
                    category.getName(),
                    items,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                            // The food is found by fetching the category's list again and indexing
                            // it with pos. This only names the clicked food if getFoodList returns
                            // the same order as when the items were built.
                            Toast.makeText(CategorizedMenuActivity.this, category.getName() + "/" + FoodModel.getFoodList(category.getId()).get(pos).getTitle(), Toast.LENGTH_SHORT).show();
                        }
                    }
            ));
        }

        // The adapter takes the whole category list at once. Nothing in this activity changes menu
        // after this point.
        CategorizedMenuAdapterForFoods adapter = new CategorizedMenuAdapterForFoods(menu, CategorizedMenuActivity.this, true);
        lstMenu.setAdapter(adapter);
    }
}
