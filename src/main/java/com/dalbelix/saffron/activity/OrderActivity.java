/*
 * Builds a new order or edits an existing one: a list of food rows shown through an adapter, a
 * chosen position, a customer count and a total fetched from DataCenter. onCreate binds the views,
 * and reloadPage rebuilds state from the intent extras. Child screens return through
 * onActivityResult: request 0 adds a row, 1 replaces a row and 2 picks a position. After each
 * change, update fetches the total again. Confirming runs submitOrder on a background Agent, and
 * jobDone handles that outcome, the row menu choices and the customer count picker.
 */
package com.dalbelix.saffron.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalbelix.saffron.PositionSelectorActivity;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.activity.MainActivity.MainActivity;
import com.dalbelix.saffron.adapter.OrderFoodListAdapter;
import com.dalbelix.saffron.component.menu.MenuDialog;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.dialog.FoodCommentDialog;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.model.CommentModel;
import com.dalbelix.saffron.model.FoodModel;
import com.dalbelix.saffron.model.InvoiceHeadings;
import com.dalbelix.saffron.model.MenuModel;
import com.dalbelix.saffron.model.OrderHolderModel;
import com.dalbelix.saffron.model.PositionModel;
import com.dalbelix.saffron.model.WaitMethodClassResult;
import com.dalbelix.saffron.model.WebServiceResult;
import com.dalbelix.saffron.utils.FireBaseUtils;
import com.dalbelix.saffron.utils.ToastUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import leo.utils.SafeBox;
import leo.utils.StringUtils;
import leo.utils.agent.Agent;
import leo.utils.task.Task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends AppCompatActivity implements CEO {

    /**
     * Tag given to the submit Agent and matched in jobDone to route the submit outcome.
     */
    public static final String ORDER_SUBMIT = "ORDER_SUBMIT";
    private static LayoutInflater inflater = null;
    private Button btnAddFood;
    private Button btnChoosePosition;
    private Button btnConfirm;
    private Button btnDec;
    private Button btnInc;
    private TextView txtTotalAmount;
    private TextView txtPosition;
    private TextView txtCustomerCount;
    private TextView txtOrderId;
    private ListView lstOrder;
    /**
     * Stays -1 in this class and is passed as-is to submitOrder, fetchFactorAmount and the food
     * selector intent.
     */
    private int customerId = -1;
    private OrderFoodListAdapter ofla;
    /**
     * jobDone reads rows from this list by the index the list view reported, so menu actions look
     * here rather than at the adapter's data list; in edit mode reloadPage replaces it with the
     * list stored in SafeBox.
     */
    private List<OrderHolderModel> orderHolderList = new ArrayList<>();
    /**
     * Passed to submitOrder as the order total.
     */
    private BigDecimal totalAmount = BigDecimal.ZERO;
    /**
     * Null until set from the intent extras or the position selector; confirm refuses to submit
     * while it is null, and update then sends a null position id.
     */
    private PositionModel.Position position = null;
    /**
     * Starts at 1; btnDec never lowers it below 1, and in edit mode it is replaced by the
     * CUSTOMER_COUNT extra.
     */
    private Integer customerCount = 1;
    /**
     * True when the screen opens an existing order. It skips the customer count check, inverts the
     * new-order flag sent to fetchFactorAmount, goes to submitOrder and picks the success toast.
     */
    private Boolean isEdit = false;
    /**
     * Filled from the extras in edit mode and sent back with the submit.
     */
    private String lastEditedTime = "";
    /**
     * Main-looper handler exposed through getHandler.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Priced comments loaded once in onCreate and handed to each FoodCommentDialog.
     */
    List<CommentModel> commentModelList;
    /**
     * Stays null only when the intent has no extras; false hides all editing controls;
     * updateFactor treats null as editable.
     */
    Boolean isEditable = null;
    /**
     * Both stay -1 for a new order; in edit mode they come from the extras, and the number is
     * shown in txtOrderId.
     */
    private long factorNo = -1;
    private long factorId = -1;

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FireBaseUtils.logActivityName(getClass().getSimpleName());
        // Forces the left-to-right layout direction of the English locale on API 17 and up; this
        // runs before setContentView so the layout is inflated with it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration config = getResources().getConfiguration();
            Locale locale = new Locale("en");
            config.setLayoutDirection(locale);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_order);
        this.txtTotalAmount = findViewById(R.id.txtTotalAmount);
        this.txtPosition = findViewById(R.id.txtPosition);
        this.txtCustomerCount = findViewById(R.id.txtCustomerCount);
        this.txtOrderId = findViewById(R.id.txtOrderId);
        this.btnAddFood = findViewById(R.id.btnAdd);
        this.btnConfirm = findViewById(R.id.btnConfirm);
        this.btnInc = findViewById(R.id.btnInc);
        this.btnDec = findViewById(R.id.btnDec);
        this.btnChoosePosition = findViewById(R.id.btnChoosePosition);
        // Default adapter for a new order, with "-1" as the position id string; reloadPage swaps
        // it in edit mode.
        ofla = new OrderFoodListAdapter(this.orderHolderList, this, "-1");
        commentModelList = DataCenter.getPricedComments();
        reloadPage();
    }

    public void updateOrderList() {
        // Only when comment costs are enabled does this refresh the adapter rows and refetch the
        // total.
        if (DataCenter.isCommentCostEnable) {
            ofla.updateItems();
            update();
        }
    }

    private void reloadPage() {
        // Reads state only from this activity's intent, which is why updateFactor rewrites the
        // intent extras before calling this method again.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // The "" + prefix turns a missing position id into the text "null" rather than a null
            // reference.
            this.position = PositionModel.getPosition("" + bundle.getString(SaffaronConstants.ActivityKeys.POSITION_ID), bundle.getString(SaffaronConstants.ActivityKeys.CATEGORY_ID));
            this.txtPosition.setText(this.position.getPositionCategory().getName() + " / " + this.position.getTitle());
            this.isEdit = bundle.getBoolean(SaffaronConstants.ActivityKeys.IS_EDIT);
            if (this.isEdit) {
                // The order rows were stored in SafeBox by the caller under this key; the raw List
                // is cast without checking.
                this.orderHolderList = (List) SafeBox.get(bundle.getString(SaffaronConstants.ActivityKeys.ORDER_KEY));
                this.ofla = new OrderFoodListAdapter(this.orderHolderList, this, "" + this.position.getId());
                this.customerCount = bundle.getInt(SaffaronConstants.ActivityKeys.CUSTOMER_COUNT);
                this.factorNo = bundle.getLong(SaffaronConstants.ActivityKeys.ORDER_NO);
                this.factorId = bundle.getLong(SaffaronConstants.ActivityKeys.ORDER_ID);
                this.txtOrderId.setText("شماره فاکتور : " + this.factorNo);
                // An existing order keeps its position, so the position button is hidden.
                this.btnChoosePosition.setVisibility(View.GONE);
                this.lastEditedTime = bundle.getString(SaffaronConstants.ActivityKeys.LAST_EDITED_TIME);
            }
            // Bundle.getBoolean returns false for a missing key, so extras without IS_EDITABLE
            // make the page read-only.
            this.isEditable = bundle.getBoolean(SaffaronConstants.ActivityKeys.IS_EDITABLE);
        }
        this.lstOrder = findViewById(R.id.lstOrder);
        this.lstOrder.setAdapter(this.ofla);
        // Read-only mode hides every control that changes rows, count or position, and registers
        // no row click listener.
        if (this.isEditable != null && !this.isEditable.booleanValue()) {
            this.btnAddFood.setVisibility(View.GONE);
            this.btnInc.setVisibility(View.GONE);
            this.btnDec.setVisibility(View.GONE);
            this.btnChoosePosition.setVisibility(View.GONE);
        } else {
            // A row tap opens a three-entry menu whose codes "0", "1" and "2" are matched in
            // jobDone. Each entry carries the row index, which jobDone casts from its object
            // argument.
            this.lstOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArrayList<MenuModel> items = new ArrayList<MenuModel>();
                    items.add(new MenuModel("ویرایش", null, "#BDBDBD", "0", null, position));
                    items.add(new MenuModel("توضیحات", null, "#BDBDBD", "1", null, position));
                    items.add(new MenuModel("حذف", null, "#BDBDBD", "2", null, position));
                    MenuDialog md = new MenuDialog(OrderActivity.this, null, items, "MENU-FOOD");
                    md.show();
                }
            });
        }
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.txtCustomerCount.setText("" + this.customerCount);
        // No order number was set for a new order, so the empty label is hidden.
        if (this.txtOrderId.getText().toString().trim().equals("")) {
            this.txtOrderId.setVisibility(View.GONE);
        }
        this.update();
    }

    public void addButton_OnClick(View view) {
        // Request code 0 means adding a row. The current rows go through a SafeBox key, and the
        // position id falls back to "-1" when none is chosen.
        Intent intent = new Intent(this, FoodSelectorActivity.class);
        intent.putExtra(SaffaronConstants.ActivityKeys.ORDER, SafeBox.put(this.ofla.getDataList()));
        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, (this.position != null ? (Serializable) this.position.getId() : "-1"));
        this.startActivityForResult(intent, 0);
    }

    public void selectPosition_OnClick(View view) {
        // Request code 2 is handled in onActivityResult by loading the chosen position.
        Intent intent = new Intent(this, PositionSelectorActivity.class);
        this.startActivityForResult(intent, 2);
    }

    public void confirm_OnClick(View view) {
        // A hidden add button marks the read-only mode, so confirm just closes the screen without
        // submitting.
        if (this.btnAddFood.getVisibility() == View.GONE) {
            this.finish();
            return;
        }
        if (this.txtTotalAmount.getText().toString().equals("0")) {
            Toast.makeText(this, "مبلغ فاکتور نمیتواند صفر باشد", Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.position == null) {
            Toast.makeText(this, "لطفا مکان سفارش را انتخاب کنید", Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.ofla.getCount() == 0) {
            Toast.makeText(this, "لطفا سفارش مشتری را وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }
        // Applies only to new orders, and empty text skips it. The pattern accepts a positive
        // integer with no leading zero, so "12" passes while "0" and "05" fail. The value
        // submitted is the customerCount field, not this text.
        if (!this.isEdit && this.txtCustomerCount.getText() != null && !this.txtCustomerCount.getText().toString().trim().equals("") && !this.txtCustomerCount.getText().toString().matches("^[1-9]\\d*$")) {
            Toast.makeText(this, "لطفا تعداد مشتریان را به صورت صحیح و عددی وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }
        // submitOrder runs on the thread pool through the Agent, which shows the wait message. Its
        // outcome is handled in jobDone under ORDER_SUBMIT.
        Task task = new Task() {
            @Override
            public Object runTask() {
                return DataCenter.submitOrder(OrderActivity.this.position, OrderActivity.this.customerId, OrderActivity.this.ofla.getDataList(), OrderActivity.this.customerCount, OrderActivity.this.isEdit, OrderActivity.this.totalAmount, OrderActivity.this.lastEditedTime, OrderActivity.this.factorId, OrderActivity.this.factorNo, true);
            }
        };
        Agent agent = new Agent(task, ORDER_SUBMIT, this, "لطفا منتظر بمانید...");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Position id sent to the selector and the stock check when no position is chosen yet.
        Serializable positionId = "-1";
        if (requestCode == 0) {
            // A null intent means the child screen closed without a result, so only update runs.
            if (data != null) {
                String foodId = data.getExtras().getString(SaffaronConstants.ActivityKeys.FOOD_ID);
                String categoryId = data.getExtras().getString(SaffaronConstants.ActivityKeys.CATEGORY_ID);
                Integer count = data.getExtras().getInt(SaffaronConstants.ActivityKeys.COUNT);
                this.ofla.addItem(new OrderHolderModel(FoodModel.getFood(foodId, categoryId), count));
                // The ADD_NEW flag opens the selector again at once for another row, chaining
                // further request-0 results.
                if (Boolean.valueOf(data.getExtras().getBoolean(SaffaronConstants.ActivityKeys.ADD_NEW))) {
                    Intent intent = new Intent(this, FoodSelectorActivity.class);
                    intent.putExtra(SaffaronConstants.ActivityKeys.ORDER, SafeBox.put(this.ofla.getDataList()));
                    intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, (this.position != null ? this.position.getId() : positionId));
                    this.startActivityForResult(intent, 0);
                }
            }
        } else if (requestCode == 1) {
            if (data != null) {
                String foodId = data.getExtras().getString(SaffaronConstants.ActivityKeys.FOOD_ID);
                String categoryId = data.getExtras().getString(SaffaronConstants.ActivityKeys.CATEGORY_ID);
                Integer count = data.getExtras().getInt(SaffaronConstants.ActivityKeys.COUNT);
                Integer index = data.getExtras().getInt(SaffaronConstants.ActivityKeys.INDEX);
                // Before replacing the row at index, checks stock for the new count. A nonzero
                // error code or a false result shows a toast and returns, so the row and the total
                // stay unchanged.
                WebServiceResult<Boolean> result = DataCenter.canUserOrder((this.position != null ? this.position.getId() : positionId) + "", count, foodId);
                if (result.getErrorCode() != 0) {
                    ToastUtils.showMagicLongToast(this, "خطا در کنترل موجودی" + "-ErrorCode: " + result.getErrorCode() + " -" + result.getErrorDescription(), ToastUtils.MagicToastType.Error);
                    return;
                }
                if (!result.getResult()) {
                    ToastUtils.showMagicShortToast(this, "مجاز به انجام عملیات نیستید بعلت منفی شدن موجودی غذا", ToastUtils.MagicToastType.Info);
                    return;
                }
                // Replaces the row at the index the food selector received from jobDone's edit
                // entry.
                this.ofla.editItem(new OrderHolderModel(FoodModel.getFood(foodId, categoryId), count), index);
                if (Boolean.valueOf(data.getExtras().getBoolean(SaffaronConstants.ActivityKeys.ADD_NEW))) {
                    Intent intent = new Intent(this, FoodSelectorActivity.class);
                    intent.putExtra(SaffaronConstants.ActivityKeys.ORDER, SafeBox.put(this.ofla.getDataList()));
                    intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, (this.position != null ? this.position.getId() : positionId));
                    this.startActivityForResult(intent, 0);
                }
            }
        } else if (requestCode == 2) {
            if (data != null) {
                // The position selector returns the position id as a string.
                String positionId_temp = data.getExtras().getString(SaffaronConstants.ActivityKeys.POSITION_ID) + "";
                String categoryId = data.getExtras().getString(SaffaronConstants.ActivityKeys.CATEGORY_ID);
                final Integer index = data.getExtras().getInt(SaffaronConstants.ActivityKeys.INDEX);
                // Rebuilds the position from the returned ids and shows it as category name /
                // position title.
                this.position = PositionModel.getPosition(positionId_temp, categoryId);
                this.txtPosition.setText(this.position.getPositionCategory().getName() + " / " + this.position.getTitle());
            }
        }
        // Refetches the total after any result, including a cancelled one.
        this.update();
    }

    public void btnInc_OnClick(View view) {
        this.customerCount++;
        this.txtCustomerCount.setText("" + this.customerCount);
        this.update();
    }

    public void btnDec_OnClick(View view) {
        // Keeps the count at least 1: at 2 it drops to 1, at 1 it stays 1.
        if (this.customerCount >= 2) {
            this.customerCount--;
        }
        this.txtCustomerCount.setText("" + this.customerCount);
        this.update();
    }

    public void update() {
        // Calls DataCenter on the calling thread with the current rows, a new-order flag (the
        // inverse of isEdit), the position id or null, and the counts and ids. Its error code 0
        // means success.
        WebServiceResult<InvoiceHeadings> result = DataCenter.fetchFactorAmount(ofla.getDataList(), !isEdit, position != null ? position.getId() + "" : null, customerCount, customerId, factorId, factorNo);
        if (result.getErrorCode() != 0) {
            ToastUtils.showMagicLongToast(this, "خطا در دریافت مبلغ فاکتور " + result.getErrorCode() + ":" + result.getErrorDescription(), ToastUtils.MagicToastType.Error);
            // Both failure branches show "---" instead of an amount.
            this.txtTotalAmount.setText("---");
        } else if (result.getResult() == null) {
            ToastUtils.showMagicLongToast(this, "خطا در دریافت مبلغ فاکتور - سرفصلهای فاکتور ارسال نشده است", ToastUtils.MagicToastType.Error);
            this.txtTotalAmount.setText("---");
        } else {
            BigDecimal invoiceTotal = result.getResult().Total;
            boolean isPendingServiceFee = result.getResult().ServiceFeeIsPendingToSettlementTime;
            // On success the label shows the formatted total followed by a fixed service-time
            // suffix, and the text size is set to 20sp.
            this.txtTotalAmount.setText(StringUtils.formatSimpleMoney(invoiceTotal.toPlainString()) + "+" + "حق سرویس زمانی");
            this.txtTotalAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
    }

    @Override
    public void jobDone(String tag, String value, Object object, Object caller) {
        // The picker value must be numeric, since Integer.valueOf throws NumberFormatException
        // otherwise; this branch does not refetch the total.
        if (tag.equals("CUSTOMER_COUNT_PICKER")) {
            this.customerCount = Integer.valueOf(value);
            this.txtCustomerCount.setText(customerCount.toString());
        } else if (tag.equals(OrderActivity.ORDER_SUBMIT)) {
            // A null object means the submit succeeded, so a toast is shown and the screen closes.
            if (object == null) {
                Toast.makeText(this, this.isEdit ? "سفارش با موفقیت ویرایش شد" : "سفارش با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();
                this.finish();
            } else {
                // "UPDATE" refetches the total and "UPDATE-FACTOR" reloads the whole order from
                // the server. Any other object is shown to the user as a message.
                if (object.toString().equalsIgnoreCase("UPDATE")) {
                    this.update();
                    Toast.makeText(this, "مغایرت مبلغ فاکتور با سرور، مبلغ فاکتور بروزرسانی شد.", Toast.LENGTH_SHORT).show();
                } else if (object.toString().equalsIgnoreCase("UPDATE-FACTOR")) {
                    this.updateFactor(this.position);
                } else {
                    Toast.makeText(this, object.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (tag.equals("MENU-FOOD")) {
            // The menu is dismissed first; the object argument is the row index that the menu
            // entries carried.
            MenuDialog menuDialog = (MenuDialog) caller;
            menuDialog.dismiss();
            Integer itemcode = (Integer) object;
            if (value.equals("0")) {
                // Edit opens the selector with request code 1, pre-filled with the row's food,
                // category and count. The index is passed so onActivityResult can replace that
                // row.
                Intent intent = new Intent(this, FoodSelectorActivity.class);
                intent.putExtra(SaffaronConstants.ActivityKeys.ORDER, SafeBox.put(this.ofla.getDataList()));
                intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, (this.position != null ? this.position.getId() : "-1"));
                intent.putExtra(SaffaronConstants.ActivityKeys.FOOD_ID, this.orderHolderList.get(itemcode).getFood().getId());
                intent.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, this.orderHolderList.get(itemcode).getFood().getFoodCategory().getId());
                intent.putExtra(SaffaronConstants.ActivityKeys.COUNT, this.orderHolderList.get(itemcode).getCount());
                intent.putExtra(SaffaronConstants.ActivityKeys.IS_EDIT, this.isEdit);
                intent.putExtra("CustomerId", this.customerId);
                intent.putExtra(SaffaronConstants.ActivityKeys.INDEX, itemcode);
                this.startActivityForResult(intent, 1);
            } else if (value.equals("1")) {
                // Comments are attached through the dialog to the row object from orderHolderList.
                FoodCommentDialog commentDialog = new FoodCommentDialog(this, this.orderHolderList.get(itemcode), commentModelList);
                commentDialog.show();
            } else if (value.equals("2")) {
                // Deletes the row from the adapter and refetches the total.
                ofla.deleteItem(itemcode);
                update();
            }
        }
    }

    // Fetches the order from the server, stores it in this activity's intent and rebuilds the page from it.
    private void updateFactor(PositionModel.Position position) {
        try {
            JSONArray jsonArray;
            long factorNo = -1;
            long factorId = -1;
            // DataCenter.getOrder reports success with error code 1, unlike WebServiceResult,
            // where 0 means success.
            WaitMethodClassResult order1 = DataCenter.getOrder(position.getId() + "");
            if (order1.errorCode != 1) {
                MainActivity.showFetchOrderError(this, order1);
                return;
            }
            if (order1.errorCode != 1) {
                ToastUtils.showMagicLongToast(this, "خطا در دریافت جزئیات سفارش" + order1.errorCode + ":" + order1.description, ToastUtils.MagicToastType.Error);
                return;
            }
            // The order result is JSON text holding the customer count, order number and id, last
            // edit time and an "Order" array of rows.
            JSONObject order = new JSONObject(order1.result);
            List<OrderHolderModel> orderHolderList = new ArrayList<>();
            Integer customerCount = null;
            String lastEditedTime = "";
            // A JSONException here is reported and execution goes on with what was read so far,
            // for example factor ids left at -1 and an empty row list.
            try {
                customerCount = order.getInt("CustomerCount");
                factorNo = order.getLong("FctNO");
                factorId = order.getLong("FctID");
                lastEditedTime = order.getString("LastEditedTime");
                jsonArray = order.getJSONArray("Order");
                // parseOrder turns the "Order" array into rows; an error code or a null list shows
                // a toast and leaves the page as it was.
                WebServiceResult<List<OrderHolderModel>> result = DataCenter.parseOrder(jsonArray);
                if (result.getErrorCode() != 0) {
                    ToastUtils.showMagicLongToast(this, result.getErrorDescription(), ToastUtils.MagicToastType.Error);
                    return;
                }
                orderHolderList = result.getResult();
                if (orderHolderList == null) {
                    ToastUtils.showMagicLongToast(this, "خطا در دریافت جزئیات سفارشparseOrder", ToastUtils.MagicToastType.Error);
                    return;
                }
            } catch (JSONException e) {
                FireBaseUtils.reportNonFatalCrash(e);
                e.printStackTrace();
            }
            // Writes into this activity's own intent, because reloadPage reads only from there.
            // IS_EDIT true switches the page into edit mode with the server's number, id and edit
            // time.
            Intent intent = this.getIntent();
            String orderKey = SafeBox.put(orderHolderList);
            intent.putExtra(SaffaronConstants.ActivityKeys.ORDER_KEY, orderKey);
            intent.putExtra(SaffaronConstants.ActivityKeys.CUSTOMER_COUNT, customerCount);
            intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, position.getId());
            intent.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, position.getPositionCategory().getId());
            intent.putExtra(SaffaronConstants.ActivityKeys.ORDER_NO, factorNo);
            intent.putExtra(SaffaronConstants.ActivityKeys.ORDER_ID, factorId);
            intent.putExtra(SaffaronConstants.ActivityKeys.IS_EDIT, true);
            intent.putExtra(SaffaronConstants.ActivityKeys.LAST_EDITED_TIME, lastEditedTime);
            // Keeps the current editability, counting null as editable.
            intent.putExtra(SaffaronConstants.ActivityKeys.IS_EDITABLE, isEditable == null || isEditable.booleanValue());
            // Builds a new adapter over the SafeBox rows and refetches the total through update.
            reloadPage();
            Toast.makeText(this, "مغایرت مبلغ فاکتور با سرور، مبلغ فاکتور بروزرسانی شد.", Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            FireBaseUtils.reportNonFatalCrash(e);
            e.printStackTrace();
            ToastUtils.showMagicLongToast(this, "خطا در دریافت جزئیات سفارش" + e.getMessage(), ToastUtils.MagicToastType.Error);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }
}
