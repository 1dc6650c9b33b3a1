/*
 * Lets the user pick one food and a quantity from an expandable, category-grouped menu, then
 * returns that choice to the calling screen as an activity result. The launching intent supplies
 * the order list and position id, and can also preload a food, category and count for editing. The
 * selected `foodId`, `categoryId` and `count` are shared by the menu click listeners, the +/-
 * buttons and `jobDone`. Confirming first asks `DataCenter.canUserOrder` whether the stock allows
 * the order. Only when that call reports no error and a true result does the activity call
 * `setResult` and finish.
 */
package com.dalbelix.saffron.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.adapter.CategorizedMenuAdapter;
import com.dalbelix.saffron.adapter.FoodCategoryListAdapter;
import com.dalbelix.saffron.adapter.FoodListAdaptor;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.model.CategorizedMenuModel;
import com.dalbelix.saffron.model.FoodModel;
import com.dalbelix.saffron.model.OrderHolderModel;
import com.dalbelix.saffron.model.WebServiceResult;
import com.dalbelix.saffron.utils.ErrorLoggingUtils;
import com.dalbelix.saffron.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import leo.utils.SafeBox;

/**
 * Also serves as a `CEO` callback target: `jobDone` receives count-picker results, and
 * `getHandler` hands out a main-thread handler.
 */
public class FoodSelectorActivity extends AppCompatActivity implements CEO {

    private static LayoutInflater inflater = null;
    private TextView txtCount;
    private FoodCategoryListAdapter fcla;
    private FoodListAdaptor fla;

    /**
     * `count` starts at 1. `index` stays null unless the intent carries an `INDEX` extra.
     */
    private Integer index, count = 1;
    /**
     * Both values must be non-null before `confirm` will contact the server or return a result.
     */
    private String foodId = null, categoryId = null;
    ExpandableListView lstMenu;
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public Handler getHandler() {
        return handler;
    }

    List<OrderHolderModel> order = new ArrayList<>();
    /**
     * Defaults to "-1" when the activity is started without extras.
     */
    public String positionId = "-1";
    public TextView txtUnit;
    boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Force the layout direction of the "en" locale
        Locale localePersian = new Locale("en");
        Configuration config = getResources().getConfiguration();
        config.setLayoutDirection(localePersian);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        setContentView(R.layout.activity_food_selector);
        txtUnit = (TextView) findViewById(R.id.txtUnit);
        txtCount = ((TextView) findViewById(R.id.txtCount));
        txtCount.setText(count.toString());
        lstMenu = (ExpandableListView) findViewById(R.id.lstMenu);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                // The `ORDER` extra is a string key resolved through `SafeBox`. If anything here
                // throws, the error is reported, and `order` and `positionId` keep their default
                // values.
                order = (List<OrderHolderModel>) SafeBox.get(bundle.getString(SaffaronConstants.ActivityKeys.ORDER));
                // `getInt` yields 0 when the key is absent, so `positionId` becomes "0" rather
                // than "-1".
                positionId = bundle.getInt(SaffaronConstants.ActivityKeys.POSITION_ID) + "";
            } catch (Exception e) {
                ErrorLoggingUtils.reportNonFatalCrash(e);
                e.printStackTrace();
            }
        }
        // Builds one group per food category. Each item shows the food title with its remaining
        // count as text and carries the `Food` object as its data.
        ArrayList<CategorizedMenuModel.CategorizedItems> menu = new ArrayList<>();
        //        Build Simple Menu
        List<FoodModel.FoodCategory> foodCatsList = FoodModel.getFoodCategoryList();
        for (final FoodModel.FoodCategory category : foodCatsList) {
            final ArrayList<CategorizedMenuModel.Item> items = new ArrayList<>();
            List<FoodModel.Food> foods = FoodModel.getFoodList(category.getId());
            for (final FoodModel.Food food : foods) {
                boolean valid =
                        true;
                if (valid) {
                    items.add(new CategorizedMenuModel.Item(food.getTitle(),
                            food.getRemainingCount() + "",
                            null,
                            food, true
                    ));
                }
            }
            // Tapping a new food resets the count to 1, and tapping the same food again adds one.
            // For example, tapping A gives 1, tapping A again gives 2, and then tapping B gives 1.
            menu.add(new CategorizedMenuModel.CategorizedItems(category.getName(), items, new AdapterView.OnItemClickListener() {
                @Override
                        public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {
                    categoryId = category.getId();
                    String fid = ((FoodModel.Food) items.get(childPosition).getData()).getId();
                    if (foodId == null || !foodId.equals(fid)) {
                        foodId = fid;
                        setCount(1);
                    } else
                        setCount(++count);
                    // The unit is read by `childPosition` from a freshly fetched food list, so
                    // that list must be in the same order as the one used to build `items`.
                    txtUnit.setText(FoodModel.getFoodList(categoryId).get(childPosition).getUnit());
                }
            }));
        }
        CategorizedMenuAdapter al = new CategorizedMenuAdapter(menu, this, true);
        lstMenu.setAdapter(al);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // In edit mode the extras replace the selection and count. This means `confirm` can
        // succeed without any menu tap.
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
        // Keeps `count` at 1 or higher: decrementing only happens from 2 upward.
        if (count >= 2) {
            setCount(--count);
        }
    }

    public void setCount(Integer c) {
        count = c;
        txtCount.setText(c.toString());
    }

    public void btnConfirm_OnClick(View view) {
        confirm(false);
    }

    public void btnConfirmNew_OnClick(View view) {
        confirm(true);
    }

    /**
     * A missing selection only shows a toast. A non-zero error code shows that code with its
     * description, and a false result shows an info toast. Both of those paths return without
     * finishing. `addNew` lets the caller tell plain confirm apart from confirm-and-add-another.
     */
    private void confirm(boolean addNew) {
        if (foodId == null || categoryId == null) {
            Toast.makeText(this, "لطفا غذا را انتخاب کنید", Toast.LENGTH_SHORT).show();
        } else {

            WebServiceResult<Boolean> webServiceCallResult = DataCenter.canUserOrder(positionId, count, foodId);
            if (webServiceCallResult.getErrorCode() != 0) {
                ToastUtils.showMagicLongToast(this, "خطا در کنترل موجودی-ErrorCode: " + webServiceCallResult.getErrorCode() + " -" + webServiceCallResult.getErrorDescription(), ToastUtils.MagicToastType.Error);
                return;
            }
            boolean  canOrder = webServiceCallResult.getResult();
            if (!canOrder) {
                ToastUtils.showMagicShortToast(this, "مجاز به انجام عملیات نیستید بعلت منفی شدن موجودی غذا", ToastUtils.MagicToastType.Info);
                return;
            }


            Intent intent = new Intent();

            intent.putExtra(SaffaronConstants.ActivityKeys.INDEX, index);
            intent.putExtra(SaffaronConstants.ActivityKeys.FOOD_ID, foodId);
            intent.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, categoryId);
            intent.putExtra(SaffaronConstants.ActivityKeys.COUNT, count);
            intent.putExtra(SaffaronConstants.ActivityKeys.ADD_NEW, addNew);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        // Only "COUNT_PICKER" reports are handled. `Integer.valueOf` throws
        // `NumberFormatException` on a non-numeric result.
        if (reporterId.equals("COUNT_PICKER")) {
            count = Integer.valueOf(result);
            txtCount.setText(count.toString());
        }
    }

    @Override
    public Context getContext() {
        return this;
    }
}
