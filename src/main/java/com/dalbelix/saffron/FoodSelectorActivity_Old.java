/*
 * Offers food selection through two plain lists: tapping a category loads that category's foods
 * into the second list, and tapping a food records its id. Category and food are both resolved by
 * list position against FoodModel, so the adapters and these lookups must see the same ordering.
 * When extras are present, the passed category and food are checked and highlighted, and the
 * passed count is shown.
 */
package com.dalbelix.saffron;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelix.saffron.adapter.FoodCategoryListAdapter;
import com.dalbelix.saffron.adapter.FoodListAdaptor;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.model.FoodModel;

import java.util.ArrayList;
import java.util.Locale;

public class FoodSelectorActivity_Old extends AppCompatActivity {

    private static LayoutInflater inflater = null;
    private ListView lstFoodCategory;
    private ListView lstFood;
    private FoodListAdaptor fla;
    private FoodCategoryListAdapter fcla;
    private Integer index;

    private String foodId = null;
    private String categoryId = null;
    private Integer count = 1;
    private String priceKey;
    private TextView txtCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= 17) {
            Configuration config=  getResources().getConfiguration();
            config.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_food_selector);
        // FoodModel.update runs before any adapter reads the category list below.
        FoodModel.update(null,0,"0");


        txtCount =  (TextView) findViewById(R.id.txtCount);
        txtCount.setText(""+count);
        lstFood = (ListView) findViewById(R.id.lstFood);
        lstFoodCategory = (ListView) findViewById(R.id.lstCategory);


        fcla = new FoodCategoryListAdapter(FoodModel.getFoodCategoryList(),this);
        lstFoodCategory.setAdapter(fcla);

        // The food list starts empty, so no food can be tapped until a category is chosen or the
        // extras preselect one; this keeps categoryId set whenever the food click handler runs.
        fla = new FoodListAdaptor(new ArrayList<FoodModel.Food>(),this);
        lstFood.setAdapter(fla);
        lstFoodCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fla = new FoodListAdaptor(FoodModel.getFoodList(FoodModel.getFoodCategoryList().get(position).getId()), view.getContext());
                lstFood.setAdapter(fla);
                categoryId = FoodModel.getFoodCategoryList().get(position).getId();


                // Each category tap builds a fresh adapter and clears its selection, so no food is
                // highlighted; foodId keeps its earlier value until a food is tapped.
                fla.setSelectedItem(-1);
            }
        });

        lstFood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                foodId = FoodModel.getFoodList(categoryId).get(position).getId();
            }
        });

        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // Each extra is read with getInt or getString, so a missing key gives 0 or null; for
            // example a bundle without COUNT shows a count of 0.
            index = bundle.getInt(SaffaronConstants.ActivityKeys.INDEX);
            foodId = bundle.getString(SaffaronConstants.ActivityKeys.FOOD_ID);
            count = bundle.getInt(SaffaronConstants.ActivityKeys.COUNT);
            categoryId = bundle.getString(SaffaronConstants.ActivityKeys.CATEGORY_ID);
            priceKey = bundle.getString(SaffaronConstants.ActivityKeys.PRICE_KEY);
            txtCount.setText(count.toString());
            // The category row is checked in the ListView and also marked in its adapter. The food
            // list is then rebuilt for that category before the food row is checked and marked the
            // same way.
            lstFoodCategory.setItemChecked(FoodModel.getFoodCategoryIndex(categoryId),true);

            fcla.setSelectedItem(FoodModel.getFoodCategoryIndex(categoryId));

            fla = new FoodListAdaptor(FoodModel.getFoodList(categoryId),this);
            lstFood.setAdapter(fla);
            lstFood.setItemChecked(FoodModel.getFoodIndex(foodId,categoryId),true);
            fla.setSelectedItem(FoodModel.getFoodIndex(foodId,categoryId));
        }
    }

    public void btnInc_OnClick(View v){
        count++;
        txtCount.setText(""+count);
    }
    public void btnDec_OnClick(View v){
        // This button never takes the count below 1, but a count of 0 set from the extras stays 0.
        if(count >= 2 ) {
            count--;
        }

        txtCount.setText(""+count);
    }

    public void btnConfirm_OnClick(View v){
    }
}
