/*
 * Lets the user pick a food category, then a food within it, and set a quantity. On create it
 * refreshes FoodModel, binds the category list and an empty food list, and wires two click
 * listeners: a category click rebuilds the food adapter from that category's foods and records
 * categoryId, and a food click records foodId by indexing the current category's list. If the
 * launching intent carries extras, it restores the earlier food, count and category and preselects
 * both lists. The increment and decrement handlers change count and redraw txtCount.
 */
package com.dalbelix.saffron.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.adapter.FoodCategoryListAdapter;
import com.dalbelix.saffron.adapter.FoodListAdaptor;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.model.FoodModel;
import com.dalbelix.saffron.utils.FireBaseUtils;

import java.util.ArrayList;
import java.util.Locale;

public class FoodSelectorActivity_Old extends AppCompatActivity {
    private Integer index;
    /**
     * Quantity shown in txtCount; it starts at 1, and the decrement handler only lowers it while
     * it is 2 or more.
     */
    private Integer count = 1;
    private String foodId = null;
    private String categoryId = null;
    private String priceKey;
    private TextView txtCount;
    private ListView lstFoodCategory;
    private ListView lstFood;
    private static LayoutInflater inflater;
    private FoodListAdaptor fla;
    private FoodCategoryListAdapter fcla;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FireBaseUtils.logActivityName(getClass().getSimpleName());
        //In LTR views can detect the direction from Language settings.
        if (Build.VERSION.SDK_INT >= 17) {
            // Sets layout direction from an English locale so the screen lays out left to right
            // whatever the device language; setLayoutDirection exists from API 17.
            Configuration conf = getResources().getConfiguration();
            conf.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        }

        setContentView(R.layout.activity_food_selector);
        // Refreshes FoodModel before the adapters below read its category and food lists, passing
        // the periodic-discount flag from DataCenter.
        FoodModel.update(null, DataCenter.IsPeriodicDiscountEnabled, -1, false);

        txtCount = (TextView) findViewById(R.id.txtCount);
        txtCount.setText("" + count);

        lstFood = (ListView) findViewById(R.id.lstFood);
        lstFoodCategory = (ListView) findViewById(R.id.lstCategory);
        fcla = new FoodCategoryListAdapter(FoodModel.getFoodCategoryList(), this);
        lstFoodCategory.setAdapter(fcla);
        // The food list stays empty until a category is clicked or restored from extras.
        fla = new FoodListAdaptor(new ArrayList<FoodModel.Food>(), this);
        lstFood.setAdapter(fla);

        lstFoodCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A fresh adapter is built for the clicked category instead of reusing the old
                // one, and its highlight is reset to -1 so no row from an earlier category looks
                // selected.
                fla = new FoodListAdaptor(FoodModel.getFoodList(FoodModel.getFoodCategoryList().get(position).getId()), view.getContext());
                lstFood.setAdapter(fla);
                categoryId = FoodModel.getFoodCategoryList().get(position).getId();
                fla.setSelectedItem(-1);
            }
        });

        lstFood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes FoodModel.getFoodList(categoryId), which matches the shown
                // adapter because categoryId is set each time that adapter is built.
                foodId = FoodModel.getFoodList(categoryId).get(position).getId();
            }
        });

        //finding the index of the selected row
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 for an absent key, so a missing COUNT restores a count of 0.
            index = bundle.getInt(SaffaronConstants.ActivityKeys.INDEX);
            foodId = bundle.getString(SaffaronConstants.ActivityKeys.FOOD_ID);
            count = bundle.getInt(SaffaronConstants.ActivityKeys.COUNT);
            categoryId = bundle.getString(SaffaronConstants.ActivityKeys.CATEGORY_ID);
            priceKey = bundle.getString(SaffaronConstants.ActivityKeys.PRICE_KEY);

            txtCount.setText(count.toString());

            // Each list is marked twice: setItemChecked sets the ListView's checked row and
            // setSelectedItem tells the adapter which row to highlight.
            lstFoodCategory.setItemChecked(FoodModel.getFoodCategoryIndex(categoryId), true);
            fcla.setSelectedItem(FoodModel.getFoodCategoryIndex(categoryId));
            fla = new FoodListAdaptor(FoodModel.getFoodList(categoryId), this);
            lstFood.setAdapter(fla);
            lstFood.setItemChecked(FoodModel.getFoodIndex(foodId, categoryId), true);
            fla.setSelectedItem(FoodModel.getFoodIndex(foodId, categoryId));
        }
    }

    public void btnInc_OnClick(View view) {
        count++;
        txtCount.setText("" + count);
    }

    public void btnDec_OnClick(View view) {
        if (count >= 2)
            count--;
        txtCount.setText("" + count);
    }

    public void btnConfirm_OnClick(View view) {
    }
}
