/*
 * Builds a two-level menu: each food category from FoodModel becomes a group, and its children are
 * that category's foods, each shown with its title and remaining count. Tapping a child shows a
 * short toast naming the category and the food. All data is read once in onCreate, and nothing
 * refreshes it afterwards.
 */
package com.dalbelix.saffron;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.dalbelix.saffron.adapter.CategorizedMenuAdapter;
import com.dalbelix.saffron.model.CategorizedMenuModel;
import com.dalbelix.saffron.model.FoodModel;

import java.util.ArrayList;
import java.util.Locale;

public class CategorizedMenuActivity extends AppCompatActivity {

    ExpandableListView lstMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 17 and later, the layout direction is forced to left-to-right from an English
        // locale before setContentView, so the views are inflated with that direction.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration config = getResources().getConfiguration();
            config.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        setContentView(R.layout.activity_categorized_menu);

        lstMenu = (ExpandableListView) findViewById(R.id.lstMenu);



        ArrayList<CategorizedMenuModel.CategorizedItems> listItems = new ArrayList<>();

        for(final FoodModel.FoodCategory category : FoodModel.getFoodCategoryList())
        {
            ArrayList<CategorizedMenuModel.Item> items = new ArrayList<>();
            for (FoodModel.Food food : FoodModel.getFoodList(category.getId()))
                items.add(new CategorizedMenuModel.Item(food.getTitle(),food.getRemainingCount()+"",null,food,true));
            listItems.add(new CategorizedMenuModel.CategorizedItems(category.getName(),items,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The clicked position indexes a fresh getFoodList result for the same
                            // category, so the toast names the right food only while that call
                            // returns the foods in the order used to build the rows.
                            Toast.makeText(CategorizedMenuActivity.this,category.getName()+"/"+FoodModel.getFoodList(category.getId()).get(position).getTitle(),Toast.LENGTH_SHORT).show();
                        }
                    }));
        }
        CategorizedMenuAdapter adapter = new CategorizedMenuAdapter(listItems,this,true);
        lstMenu.setAdapter(adapter);

    }
}
