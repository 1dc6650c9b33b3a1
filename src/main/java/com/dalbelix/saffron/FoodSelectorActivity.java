/*
 * Lets the user pick one food and a quantity from a menu grouped by category, then returns the
 * choice to the caller through setResult. Intent extras may carry a SafeBox key for the current
 * order and a position id. When editing, they also carry the preselected food, category, count and
 * index. Menu taps and the increment and decrement buttons go through setCount, so the count field
 * and its label stay in step. The two confirm buttons differ only in the ADD_NEW flag, and both
 * return only after DataCenter.canUserOrder accepts the position, count and food.
 */
package com.dalbelix.saffron;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbelix.saffron.adapter.CategorizedMenuAdapter;
import com.dalbelix.saffron.adapter.FoodCategoryListAdapter;
import com.dalbelix.saffron.adapter.FoodListAdaptor;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.model.CategorizedMenuModel;
import com.dalbelix.saffron.model.FoodModel;
import com.dalbelix.saffron.model.OrderHolderModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import leo.utils.SafeBox;

public class FoodSelectorActivity extends AppCompatActivity
        implements CEO {

    private static LayoutInflater inflater = null;
    ExpandableListView lstMenu;
    private FoodListAdaptor fla;
    private FoodCategoryListAdapter fcla;
    private Integer index;

    private String foodId = null;
    private String categoryId = null;
    private Integer count = 1;
    private TextView txtCount;
    public TextView txtUnit;


    /**
     * Handler bound to the main looper, handed out through getHandler so CEO callers can post work
     * onto the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public Handler getHandler() {
        return handler;
    }

    List<OrderHolderModel> order = new ArrayList<>();

    /**
     * Stays "-1" only when there are no extras or reading them throws before this is assigned; a
     * bundle without the key sets it to null.
     */
    public String positionId = "-1";

    boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 17) {
            Configuration config = getResources().getConfiguration();
            config.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        setContentView(R.layout.activity_food_selector);

        txtUnit = findViewById(R.id.txtUnit);
        txtCount = (TextView) findViewById(R.id.txtCount);
        txtCount.setText("" + count);
        lstMenu = findViewById(R.id.lstMenu);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                String key = bundle.getString(SaffaronConstants.ActivityKeys.ORDER);
                // The order list is not passed in the intent but looked up in SafeBox by the key
                // from the extras; the cast is unchecked.
                order = (List<OrderHolderModel>) SafeBox.get(key);
                positionId = bundle.getString(SaffaronConstants.ActivityKeys.POSITION_ID);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ///////// بخش لیست غذا جدید///////////
        List<CategorizedMenuModel.CategorizedItems> grpList = new ArrayList<>();
        // Builds one group per food category. Each item shows the food title and its remaining
        // count, and carries the FoodModel.Food itself as data for the click handler.
        for (FoodModel.FoodCategory category : FoodModel.getFoodCategoryList()) {

            List<CategorizedMenuModel.Item> items = new ArrayList<>();
            for (FoodModel.Food food : FoodModel.getFoodList(category.getId())) {
                items.add(new
                        CategorizedMenuModel.Item(food.getTitle(), "" + food.getRemainingCount(), null, food, true));
            }
            grpList.add(new CategorizedMenuModel.CategorizedItems(category.getName(),
                    items,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            categoryId = category.getId();
                            String newFoodId = ((FoodModel.Food) items.get(position).getData()).getId();
                            // Tapping the same food again adds one to the count, while a different
                            // food restarts it at 1. For example, three taps on one food give 1,
                            // 2, 3, and a tap on another food then resets to 1.
                            if (foodId != null && foodId.equals(newFoodId)) {
                                setCount(++count);
                            } else {
                                foodId = newFoodId;
                                setCount(1);
                            }

                            // The unit is looked up again by position in the category's food list,
                            // which relies on that list having the same order as the items built
                            // above.
                            txtUnit.setText(FoodModel.getFoodList(categoryId).get(position).getUnit());

                        }
                    }
            ));
        }
        CategorizedMenuAdapter adapterx = new CategorizedMenuAdapter(grpList, this, true);
        lstMenu.setAdapter(adapterx);
        /////  پایان بخش لیست جدید

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Edit mode runs after the menu is built, so the preselected food, count and category
        // replace the defaults; without INDEX the index field stays null.
        if (bundle != null && bundle.containsKey(SaffaronConstants.ActivityKeys.INDEX)) {
            index = bundle.getInt(SaffaronConstants.ActivityKeys.INDEX);
            foodId = bundle.getString(SaffaronConstants.ActivityKeys.FOOD_ID);
            count = bundle.getInt(SaffaronConstants.ActivityKeys.COUNT);
            categoryId = bundle.getString(SaffaronConstants.ActivityKeys.CATEGORY_ID);
            txtCount.setText(count.toString());
            txtUnit.setText(FoodModel.getFood(foodId).getUnit());
            isEdit = bundle.getBoolean(SaffaronConstants.ActivityKeys.IS_EDIT);
        }
    }

    public void btnInc_OnClick(View view) {
        setCount(++count);
    }

    public void btnDec_OnClick(View view) {
        // Keeps the count at 1 or more: from 2 it drops to 1, and from 1 nothing changes.
        if (count >= 2) {
            setCount(--count);
        }
    }

    public void setCount(Integer nCount) {
        this.count = nCount;
        txtCount.setText(count.toString());
    }

    public void btnConfirm_OnClick(View view) {
        confirm(false);
    }

    public void btnConfirmNew_OnClick(View view) {
        confirm(true);
    }

    private void confirm(boolean instanceNew) {
        // A menu tap or the edit-mode extras set both ids together; without them a toast asks the
        // user to pick a food.
        if (foodId != null && categoryId != null) {
            // When the check fails, the screen stays open and a toast explains the refusal instead
            // of returning a result.
            if (DataCenter.canUserOrder(positionId, count, foodId)) {
                Intent returnIntent = new Intent();
                // Result extras use the same keys as the edit-mode input; INDEX carries null when
                // the screen was not opened for editing, and ADD_NEW tells which confirm button
                // was pressed.
                returnIntent.putExtra(SaffaronConstants.ActivityKeys.INDEX, index);
                returnIntent.putExtra(SaffaronConstants.ActivityKeys.FOOD_ID, foodId);
                returnIntent.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, categoryId);
                returnIntent.putExtra(SaffaronConstants.ActivityKeys.COUNT, count);
                returnIntent.putExtra(SaffaronConstants.ActivityKeys.ADD_NEW, instanceNew);
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                Toast.makeText(this, "مجاز به انجام عملیات نیستید بعلت منفی شدن موجودی غذا", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "لطفا غذا را انتخاب کنید", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void jobDone(String jobName, String resultValue, Object data, Object requestExtraData) {
        // Only the COUNT_PICKER job is handled. Its result text is parsed with Integer.valueOf,
        // which throws NumberFormatException on non-numeric text, and the count and label are set
        // directly rather than through setCount.
        if (jobName.equals("COUNT_PICKER")) {
            count = Integer.valueOf(resultValue);
            txtCount.setText(count.toString());
        }
    }

    @Override
    public Context getContext() {
        return this;
    }
}
