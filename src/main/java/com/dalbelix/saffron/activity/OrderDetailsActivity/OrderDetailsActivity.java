/*
 * Shows one restaurant order's food items and totals so the user can add, edit, annotate or remove
 * items, change the customer count or table position, and submit the order. onCreate binds the
 * views and calls reloadPage. reloadPage reads the launching intent's extras into the shared
 * fields (position, customerCount, isEdit, factor ids), binds the adapter and shows the financial
 * footer. Every change ends in update, which asks DataCenter for the server-side total. Selector
 * screens report back through onActivityResult by request code (0 add, 1 edit, 2 position), while
 * the item menu and the background submit report back through jobDone.
 */
package com.dalbelix.saffron.activity.OrderDetailsActivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalbelix.saffron.Helper.FormatHelper;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.activity.FoodSelectorActivity;
import com.dalbelix.saffron.activity.MainActivity.MainActivity;
import com.dalbelix.saffron.activity.PositionSelectorActivity.PositionSelectorActivity2;
import com.dalbelix.saffron.adapter.OrderFoodListAdapter;
import com.dalbelix.saffron.component.menu.MenuDialog;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.dialog.FoodCommentDialog;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.model.CommentModel;
import com.dalbelix.saffron.model.FactorModelExtended;
import com.dalbelix.saffron.model.FoodModel;
import com.dalbelix.saffron.model.InvoiceHeadings;
import com.dalbelix.saffron.model.MenuModel;
import com.dalbelix.saffron.model.OrderHolderModel;
import com.dalbelix.saffron.model.PositionModel;
import com.dalbelix.saffron.model.WaitMethodClassResult;
import com.dalbelix.saffron.model.WebServiceResult;
import com.dalbelix.saffron.utils.ErrorLoggingUtils;
import com.dalbelix.saffron.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import leo.utils.MainApplication;
import leo.utils.SafeBox;
import leo.utils.StringUtils;
import leo.utils.agent.Agent;
import leo.utils.task.Task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Implements CEO so that dialogs and background Agent tasks can call back into jobDone on this
 * activity, using getHandler and getContext.
 */
public class OrderDetailsActivity extends AppCompatActivity implements CEO {
    /**
     * A value of -1 means no customer is attached; reloadPage shows the customer info box only
     * when this is above 0 and a description is present.
     */
    private int customerId = -1;
    private ListView lstOrder;
    private Button btnAddFood;
    private static LayoutInflater inflater = null;
    /**
     * Backing list for the adapter. In edit mode reloadPage replaces it with the list taken from
     * SafeBox, and the MENU-FOOD branch of jobDone reads items from it by row index.
     */
    private List<OrderHolderModel> orderHolderList = new ArrayList<OrderHolderModel>();
    private OrderFoodListAdapter ofla;
    private TextView txtTotalAmount;
    private TextView btnConfirm;
    private TextView txtPosition;
    private TextView btnChoosePosition;
    private TextView textViewPageTitle;
    private TextView txtCustomerInfo;
    private TextView textViewCustomerInfoLabel;
    private LinearLayout orderCustomerInfoLayout;
    private TextView txtCustomerCount;
    private Button btnInc;
    private Button btnDec;
    /**
     * Holds the last total returned by update; a failed fetch leaves the previous value in place.
     */
    private BigDecimal totalAmount = BigDecimal.ZERO;
    private TextView txtOrderId;
    /**
     * Stays null until extras or the position selector set it; confirm_OnClick refuses to submit
     * while it is null.
     */
    private PositionModel.Position position = null;
    /**
     * btnDec_OnClick never lowers this below 1.
     */
    private Integer customerCount = 1;
    private Boolean isEdit = false;
    /**
     * Sent back with the submit so the server can compare edit times; updateFactor refreshes it
     * from the server.
     */
    private String lastEditedTime = "";

    private View layout_service;
    private View layout_discount;
    private View layout_tax;
    private View layout_sub_add;

    private TextView txt_service;
    private TextView txt_discount;
    private TextView txt_tax;
    private TextView txt_tax_percent;
    private TextView txt_sub_add_text;
    private TextView txt_sub_add;
    private TextView txt_sum_item;

    /**
     * Bound to the main looper, so work posted through getHandler runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());


    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Null until reloadPage reads the extras. Only an explicit false hides the editing controls,
     * so a launch without extras stays editable.
     */
    Boolean isEditable = null;

    private View financialDetailsFooterview;

    /**
     * Does nothing unless priced comments are enabled. When they are, it refreshes the adapter
     * rows and re-fetches the total, because a priced comment changes the amount.
     */
    public void updateOrderList(){
        if (DataCenter.isCommentCostEnable) {
            ofla.updateItems();
            update();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //force left-to-right layout direction
        Configuration config = getResources().getConfiguration();
        config.setLayoutDirection(new Locale("en"));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        setContentView(R.layout.activity_order_details);
        txtTotalAmount = (TextView) findViewById(R.id.txtTotalAmount);
        txtPosition = (TextView) findViewById(R.id.txtPosition);
        txtCustomerCount = (TextView) findViewById(R.id.txtCustomerCount);
        txtOrderId = (TextView) findViewById(R.id.txtOrderId);
        btnAddFood = (Button) findViewById(R.id.btnAdd);
        btnConfirm = (TextView) findViewById(R.id.btnConfirm);
        btnInc = (Button) findViewById(R.id.btnInc);
        btnDec = (Button) findViewById(R.id.btnDec);
        btnChoosePosition = (TextView) findViewById(R.id.btnChoosePosition);
        textViewPageTitle = (TextView) findViewById(R.id.textViewTitle);
        TextView textView8 = (TextView) findViewById(R.id.textView8);
        TextView textView7 = (TextView) findViewById(R.id.textView7);
        TextView textView2 = (TextView) findViewById(R.id.textView2);
        TextView textView20 = (TextView) findViewById(R.id.textView20);
        txtCustomerInfo = (TextView) findViewById(R.id.txtCustomerInfo);
        textViewCustomerInfoLabel = (TextView) findViewById(R.id.textViewCustomerInfoLabel);
        orderCustomerInfoLayout = (LinearLayout) findViewById(R.id.orderCustomerInfoLayout);

        //initialize financial details footer
        financialDetailsFooterview = getLayoutInflater().inflate(R.layout.financial_details_footer_view, null);
        TextView textView12 = financialDetailsFooterview.findViewById(R.id.textView12);
        layout_service = financialDetailsFooterview.findViewById(R.id.layout_service);
        layout_discount = financialDetailsFooterview.findViewById(R.id.layout_discount);
        layout_tax = financialDetailsFooterview.findViewById(R.id.layout_tax);
        layout_sub_add = financialDetailsFooterview.findViewById(R.id.layout_sub_add);

        txt_service = financialDetailsFooterview.findViewById(R.id.txt_service);
        txt_discount = financialDetailsFooterview.findViewById(R.id.txt_discount);
        txt_tax = financialDetailsFooterview.findViewById(R.id.txt_tax);
        txt_tax_percent = financialDetailsFooterview.findViewById(R.id.txt_tax_percent);
        txt_sub_add_text = financialDetailsFooterview.findViewById(R.id.txt_sub_add_text);
        txt_sub_add = financialDetailsFooterview.findViewById(R.id.txt_sub_add);
        txt_sum_item = financialDetailsFooterview.findViewById(R.id.txt_sum_item);

        // The default adapter uses position id "-1" for a new order; reloadPage swaps in a new
        // adapter over the passed list in edit mode.
        ofla = new OrderFoodListAdapter(orderHolderList, this, "-1");
        // Priced comment options, handed to FoodCommentDialog when the user picks the description
        // menu entry.
        commentModelList = DataCenter.getPricedComments();


        textViewPageTitle.setTypeface(SaffaronConstants.Font.YekanBakhHeavy);
        textView8.setTypeface(SaffaronConstants.Font.YekanBakhHeavy);
        textView7.setTypeface(SaffaronConstants.Font.YekanBakhHeavy);
        textView2.setTypeface(SaffaronConstants.Font.YekanBakhHeavy);
        textView20.setTypeface(SaffaronConstants.Font.YekanBakhHeavy);
        textView12.setTypeface(SaffaronConstants.Font.YekanBakhHeavy);
        textViewCustomerInfoLabel.setTypeface(SaffaronConstants.Font.YekanBakhHeavy);
        // Reads everything else from the intent extras; updateFactor later rewrites those extras
        // and calls this again.
        reloadPage();
    }

    private FactorModelExtended factorModel;
    /**
     * factorNo and factorId stay -1 for a new order. They are set from the extras in edit mode and
     * are passed to both fetchFactorAmount and submitOrder.
     */
    private long factorNo = -1;
    private long factorId = -1;
    private String customerInPositionDescription = "";

    /**
     * Rebuilds the screen state from getIntent() extras and finishes with a fresh total. Any
     * exception inside ends in the catch, which shows a toast and reports a non-fatal crash.
     */
    private void reloadPage() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                position = PositionModel.getPosition("" + bundle.getString(SaffaronConstants.ActivityKeys.POSITION_ID), bundle.getString(SaffaronConstants.ActivityKeys.CATEGORY_ID));
                txtPosition.setText(position.getTitle());
                isEdit = bundle.getBoolean(SaffaronConstants.ActivityKeys.IS_EDIT);

                //initialize factor model
                factorModel = (FactorModelExtended) Parcels.unwrap(getIntent().getParcelableExtra("factorModel"));
                // Returns before the list is bound and the total is fetched, so the screen stays
                // without items or amounts.
                if (factorModel == null) {
                    ToastUtils.showMagicShortToast(this,R.string.FAILED_READING_FACTOR_DETAILS, ToastUtils.MagicToastType.Error);
                    return;
                }

                // Edit mode: the order items, counts, ids and last edit time all come from the
                // extras.
                if (isEdit == true) {
                    // The list itself is not in the extras; only a SafeBox key is, and it is
                    // resolved here.
                    orderHolderList = (List<OrderHolderModel>) SafeBox.get(bundle.getString(SaffaronConstants.ActivityKeys.ORDER_KEY));
                    ofla = new OrderFoodListAdapter(orderHolderList, this, "" + position.getId());
                    customerCount = bundle.getInt(SaffaronConstants.ActivityKeys.CUSTOMER_COUNT);
                    factorNo = bundle.getLong(SaffaronConstants.ActivityKeys.ORDER_NO);
                    factorId = bundle.getLong(SaffaronConstants.ActivityKeys.ORDER_ID);
                    customerId = bundle.getInt("CustomerId");
                    customerInPositionDescription = bundle.getString("CUSTOMER_DESCRIPTION");
                    txtOrderId.setText("شماره فاکتور : " + factorNo);
                    // The position cannot be changed for an existing order.
                    btnChoosePosition.setVisibility(View.GONE);
                    lastEditedTime = bundle.getString(SaffaronConstants.ActivityKeys.LAST_EDITED_TIME);
                }

                // Bundle.getBoolean returns false for a missing key, so extras without IS_EDITABLE
                // make the order read-only.
                isEditable = bundle.getBoolean(SaffaronConstants.ActivityKeys.IS_EDITABLE);

            }
            // The footer is added before setAdapter so the ListView wraps the adapter with the
            // footer; reloadPage runs again from updateFactor on the same ListView, so the footer
            // is added only while the ListView has none.
            lstOrder = (ListView) findViewById(R.id.lstOrder);
            //add financial details footer view
            if (lstOrder.getFooterViewsCount() == 0) {
                lstOrder.addFooterView(financialDetailsFooterview);
            }
            lstOrder.setAdapter(ofla);
            boolean hasCustomerInfo = false;
            // Both a non-blank description and a positive customerId are needed; for example, a
            // description with customerId -1 still hides the box.
            if (customerInPositionDescription != null && !customerInPositionDescription.trim().equals("") && customerId > 0) {
                hasCustomerInfo = true;
                txtCustomerInfo.setText(customerInPositionDescription);
            }
            if (!hasCustomerInfo) {
                orderCustomerInfoLayout.setVisibility(View.GONE);
            } else {
                orderCustomerInfoLayout.setVisibility(View.VISIBLE);
            }
            //check if the order is editable and hide views if the order is not editable
            if (isEditable != null && isEditable == false) {
                btnAddFood.setVisibility(View.GONE);
                btnInc.setVisibility(View.GONE);
                btnDec.setVisibility(View.GONE);
                btnChoosePosition.setVisibility(View.GONE);
            } else {
                lstOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Rows at index getCount() and beyond are the financial footer, which was
                        // added after the items, so clicks on it are ignored.
                        if (position >= ofla.getCount()) {
                            return;
                        }
                        ArrayList<MenuModel> menu = new ArrayList<>();
                        // Each entry carries the row index. The ids "0", "1" and "2" come back to
                        // jobDone as the result, meaning edit, comment and delete.
                        menu.add(new MenuModel("ویرایش", null, "#BDBDBD", "0", null, position));
                        menu.add(new MenuModel("توضیحات", null, "#BDBDBD", "1", null, position));
                        menu.add(new MenuModel("حذف", null, "#BDBDBD", "2", null, position));
                        MenuDialog md = new MenuDialog(OrderDetailsActivity.this, null, menu, "MENU-FOOD");
                        md.show();
                    }
                });
            }
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            txtCustomerCount.setText("" + customerCount);
            // A new order never gets an order number text, so the label is hidden.
            if (txtOrderId.getText().toString().trim().equals("")) {
                txtOrderId.setVisibility(View.GONE);
            }
            // The footer shows the factor values from the extras, and update then replaces the
            // total with the server's figure.
            showFactorFinancialDetails(factorModel);
            update();
        } catch (Exception e) {
            ToastUtils.showMagicLongToast(MainApplication.gContext, "بارخوانی اطلاعات صفحه با خطا مواجه شد", ToastUtils.MagicToastType.Error);
            e.printStackTrace();
            ErrorLoggingUtils.reportNonFatalCrash(e);
        }
    }

    /**
     * Fills the footer from the factor. The item sum is always shown, and the service, discount,
     * tax and rounding rows appear only when their amount calls for it.
     */
    private void showFactorFinancialDetails(FactorModelExtended factorModel) {
        txt_sum_item.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney("" + factorModel.getSumItem())));

        if (factorModel.getService() > 0) {
            layout_service.setVisibility(View.VISIBLE);
            txt_service.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney("" + factorModel.getService())));
        } else {
            layout_service.setVisibility(View.GONE);
        }

        if (factorModel.getDiscount().compareTo(BigDecimal.ZERO) > 0) {
            layout_discount.setVisibility(View.VISIBLE);
            txt_discount.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney("" + factorModel.getDiscount().toPlainString())));
        } else {
            layout_discount.setVisibility(View.GONE);
        }

        // With tax 900 and percent 9.00 the label shows the percent as 9. With tax 900 but percent
        // 0, the second branch shows the label without a percent. With tax 0 the row is hidden.
        if (factorModel.getTaxPercent().compareTo(BigDecimal.ZERO) > 0 && factorModel.getTax().compareTo(BigDecimal.ZERO) > 0) {
            layout_tax.setVisibility(View.VISIBLE);
            // Stripping trailing zeros turns a whole percent such as 9.00 into 9; 9.05 stays as it is.
            String taxPercent = FormatHelper.toPersianNumber(factorModel.getTaxPercent().stripTrailingZeros().toPlainString());
            txt_tax.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney(factorModel.getTax().toPlainString() + "")));
            txt_tax_percent.setText("مالیات بر ارزش افزوده (%" + taxPercent + ")");
        } else if (factorModel.getTax().compareTo(BigDecimal.ZERO) > 0) {
            layout_tax.setVisibility(View.VISIBLE);
            txt_tax.setText(FormatHelper.toPersianNumber(StringUtils.formatSimpleMoney(factorModel.getTax().toPlainString() + "")));
            txt_tax_percent.setText("مالیات بر ارزش افزوده:");
        } else {
            layout_tax.setVisibility(View.GONE);
        }

        // Any non-zero rounding amount shows the row. A negative value such as -500 gets the first
        // label and a positive one the second, and the signed value is displayed in both cases.
        if (factorModel.getSubAddMoney().compareTo(BigDecimal.ZERO) != 0) {
            layout_sub_add.setVisibility(View.VISIBLE);
            if (factorModel.getSubAddMoney().compareTo(BigDecimal.ZERO) == -1) {
                txt_sub_add_text.setText("کسر خرده");
                txt_sub_add.setText(StringUtils.formatSimpleMoney("" + factorModel.getSubAddMoney().toPlainString()));
            } else {
                txt_sub_add_text.setText("اضافه خرده");
                txt_sub_add.setText(StringUtils.formatSimpleMoney("" + factorModel.getSubAddMoney().toPlainString()));
            }
        } else {
            layout_sub_add.setVisibility(View.GONE);
        }

    }

    /**
     * Passes the current items through a SafeBox key and the position id, or "-1" if none is
     * chosen. The result arrives as request code 0.
     */
    public void addButton_OnClick(View v) {
        Intent i;
        i = new Intent(this, FoodSelectorActivity.class);
        i.putExtra(SaffaronConstants.ActivityKeys.ORDER, SafeBox.put(ofla.getDataList()));
        i.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, position != null ? position.getId() : "-1");
        startActivityForResult(i, 0);
    }

    /**
     * The chosen position comes back to onActivityResult as request code 2.
     */
    public void selectPosition_OnClick(View v) {
        Intent i;
        i = new Intent(this, PositionSelectorActivity2.class);
        i.putExtra("REQUESTED_POSITION_SELECTION_ACTION", "RELOCATE_POSITION");
        startActivityForResult(i, 2);
    }

    /**
     * Checks are applied in order: read-only, zero total, missing position, empty list, bad
     * customer count. Only when all pass does the order go to the server.
     */
    public void confirm_OnClick(View v) {
        // A hidden add button means read-only mode, so the button just closes the screen without
        // submitting.
        if (btnAddFood.getVisibility() == View.GONE) {
            finish();
            return;
        }

        if (txtTotalAmount.getText().toString().equals("0")) {
            Toast.makeText(this, "مبلغ فاکتور نمیتواند صفر باشد", Toast.LENGTH_SHORT).show();
            return;
        }

        if (position == null) {
            Toast.makeText(this, "لطفا مکان سفارش را انتخاب کنید", Toast.LENGTH_SHORT).show();
            return;
        }
        if (ofla.getCount() == 0) {
            Toast.makeText(this, "لطفا سفارش مشتری را وارد کنید", Toast.LENGTH_SHORT).show();
        } else if (!isEdit && (txtCustomerCount.getText() != null && !txtCustomerCount.getText().toString().trim().equals("") && !txtCustomerCount.getText().toString().matches("^[1-9]\\d*$"))) {
            Toast.makeText(this, "لطفا تعداد مشتریان را به صورت صحیح و عددی وارد کنید", Toast.LENGTH_SHORT).show();
        } else {
            Task task = new Task() {
                @Override
                public Object runTask() {
                    // totalAmount here is the field, which update sets to the last fetched
                    // total.
                    return DataCenter.submitOrder(position, customerId, ofla.getDataList(), customerCount, isEdit, totalAmount, lastEditedTime, factorId, factorNo, true);
                }


            };
            // Agent runs the task on the thread pool and reports the outcome to jobDone under
            // ORDER_SUBMIT.
            Agent agent = new Agent(task, ORDER_SUBMIT, this, "لطفا منتظر بمانید...");
            agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Each request code has its own handler, and data is null when the user backed out. Every path
     * that does not return early ends in update, so the total is re-fetched even after a cancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (data != null) {
                String foodId = data.getExtras().getString(SaffaronConstants.ActivityKeys.FOOD_ID);
                String categoryId = data.getExtras().getString(SaffaronConstants.ActivityKeys.CATEGORY_ID);
                Integer count = data.getExtras().getInt(SaffaronConstants.ActivityKeys.COUNT);
                OrderHolderModel ohm = new OrderHolderModel(FoodModel.getFood(foodId, categoryId), count);
                ofla.addItem(ohm);
                Boolean addNew = data.getExtras().getBoolean(SaffaronConstants.ActivityKeys.ADD_NEW);
                // ADD_NEW reopens the selector with the updated list so that several items can be
                // added in a row.
                if (addNew) {
                    Intent i = new Intent(this, FoodSelectorActivity.class);
                    i.putExtra(SaffaronConstants.ActivityKeys.ORDER, SafeBox.put(ofla.getDataList()));
                    i.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, position != null ? position.getId() : "-1");
                    startActivityForResult(i, 0);
                }
            }
        } else if (requestCode == 1) {
            if (data != null) {
                String foodId = data.getExtras().getString(SaffaronConstants.ActivityKeys.FOOD_ID);
                String categoryId = data.getExtras().getString(SaffaronConstants.ActivityKeys.CATEGORY_ID);
                Integer count = data.getExtras().getInt(SaffaronConstants.ActivityKeys.COUNT);
                Integer id = data.getExtras().getInt(SaffaronConstants.ActivityKeys.INDEX);
                // Checks stock for the new count before the edit is applied. Here errorCode 0 is
                // success; on any other code, or when the result is false, the method returns
                // without editing and without calling update.
                WebServiceResult<Boolean> availableCountWsr = DataCenter.canUserOrder("" + position.getId(), count, foodId);
                if (availableCountWsr.getErrorCode() != 0) {
                    ToastUtils.showMagicLongToast(this, "خطا در کنترل موجودی-ErrorCode: " + availableCountWsr.getErrorCode() + " -" + availableCountWsr.getErrorDescription(), ToastUtils.MagicToastType.Error);
                    return;
                }
                boolean isAvailable = availableCountWsr.getResult();
                if (!isAvailable) {
                    ToastUtils.showMagicShortToast(this, "مجاز به انجام عملیات نیستید بعلت منفی شدن موجودی غذا", ToastUtils.MagicToastType.Info);
                    return;
                }
                // Replaces the row at the index sent with request code 1 from jobDone.
                ofla.editItem(new OrderHolderModel(FoodModel.getFood(foodId, categoryId), count), id);
                Boolean addNew = data.getExtras().getBoolean(SaffaronConstants.ActivityKeys.ADD_NEW);
                if (addNew) {
                    Intent i = new Intent(this, FoodSelectorActivity.class);
                    i.putExtra(SaffaronConstants.ActivityKeys.ORDER, SafeBox.put(ofla.getDataList()));
                    i.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, position != null ? position.getId() : "-1");
                    startActivityForResult(i, 0);
                }
            }
        } else if (requestCode == 2) {
            if (data != null) {
                try {
                    // The selector returns the position id as an int, and it is turned into the
                    // string form getPosition takes.
                    String posId = "" + data.getExtras().getInt(SaffaronConstants.ActivityKeys.POSITION_ID);
                    String cat = data.getExtras().getString(SaffaronConstants.ActivityKeys.CATEGORY_ID);
                    Integer id = data.getExtras().getInt(SaffaronConstants.ActivityKeys.INDEX);
                    position = PositionModel.getPosition(posId, cat);
                    // Unlike reloadPage, this shows both the category name and the title, as
                    // "category / title".
                    txtPosition.setText(position.getPositionCategory().getName() + " / " + position.getTitle());
                } catch (Exception e) {
                    ToastUtils.showMagicLongToast(MainApplication.gContext, "دریافت اطلاعات میز با اشکال مواجه شد", ToastUtils.MagicToastType.Error);
                    e.printStackTrace();
                    ErrorLoggingUtils.reportNonFatalCrash(e);
                }
            }
        }
        update();
    }



    List<CommentModel> commentModelList;

    /**
     * The change goes to the server through update, because the total can depend on the customer
     * count.
     */
    public void btnInc_OnClick(View v) {
        customerCount++;
        txtCustomerCount.setText("" + customerCount);
        update();
    }

    /**
     * Enforces a minimum of 1: at 1 the count stays 1, but the total is still re-fetched.
     */
    public void btnDec_OnClick(View v) {
        if (customerCount >= 2) {
            customerCount--;
        }
        txtCustomerCount.setText("" + customerCount);
        update();
    }

    /**
     * Asks the server for the total of the current items. The second argument is true for a new
     * order. The position id is null when no position is chosen yet.
     */
    public void update() {
        WebServiceResult<InvoiceHeadings> webServiceReuslt = DataCenter.fetchFactorAmount(ofla.getDataList(), !isEdit, position != null ? "" + position.getId() : null, customerCount,customerId, factorId, factorNo);
        // On an error code or a missing result the total shows "---" and totalAmount keeps its
        // older value.
        if (webServiceReuslt.getErrorCode() != 0) {
            ToastUtils.showMagicLongToast(this, "خطا در دریافت مبلغ فاکتور " + webServiceReuslt.getErrorCode() + ":" + webServiceReuslt.getErrorDescription(), ToastUtils.MagicToastType.Error);
            txtTotalAmount.setText("---");
            return;
        } else if (webServiceReuslt.getResult() == null) {
            ToastUtils.showMagicLongToast(this, "خطا در دریافت مبلغ فاکتور - سرفصلهای فاکتور ارسال نشده است", ToastUtils.MagicToastType.Error);
            txtTotalAmount.setText("---");
            return;
        }

        totalAmount = webServiceReuslt.getResult().Total;
        boolean servicValueIsPendingToFinalCalculation = webServiceReuslt.getResult().ServiceFeeIsPendingToSettlementTime;
        // The size is set again on every success, after the error path has shown "---".
        txtTotalAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        String currencySymbol = DataCenter.getCurrentCurrencySymbol().getLabel();
        // When the service fee is settled later, a suffix is added after the currency label to say
        // that time-based service is not yet included.
        if (servicValueIsPendingToFinalCalculation == false) {
            txtTotalAmount.setText(StringUtils.formatSimpleMoney(totalAmount.toPlainString()) + " " + currencySymbol);
        } else {
            txtTotalAmount.setText(StringUtils.formatSimpleMoney(totalAmount.toPlainString()) + " " + currencySymbol + "+حق سرویس زمانی");
        }
    }


    public static final String ORDER_SUBMIT = "ORDER_SUBMIT";

    @Override
    public void jobDone(String id, String result, Object source, Object sender) {
        if (id.equals("CUSTOMER_COUNT_PICKER")) {
            // Sets the count from the picker text; no new total is fetched here.
            customerCount = Integer.valueOf(result);
            txtCustomerCount.setText(customerCount.toString());

        } else if (id.equals(ORDER_SUBMIT)) {
            // A null source means the submit succeeded, so the screen closes after the toast.
            if (source == null) {
                Toast.makeText(this, isEdit ? "سفارش با موفقیت ویرایش شد" : "سفارش با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // "UPDATE" means the server's amount differed, and only the total is re-fetched.
                // "UPDATE-FACTOR" re-reads the whole order from the server. Any other value is
                // shown to the user as the message.
                if (source.toString().equalsIgnoreCase("UPDATE")) {
                    update();
                    Toast.makeText(this, "مغایرت مبلغ فاکتور با سرور، مبلغ فاکتور بروزرسانی شد.", Toast.LENGTH_SHORT).show();
                } else if (source.toString().equalsIgnoreCase("UPDATE-FACTOR")) {
                    updateFactor(position);
                }else
                    Toast.makeText(this, source.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if (id.equals("MENU-FOOD")) {
            // Dismiss failures are only printed, so the chosen action still runs.
            MenuDialog md = (MenuDialog) sender;
            try {
                md.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The row index placed in each MenuModel by the row click listener.
            Integer index = (Integer) source;
            if (result.equals("0")) {
                Intent i;
                i = new Intent(this, FoodSelectorActivity.class);
                i.putExtra(SaffaronConstants.ActivityKeys.ORDER, SafeBox.put(ofla.getDataList()));
                i.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, position != null ? position.getId() : "-1");
                i.putExtra(SaffaronConstants.ActivityKeys.FOOD_ID, orderHolderList.get(index).getFood().getId());
                i.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, orderHolderList.get(index).getFood().getFoodCategory().getId());
                i.putExtra(SaffaronConstants.ActivityKeys.COUNT, orderHolderList.get(index).getCount());
                i.putExtra(SaffaronConstants.ActivityKeys.IS_EDIT, isEdit);
                i.putExtra("CustomerId", customerId);
                i.putExtra(SaffaronConstants.ActivityKeys.INDEX, index);
                // Request code 1 sends the edited food back to onActivityResult, together with the
                // same index, so the right row is replaced.
                startActivityForResult(i, 1);
            } else if (result.equals("1")) {
                FoodCommentDialog foodCommentDialog = new FoodCommentDialog(this, orderHolderList.get(index), commentModelList);
                foodCommentDialog.show();
            } else if (result.equals("2")) {
                // Deleting needs no server round trip before it, but the total is re-fetched right
                // after.
                ofla.deleteItem(index);
                update();
            }
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Re-reads the order at this position from the server and reloads the screen with it. For this
     * call errorCode 1 means success, unlike the WebServiceResult checks, where 0 means success.
     */
    private void updateFactor(PositionModel.Position position){
            WaitMethodClassResult actionResultAsJsonString1 = DataCenter.getOrder(position.getId() + "");
            long orderNo = -1;
            long orderID = -1;
            if (actionResultAsJsonString1.errorCode != 1) {
                MainActivity.showFetchOrderError(this,actionResultAsJsonString1);
                return;
            }

        try {

            //reload the page with the refreshed order data
            if (actionResultAsJsonString1.errorCode == 1) {
                JSONObject jo = new JSONObject(actionResultAsJsonString1.result);
                List<OrderHolderModel> orderHolderModelList = new ArrayList<>();

                Integer customerCount = null;
                String lastEditedTime="";
                // A JSONException here is only logged; the reload still runs with whatever was
                // read before the failing key, such as orderNo -1 and an empty list if FctNO is
                // missing.
                try {
                    customerCount = jo.getInt("CustomerCount");
                    orderNo = jo.getLong("FctNO");
                    orderID = jo.getLong("FctID");
                    lastEditedTime = jo.getString("LastEditedTime");
                    JSONArray ja = jo.getJSONArray("Order");
                    WebServiceResult<List<OrderHolderModel>> orderFormModelWSR = DataCenter.parseOrder(ja);
                    if (orderFormModelWSR.getErrorCode() != 0) {
                        ToastUtils.showMagicLongToast(this, orderFormModelWSR.getErrorDescription(), ToastUtils.MagicToastType.Error);
                        return;
                    }
                    // parseOrder follows the WebServiceResult convention, where 0 is success.
                    orderHolderModelList = orderFormModelWSR.getResult();

                    if (orderHolderModelList == null) {
                        ToastUtils.showMagicLongToast(this, "خطا در دریافت جزئیات سفارش" + "parseOrder", ToastUtils.MagicToastType.Error);
                        return;
                    }
                } catch (JSONException e) {
                    ErrorLoggingUtils.reportNonFatalCrash(e);
                    e.printStackTrace();
                }



              // The fresh values are written into the activity's own intent because reloadPage
              // reads only getIntent() extras. IS_EDIT is forced true so the edit branch rebinds
              // the adapter to the fetched list. The factorModel extra is left as it was, so the
              // footer is rebuilt from the same factor.
              Intent intent = getIntent();

              String orderObjectHolderKey = SafeBox.put(orderHolderModelList);
              intent.putExtra(SaffaronConstants.ActivityKeys.CUSTOMER_COUNT, customerCount);
              intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, position.getId());
              intent.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, position.getPositionCategory().getId());
              intent.putExtra(SaffaronConstants.ActivityKeys.ORDER_KEY, orderObjectHolderKey);
              intent.putExtra(SaffaronConstants.ActivityKeys.IS_EDIT, true);
              intent.putExtra(SaffaronConstants.ActivityKeys.ORDER_NO, orderNo);
              intent.putExtra(SaffaronConstants.ActivityKeys.ORDER_ID, orderID);
              intent.putExtra(SaffaronConstants.ActivityKeys.LAST_EDITED_TIME, lastEditedTime);
              intent.putExtra(SaffaronConstants.ActivityKeys.IS_EDITABLE, isEditable);
              // Runs on the caller's thread, after the extras above are in place.
              reloadPage();
              Toast.makeText(OrderDetailsActivity.this, "مغایرت مبلغ فاکتور با سرور، مبلغ فاکتور بروزرسانی شد.", Toast.LENGTH_SHORT).show();

          } else {
                ToastUtils.showMagicLongToast(this, "خطا در دریافت جزئیات سفارش" + actionResultAsJsonString1.errorCode + ":" + actionResultAsJsonString1.description, ToastUtils.MagicToastType.Error);
           }
            } catch (JSONException e) {
                ErrorLoggingUtils.reportNonFatalCrash(e);
                e.printStackTrace();
                ToastUtils.showMagicLongToast(this, "خطا در دریافت جزئیات سفارش" + e.getMessage(), ToastUtils.MagicToastType.Error);
            }
        }



}
