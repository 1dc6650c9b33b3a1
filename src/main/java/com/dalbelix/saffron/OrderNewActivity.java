/*
 * Builds, prices and saves a restaurant order for one position, and can print it afterwards. Foods
 * are picked from a categorized, searchable menu into the order list, which is held by the
 * OrderFoodListAdapter `ofla`. Quantities and the customer count are adjusted here, and after most
 * changes DataCenter reprices the order in the background. Background work runs as Task objects
 * inside Agent, and jobDone branches on the same job names ("calculateFactorAmount", "ORDER",
 * "getFactor"). reloadPage builds the screen state from the intent extras and can replace `ofla`
 * with an edit-mode adapter. updateFactor rewrites those extras from the server's copy and calls
 * reloadPage again. Printing goes through a cash box call, a print activity or a Printooth pairing
 * screen, chosen by the stored "Printer" preference.
 */
package com.dalbelix.saffron;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.ui.ScanningActivity;
import com.mazenrashed.printooth.utilities.Printing;
import com.mazenrashed.printooth.utilities.PrintingCallback;
import com.dalbelix.saffron.adapter.CategorizedMenuAdapter;
import com.dalbelix.saffron.adapter.OrderFoodListAdapter;
import com.dalbelix.saffron.component.question.TwoWayQuestionDialog;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.dialog.FoodCommentDialog;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.model.CategorizedMenuModel;
import com.dalbelix.saffron.model.CommentModel;
import com.dalbelix.saffron.model.FactorModel;
import com.dalbelix.saffron.model.FoodModel;
import com.dalbelix.saffron.model.OrderHolderModel;
import com.dalbelix.saffron.model.PositionModel;
import com.dalbelix.saffron.model.SubFactorModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import leo.utils.MainApplication;
import leo.utils.SafeBox;
import leo.utils.StringUtils;
import leo.utils.agent.Agent;
import leo.utils.task.Task;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Implements CEO for getHandler, getContext and jobDone, which the Agent jobs started here report
 * back through. Implements Printooth's PrintingCallback so that connection and print outcomes
 * arrive in the callback methods at the end.
 */
public class OrderNewActivity extends AppCompatActivity implements CEO, PrintingCallback {

    /**
     * Holds the order rows that are priced, saved and edited. reloadPage may replace it with a new
     * adapter in edit mode, so code must read this field when it runs instead of keeping an
     * earlier reference.
     */
    public OrderFoodListAdapter ofla;
    private TextView txtTotalAmount, txtPosition, txtPositionCategory, txtCustomerCount;
    private Button btnChoosePosition, btnDelete, btnIncCustomer, btnDecCustomer, btnInc, btnDec, btnConfirm, btnClear, btn_confirm_print;
    private ListView lstOrder;
    private EditText txtSearch;
    /**
     * Starts empty and backs the first adapter. In edit mode it is replaced by the list fetched
     * from SafeBox with the ORDER_KEY extra.
     */
    private List<OrderHolderModel> orderHolderList = new ArrayList<>();
    /**
     * Last total returned by calculateFactorAmount and sent with persistOrder. It stays ZERO until
     * a calculation succeeds.
     */
    private BigDecimal totalAmount = BigDecimal.ZERO;
    /**
     * Null until it is set from the extras or chosen in PositionSelectorActivity. persistOrder
     * refuses to save while it is null.
     */
    private PositionModel.Position position = null;
    private Integer customerCount = 0;
    private static LayoutInflater inflater = null;
    /**
     * True when the extras mark an existing order. It is passed to persistOrder, and its negation
     * is passed to calculateFactorAmount.
     */
    private Boolean isEdit = false;
    /**
     * Copied from the LAST_EDITED_TIME extra in edit mode and sent unchanged with persistOrder.
     */
    private String lastEditedTime = "";
    private static final String TAG = "OrderNewAct";

    /**
     * Bound to the main looper and handed out through getHandler.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Three states: null means no extras were given and is treated as editable; false makes
     * persistOrder just close the screen and leaves order rows unclickable.
     */
    Boolean isEditable = null;

    /**
     * Set by the two confirm buttons just before persistOrder. The "ORDER" result reads it to
     * choose between printing and finishing.
     */
    private boolean wantPrinting;
    /**
     * Kept so that onStop can cancel the stock warning if it is still showing.
     */
    private Toast negativeFoodAmountToast;
    private SubFactorModel subFactorModel;

    /**
     * Static reference to the most recently created instance, set in onCreate. jobDone and the
     * printer callbacks use it for toasts.
     */
    public static OrderNewActivity context;
    private Printing printing;
    private TextView txtOrderId;
    /**
     * The index of the menu group that is open, or -1 before any group has been expanded.
     */
    private int lastExpandedPosition = -1;
    ExpandableListView lstMenu;

    /**
     * Read from the SRE_GuestCount extra. When it is positive, it overrides customerCount and the
     * displayed count.
     */
    private int guestCount = 0;
    /**
     * Set once an "ORDER" save succeeds. After that, the confirm-and-print button only prints and
     * does not save the order a second time.
     */
    private boolean isSuccessfullOrder = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // On API 17 and later, sets the layout direction from an English locale. This runs before
        // setContentView so that the inflated views pick up the direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            {
                Configuration configuration = getResources().getConfiguration();
                Locale locale = new Locale("en");
                configuration.setLayoutDirection(locale);
                getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
            }
        }
        setContentView(R.layout.activity_order_new);


        // `printing` is obtained only when Printooth already has a paired printer. Otherwise it
        // stays null until initPrinting runs after pairing.
        if (Printooth.INSTANCE.hasPairedPrinter())
            printing = Printooth.INSTANCE.printer();

        if (printing != null) printing.setPrintingCallback(this);

        txtTotalAmount = findViewById(R.id.txtTotalAmount);
        btn_confirm_print = findViewById(R.id.btn_confirm_print);
        txtPosition = findViewById(R.id.txtPosition);
        txtPositionCategory = findViewById(R.id.txtPositionCategory);
        txtCustomerCount = findViewById(R.id.txtCustomerCount);
        txtOrderId = findViewById(R.id.txtOrderId);
        btnDelete = findViewById(R.id.btnDelete);
        btnConfirm = findViewById(R.id.btnConfirm);

        btnInc = findViewById(R.id.btnInc);
        btnDec = findViewById(R.id.btnDec);
        btnIncCustomer = findViewById(R.id.btnIncCustomer);
        btnDecCustomer = findViewById(R.id.btnDecCustomer);
        btnChoosePosition = findViewById(R.id.btnChoosePosition);
        btnClear = findViewById(R.id.btnClear);
        txtSearch = findViewById(R.id.txtSearch);

        SharedPreferences setting = MainApplication.gContext.getSharedPreferences("app", Context.MODE_PRIVATE);
        int printer = setting.getInt("Printer", -1);


        // The print button is hidden when the user lacks the "print" permission or when no printer
        // preference is stored (the default is -1).
        if (!DataCenter.hasPermission("print") || (printer == -1)) {
            btn_confirm_print.setVisibility(View.GONE);
        }

        // Priced comments are fetched once here and reused by every FoodCommentDialog opened from
        // the order list.
        commentModelList = DataCenter.getPricedComments();


        // The default adapter uses position id "-1" until reloadPage possibly replaces it.
        ofla = new OrderFoodListAdapter(orderHolderList, this, "-1");
        btnClear.setOnClickListener(v -> txtSearch.setText(""));
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rebuilds the menu. Clearing the field gives an empty string, which
                // takes the unfiltered branch of updateFoodMenu.
                updateFoodMenu(txtSearch.getText().toString().trim());
            }
        });


        lstMenu = findViewById(R.id.lstMenu);

        // keep only one menu group expanded at a time
        lstMenu.setOnGroupExpandListener(groupPosition -> {
            if (lastExpandedPosition != -1
                    && groupPosition != lastExpandedPosition) {
                lstMenu.collapseGroup(lastExpandedPosition);
            }
            lastExpandedPosition = groupPosition;
        });
        // Fills the menu with every category before the user types anything.
        updateFoodMenu(null);

        // Plain confirm: save without printing afterwards.
        btnConfirm.setOnClickListener(v -> {
            wantPrinting = false;
            persistOrder();
        });

        btnChoosePosition.setOnClickListener(v -> {
            // Request code 2 is handled in onActivityResult, where the returned ids replace
            // `position`.
            startActivityForResult(new Intent(OrderNewActivity.this, PositionSelectorActivity.class), 2);
        });

        btnIncCustomer.setOnClickListener(v -> {
            customerCount++;
            txtCustomerCount.setText(customerCount + "");
            update();
        });

        // Decrements only from 1 or more, so the count never goes below zero.
        btnDecCustomer.setOnClickListener(v -> {
            if (customerCount >= 1)
                customerCount--;

            txtCustomerCount.setText(customerCount + "");
            update();
        });

        // The stock check uses the new count (current count + 1) and position "-1" when no
        // position is chosen. If it is refused, the count stays the same, but the list is still
        // refreshed and repriced.
        btnInc.setOnClickListener(v -> {
            OrderHolderModel orderHolder = ofla.getSelected();
            if (orderHolder == null) {
                Toast.makeText(OrderNewActivity.this, "لطفا یکی از سفارش ها را انتخاب کنید", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!DataCenter.canUserOrder(position == null ? "-1" : position.getId(), orderHolder.getCount() + 1, orderHolder.getFood().getId())) {
                negativeFoodAmountToast = Toast.makeText(OrderNewActivity.this, "مجاز به انجام عملیات نیستید بعلت منفی شدن موجودی غذا", Toast.LENGTH_SHORT);
                negativeFoodAmountToast.show();
            } else {
                orderHolder.setCount(orderHolder.getCount() + 1);
            }
            ofla.updateItems();

            update();
        });

        // A row at count 1 is removed with deleteItem(null), the same call the delete button
        // makes, instead of dropping to zero. A count of 0 or less does nothing.
        btnDec.setOnClickListener(v -> {
            OrderHolderModel orderHolder = ofla.getSelected();
            if (orderHolder == null) {
                Toast.makeText(OrderNewActivity.this, "لطفا یکی از سفارش ها را انتخاب کنید", Toast.LENGTH_SHORT).show();
                return;
            }

            if (orderHolder.getCount() > 1) {
                orderHolder.setCount(orderHolder.getCount() - 1);
                ofla.updateItems();
                update();
            } else if (orderHolder.getCount() == 1) {
                ofla.deleteItem(null);
                update();
            }
        });

        btnDelete.setOnClickListener(v -> {
            ofla.deleteItem(null);
            update();
        });

        // Runs after the menu listeners are built. Those listeners read the `ofla` field when
        // clicked, so they use the adapter that reloadPage may install. reloadPage also binds
        // `lstOrder`, which the menu clicks rely on.
        reloadPage();
        // Once the order has been saved, only printing runs. Otherwise the order is saved with
        // wantPrinting true, and the "ORDER" result in jobDone starts printing.
        btn_confirm_print.setOnClickListener(v -> {
            wantPrinting = true;
            if (isSuccessfullOrder){
                print();
            }else {
                persistOrder();
            }
        });

        update();
    }

    /**
     * Guards run in order: read-only closes the screen, then zero total, missing position and
     * empty list each show a toast and stop. The zero check compares the displayed total text with
     * "0", not totalAmount. When every guard passes, DataCenter.persistOrder runs off the UI
     * thread as job "ORDER".
     */
    private void persistOrder() {
        if (isEditable != null && !isEditable) {
            finish();
            return;
        }
        if (txtTotalAmount.getText().toString().equals("0")) {
            Toast.makeText(OrderNewActivity.this, "مبلغ فاکتور نمیتواند صفر باشد", Toast.LENGTH_SHORT).show();
            return;
        }

        if (position == null) {
            Toast.makeText(OrderNewActivity.this, "لطفا مکان سفارش را انتخاب کنید", Toast.LENGTH_SHORT).show();
            return;
        }

        if (ofla.getCount() == 0) {
            Toast.makeText(OrderNewActivity.this, "لطفا سفارش مشتری را وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }


        Task task = new Task() {
            @Override
            public Object runTask() {
                // The task reads position, customerCount, isEdit and totalAmount when it runs on
                // the worker thread, not when it is created.
                return DataCenter.persistOrder(position, ofla.getDataList(), customerCount, isEdit, totalAmount, lastEditedTime);
            }
        };

        new Agent(task, "ORDER", this, "لطفا منتظر بمانید...").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Rebuilds the expandable menu in one of two modes. With a non-blank filter, the filter is
     * normalized with correctPersianAlphabets, and each food whose title contains it, across every
     * category, goes into a single expanded group. Without a filter, each category becomes its own
     * group. Each item shows the food's remaining count. Clicking an item adds a new row with
     * count 1, scrolls the order list to its last row and reprices.
     */
    public void updateFoodMenu(String filterStr) {
        Log.d(TAG, "updateFoodMenu");

        List<CategorizedMenuModel.CategorizedItems> menuItem = new ArrayList<>();


        // Null, empty or whitespace-only filters fall through to the per-category branch.
        if (filterStr != null && !filterStr.trim().equals("")) {
            filterStr = StringUtils.correctPersianAlphabets(filterStr.trim());
            List<CategorizedMenuModel.Item> items = new ArrayList<>();
            for (FoodModel.FoodCategory category : FoodModel.getFoodCategoryList()) {
                for (FoodModel.Food food : FoodModel.getFoodList(category.getId())) {
                    if (food.getTitle().contains(filterStr))
                        items.add(new CategorizedMenuModel.Item(food.getTitle(), food.getRemainingCount() + "", null, food, true));
                }
            }

            menuItem.add(new CategorizedMenuModel.CategorizedItems("موارد پیدا شده", items, (parent, v, i, id) -> {
                Log.d(TAG, "food onItemClick");
                // The search branch adds the stored Food object directly. The category branch
                // below looks the food up again by its id and category.
                FoodModel.Food food = (FoodModel.Food) ((CategorizedMenuModel.Item) items.get(i)).getData();
                ofla.addItem(new OrderHolderModel(food, 1));
                // Posted so that the selection happens after the list has processed the newly
                // added row.
                lstOrder.post(() -> lstOrder.setSelection(ofla.getCount() - 1));
                update();

            }));


            CategorizedMenuAdapter categorizedMenuAdapter = new CategorizedMenuAdapter(menuItem, this, true);
            lstMenu.setAdapter(categorizedMenuAdapter);
            // The search result is always the only group, so index 0 is expanded.
            lstMenu.expandGroup(0);

        } else {
            Log.d(TAG, "updateFoodMenu whithout filter");


            Log.d(TAG, "updateFoodMenu:category size= " + FoodModel.getFoodCategoryList().size());
            for (FoodModel.FoodCategory category : FoodModel.getFoodCategoryList()) {
                List<CategorizedMenuModel.Item> items = new ArrayList<>();
                for (FoodModel.Food food : FoodModel.getFoodList(category.getId())) {
                    Log.d(TAG, "updateFoodMenu categoryID: " + category.getId());
                    items.add(new CategorizedMenuModel.Item(food.getTitle(), food.getRemainingCount() + "", null, food, true));
                }
                Log.d(TAG, "updateFoodMenu:add to menu category= " + category.getName());

                menuItem.add(new CategorizedMenuModel.CategorizedItems(category.getName(), items, (parent, v, i, id) -> {
                    String foodId = ((FoodModel.Food) ((CategorizedMenuModel.Item) items.get(i)).getData()).getId();
                    String categoryID = category.getId();

                    ofla.addItem(new OrderHolderModel(FoodModel.getFood(foodId, categoryID), 1));
                    lstOrder.post(() -> lstOrder.setSelection(ofla.getCount() - 1));
                    update();

                }));

            }
            CategorizedMenuAdapter categorizedMenuAdapter = new CategorizedMenuAdapter(menuItem, this, true);
            lstMenu.setAdapter(categorizedMenuAdapter);

        }
    }

    /**
     * Refreshes the rows and reprices only when DataCenter.isCommentCostEnable is set. Otherwise
     * it only logs.
     */
    public void updateOrderList() {

        Log.d(TAG, "updateOrderList");
        if (DataCenter.isCommentCostEnable) {
            Log.d(TAG, "updateOrderList Enabled");
            ofla.updateItems();
            update();
        }
    }


    /**
     * Rebuilds the screen state from the intent extras. It is called from onCreate and, after
     * rewriting those extras, from updateFactor. If the position in the extras cannot be found,
     * the activity closes. In edit mode it loads the stored order list into a new adapter keyed by
     * the real position id, restores the customer count, last-edited time and order id, and hides
     * the position chooser.
     */
    private void reloadPage() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            position = PositionModel.getPosition(extras.getString(SaffaronConstants.ActivityKeys.POSITION_ID), extras.getString(SaffaronConstants.ActivityKeys.CATEGORY_ID));

            if (position == null) {
                finish();
                return;
            }

            txtPosition.setText(position.getTitle());
            txtPositionCategory.setText(position.getPositionCategory().getName());

            isEdit = extras.getBoolean(SaffaronConstants.ActivityKeys.IS_EDIT);
            if (isEdit) {
                // The list is fetched from SafeBox using the key carried in the extras and cast
                // without a type check.
                orderHolderList = (List<OrderHolderModel>) SafeBox.get(extras.getString(SaffaronConstants.ActivityKeys.ORDER_KEY));
                ofla = new OrderFoodListAdapter(orderHolderList, this, position.getId());
                customerCount = extras.getInt(SaffaronConstants.ActivityKeys.CUSTOMER_COUNT);

                txtOrderId.setText("شماره فاکتور : " + extras.getString(SaffaronConstants.ActivityKeys.ORDER_ID));
                btnChoosePosition.setVisibility(View.GONE);
                lastEditedTime = extras.getString(SaffaronConstants.ActivityKeys.LAST_EDITED_TIME);
            }
            // Bundle.getBoolean returns false for a missing key, so extras without IS_EDITABLE
            // make the screen read-only.
            isEditable = extras.getBoolean(SaffaronConstants.ActivityKeys.IS_EDITABLE);

            // getInt returns 0 for a missing key, which leaves customerCount unchanged.
            guestCount = extras.getInt(SaffaronConstants.ActivityKeys.SRE_GuestCount);
            if (guestCount > 0)
                customerCount = guestCount;
        }

        lstOrder = findViewById(R.id.lstOrder);
        lstOrder.setAdapter(ofla);
        // Order rows respond to clicks only when the screen is editable. The first click selects a
        // row, and a second click on the selected row opens its comments.
        if (isEditable == null || isEditable) {
            lstOrder.setOnItemClickListener((parent, v, i, id) -> {
                Log.d(TAG, "order onItemClick");
                if (ofla.isSelected(i)) {
                    if (!DataCenter.loginModel.isSaffron) {
                        // The row and its index are stored in the package-visible fields below
                        // before FoodCommentActivity starts.
                        aOrderHolderModel = (OrderHolderModel) ofla.getItem(i);
                        OrderPOsition = i;
                        Log.d(TAG, "reloadPage: " + aOrderHolderModel.toString());
                        startActivity(new Intent(this, FoodCommentActivity.class));
                    } else {
                        Log.d(TAG, "onItemClick: comment...");
                        new FoodCommentDialog(OrderNewActivity.this, (OrderHolderModel) ofla.getItem(i), commentModelList).show();
                    }
                } else{
                    ofla.selectPosition(i);
                }
            });
        }
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        txtCustomerCount.setText(customerCount + "");
        // The order id row is hidden when no id text was set, which is the case for new orders.
        if (txtOrderId.getText().toString().trim().equals(""))
            txtOrderId.setVisibility(View.GONE);

        Log.d(TAG, "reloadPage: guest count=" + guestCount);

        // Shows the guest count so the display matches the customerCount override made above.
        if (guestCount > 0)
            txtCustomerCount.setText("" + guestCount);

        update();
    }

    /**
     * The row last opened in FoodCommentActivity, and its index in the list.
     */
    OrderHolderModel aOrderHolderModel;
    int OrderPOsition;

    List<CommentModel> commentModelList;

    /**
     * Request code 0 adds a food with the returned count. Code 1 replaces the row at INDEX after a
     * stock check. Code 2 replaces the position. A null `data` is ignored, and resultCode is not
     * checked for these codes. For codes 0 and 1, an ADD_NEW flag immediately reopens
     * FoodSelectorActivity with the current list passed through SafeBox.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 0) {
            if (data != null) {
                String foodId = data.getExtras().getString(SaffaronConstants.ActivityKeys.FOOD_ID);
                String categoryId = data.getExtras().getString(SaffaronConstants.ActivityKeys.CATEGORY_ID);
                // getInt returns 0 when COUNT is missing.
                Integer count = data.getExtras().getInt(SaffaronConstants.ActivityKeys.COUNT);
                ofla.addItem(new OrderHolderModel(FoodModel.getFood(foodId, categoryId), count));
                if (Boolean.valueOf(data.getExtras().getBoolean(SaffaronConstants.ActivityKeys.ADD_NEW))) {
                    Intent intent = new Intent(this, FoodSelectorActivity.class);
                    intent.putExtra(SaffaronConstants.ActivityKeys.ORDER, SafeBox.put(ofla.getDataList()));
                    intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, position == null ? "-1" : position.getId());

                    startActivityForResult(intent, 0);

                }
            }
        } else if (requestCode == 1) {
            if (data != null) {
                String foodId = data.getExtras().getString(SaffaronConstants.ActivityKeys.FOOD_ID);
                String categoryId = data.getExtras().getString(SaffaronConstants.ActivityKeys.CATEGORY_ID);
                int count = data.getExtras().getInt(SaffaronConstants.ActivityKeys.COUNT);
                Integer index = data.getExtras().getInt(SaffaronConstants.ActivityKeys.INDEX);

                // The stock check uses the edited count, not an increment.
                if (!DataCenter.canUserOrder(position.getId(), count, foodId)) {
                    Toast.makeText(OrderNewActivity.this, "مجاز به انجام عملیات نیستید بعلت منفی شدن موجودی غذا", Toast.LENGTH_SHORT).show();
                    return;
                }
                ofla.editItem(new OrderHolderModel(FoodModel.getFood(foodId, categoryId), count), index);
                if (Boolean.valueOf(data.getExtras().getBoolean(SaffaronConstants.ActivityKeys.ADD_NEW))) {
                    Intent intent = new Intent(this, FoodSelectorActivity.class);
                    intent.putExtra(SaffaronConstants.ActivityKeys.ORDER, SafeBox.put(ofla.getDataList()));
                    intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, position == null ? "-1" : position.getId());

                    startActivityForResult(intent, 0);

                }
            }
        } else if (requestCode == 2) {
            if (data != null) {
                String positionId = data.getExtras().getString(SaffaronConstants.ActivityKeys.POSITION_ID);
                String categoryId = data.getExtras().getString(SaffaronConstants.ActivityKeys.CATEGORY_ID);
                Integer index = data.getExtras().getInt(SaffaronConstants.ActivityKeys.INDEX);

                position = PositionModel.getPosition(positionId, categoryId);
                txtPosition.setText(position.getTitle());
                txtPositionCategory.setText(position.getPositionCategory().getName());

            }
        }

        // A separate `if` because code 115 comes from the Printooth ScanningActivity. It matters
        // only on RESULT_OK, after which printing is retried through initPrinting.
        if (requestCode == 115 && resultCode == RESULT_OK) {
            Log.d(TAG, "onActivityResult: printer successfully added");
            initPrinting();
        }
    }

    /**
     * Prices the current rows off the UI thread with DataCenter.calculateFactorAmount. The second
     * argument is true for new orders, and the position id is null when no position is chosen. An
     * exception is turned into an error message string. jobDone's cast to BigDecimal then fails on
     * that string, and the string is shown as a toast.
     */
    public void update() {
        Log.d(TAG, "update");

        Task task = new Task() {
            @Override
            public Object runTask() {
                try {
                    Log.d(TAG, "update: " + (position != null ? position.getTitle() : null));
                    return DataCenter.calculateFactorAmount(ofla.getDataList(), !isEdit, position != null ? position.getId() : null, customerCount);
                } catch (Exception e) {
                    return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                }
            }
        };

        new Agent(task, "calculateFactorAmount", this, "در حال محاسبه فاکتور...").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public void jobDone(String jobName, String txtJobArgument, Object dataC, Object bitmapC) {
        // Result of print()'s "getFactor" job. A FactorModel is wrapped with Parceler and sent
        // with the position title and id. A stored Printer value of 0 opens PosPrintActivity, 1
        // opens WebPrintActivity, -1 shows a toast, and any other value opens nothing. The
        // activity finishes in every case, including when the job returned an error string.
        if (jobName.startsWith("getFactor")) {
            FactorModel factorModel = dataC instanceof FactorModel ? (FactorModel) dataC : null;
            if (factorModel != null) {
                Intent intent = new Intent();
                intent.putExtra("factorModel", Parcels.wrap(factorModel));
                intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_TITLE, position.getTitle());
                intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, position.getId());

                SharedPreferences setting = MainApplication.gContext.getSharedPreferences("app", Context.MODE_PRIVATE);
                int whichPrinter = setting.getInt("Printer", -1);
                switch (whichPrinter) {
                    case 0:
                        intent.setClass(OrderNewActivity.this, PosPrintActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent.setClass(OrderNewActivity.this, WebPrintActivity.class);
                        startActivity(intent);
                        break;

                    case -1:
                        Toast.makeText(context, "لطفا ابتدا در قسمت تنظیمات پرینتر خود را انتخاب کنبد", Toast.LENGTH_SHORT).show();
                        break;
                }

            } else {
                Toast.makeText(context, "خطا در دریافت اطلاعات فاکتور", Toast.LENGTH_SHORT).show();
            }
            finish();
        }


        if (jobName.equals("CUSTOMER_COUNT_PICKER")) {
            // Integer.valueOf throws NumberFormatException if the argument is not a whole number.
            customerCount = Integer.valueOf(txtJobArgument);
            txtCustomerCount.setText(customerCount.toString());
        } else if (jobName.equals("calculateFactorAmount")) {
            if (dataC != null) {
                Log.d(TAG, "jobDone: dataC=" + dataC);
                try {
                    // The cast succeeds only when the task returned a BigDecimal. An error string
                    // throws ClassCastException and is then shown as a toast.
                    totalAmount = (BigDecimal) dataC;
                    txtTotalAmount.setText(StringUtils.formatSimpleMoney(totalAmount.toPlainString()));
                    // Negative totals are formatted a second time from the plain string with any
                    // commas removed.
                    if (totalAmount.toPlainString().contains("-")) {
                        txtTotalAmount.setText(StringUtils.formatSimpleMoney((totalAmount.toPlainString()).replace(",", "")));
                    }
                } catch (Exception e) {
                    Toast.makeText(OrderNewActivity.context, dataC + "", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null result shows "---" as the total and offers a retry dialog tagged
                // "RETRY-UPDATE".
                txtTotalAmount.setText("---");
                TwoWayQuestionDialog dialog = new TwoWayQuestionDialog(this,
                        "خطا در محاسبه قیمت، اتصال خود به سرور را بررسی کنید.", "تلاش مجدد", "لغو", "RETRY-UPDATE");
                dialog.show();
                Toast.makeText(OrderNewActivity.this, "خطا در محاسبه قیمت", Toast.LENGTH_SHORT).show();
            }
        } else if (jobName.equals("ORDER")) {
            // For "ORDER", a null result means the save succeeded.
            if (dataC == null) {
                Toast.makeText(OrderNewActivity.this, isEdit ? "سفارش با موفقیت ویرایش شد" : "سفارش با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();
                isSuccessfullOrder = true;
                SharedPreferences setting = MainApplication.gContext.getSharedPreferences("app", Context.MODE_PRIVATE);
                int whichPrinter = setting.getInt("Printer", -1);

                if (wantPrinting) {
                    // Printer 2 prints through DataCenter.cashBoxPrint on the calling thread and
                    // closes the screen without using Printooth.
                    if (whichPrinter == 2) { //Its cashbox's printer
                        String res = DataCenter.cashBoxPrint(this.position.getId());
                        Log.d(TAG, "jobDone: print result=" + res);
                        finish();
                        return;
                    }

                    // Printer 1 on a device without a Bluetooth adapter closes the screen without
                    // printing.
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (whichPrinter == 1 && mBluetoothAdapter == null) {
                        finish();
                        return;
                    }
                    Log.d(TAG, "jobDone: printer=" + whichPrinter);
                    if (whichPrinter == -1) {
                        Toast.makeText(context, "لطفا ابتدا از بخش تنظیمات نوع پرینتر را مشخص کنید", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    // An unpaired Printooth printer first opens the scanning screen with code 115,
                    // and onActivityResult then prints. Otherwise print() fetches the sub-factor.
                    if (whichPrinter == 1 && !Printooth.INSTANCE.hasPairedPrinter())
                        startActivityForResult(new Intent(OrderNewActivity.this, ScanningActivity.class), 115);
                    else
                        print();
                } else {
                    finish();
                }
            } else {
                // A non-null result is a message. "UPDATE" reprices the order and the user must
                // confirm again. "UPDATE-FACTOR" reloads the server's copy of the order. Any other
                // text is shown as is, with a generic message for "null" or empty text.
                if (dataC.toString().equalsIgnoreCase("UPDATE")) {
                    update();
                    Toast.makeText(OrderNewActivity.this, "مغایرت مبلغ فاکتور با سرور، مبلغ فاکتور بروزرسانی شد.", Toast.LENGTH_SHORT).show();
                } else if (dataC.toString().equalsIgnoreCase("UPDATE-FACTOR")) {
                    updateFactor(position);
                } else {
                    String msg = dataC.toString();
                    Log.d(TAG, "jobDone: msg" + msg);
                    Toast.makeText(OrderNewActivity.this, (msg.equals("null") || msg.equals("")) ? "خطایی رخ داده است(-12)" : msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Reached after a printer is paired. It refreshes `printing` from Printooth, attaches this
     * callback, and then runs the normal print flow.
     */
    private void initPrinting() {
        if (Printooth.INSTANCE.hasPairedPrinter())
            printing = Printooth.INSTANCE.printer();
        if (printing != null)
            printing.setPrintingCallback(this);
        print();
    }

    @Override
    public void onMessage(String message) {
        // Do Nothing

    }

    @Override
    public void connectingWithPrinter() {
    }

    /**
     * Chooses how to print from the stored Printer preference. Value 2 calls cashBoxPrint and
     * returns without finishing. Value -1 only shows a toast and the flow continues. Value 1
     * without a paired printer opens the scanner and returns. Otherwise the position's sub-factor
     * is fetched in the background as "getFactor", and jobDone opens the matching print activity.
     */
    private void print() {
        SharedPreferences setting = MainApplication.gContext.getSharedPreferences("app", Context.MODE_PRIVATE);
        int whichPrinter = setting.getInt("Printer", -1);
        Log.d(TAG, "printer: " + whichPrinter);
        if (whichPrinter == 2) {
            String res = DataCenter.cashBoxPrint(this.position.getId());
            Log.d(TAG, "jobDone: print result=" + res);
            return;
        }
        if (whichPrinter == -1) {
            Toast.makeText(context, "لطفا ابتدا از بخش تنظیمات نوع پرینتر را مشخص کنید", Toast.LENGTH_SHORT).show();
        }
        if (whichPrinter == 1 && !Printooth.INSTANCE.hasPairedPrinter()) {
            startActivityForResult(new Intent(OrderNewActivity.this, ScanningActivity.class), 115);
            return;
        }



        // The id is copied into a local variable so that the worker thread does not read
        // `position` later.
        String pT = String.valueOf(position.getId());
        Log.d(TAG, "jobDone: position id=" + pT);

        Task task = new Task() {
            @Override
            public Object runTask() {
                try {
                    return DataCenter.getSubFactor(pT);
                } catch (Exception e) {
                    return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                }
            }
        };
        new Agent(task, "getFactor", this, "در حال دریافت اطلاعات...").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }


    /**
     * Fetches the server's stored order for the position and rewrites this activity's own intent
     * extras to describe it as an edited order. reloadPage then rebuilds the list, count, order id
     * and last-edited time from those extras. If JSON parsing fails, the values read before the
     * failure are kept, and `factor` stays empty if the order array was not reached. The local
     * customerCount shadows the field.
     */
    private void updateFactor(PositionModel.Position position) {
        Log.d(TAG, "updateFactor");
        List<OrderHolderModel> factor = new ArrayList<>();


        JSONObject O = DataCenter.getOrder(position.getId());
        Integer customerCount = null;
        String orderId = "";
        String LastEditedTime = "";
        if (O != null) {
            try {
                customerCount = O.getInt("CustomerCount");
                orderId = O.getString("FctNO");
                LastEditedTime = O.getString("LastEditedTime");
                factor = DataCenter.parsOrder(O.getJSONArray("Order"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        getIntent().putExtra(SaffaronConstants.ActivityKeys.ORDER_KEY, SafeBox.put(factor));
        getIntent().putExtra(SaffaronConstants.ActivityKeys.CUSTOMER_COUNT, customerCount);
        getIntent().putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, position.getId());
        getIntent().putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, position.getPositionCategory().getId());
        getIntent().putExtra(SaffaronConstants.ActivityKeys.ORDER_ID, orderId);
        getIntent().putExtra(SaffaronConstants.ActivityKeys.IS_EDIT, true);
        getIntent().putExtra(SaffaronConstants.ActivityKeys.LAST_EDITED_TIME, LastEditedTime);
        // Carries over editability, with null treated as editable, so that reloadPage does not
        // lock the screen.
        getIntent().putExtra(SaffaronConstants.ActivityKeys.IS_EDITABLE, isEditable == null || isEditable);


        reloadPage();
        Toast.makeText(OrderNewActivity.this, "مغایرت مبلغ فاکتور با سرور، مبلغ فاکتور بروزرسانی شد.", Toast.LENGTH_SHORT).show();


    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Each failed connection adds to `fail`. The fourth failure since the last reset removes the
     * stored Printooth printer and sets the counter back to 0. A successful print never resets the
     * counter.
     */
    @Override
    public void connectionFailed(String error) {
        Toast.makeText(context, "مشکلی در ارتباط با پرینتر کمری بوجود آمده ، مجددا تلاش کنید", Toast.LENGTH_SHORT).show();
        fail++;
        // forget the paired printer after repeated connection failures
        if (fail > 3) {
            Printooth.INSTANCE.removeCurrentPrinter();
            fail = 0;
        }
        Log.d(TAG, "connectionFailed: msg=" + error);
    }

    int fail = 0;

    @Override
    public void onError(String error) {
        Toast.makeText(context, "مشکلی در چاپ بوجود آمده ، مجددا تلاش کنید", Toast.LENGTH_SHORT).show();
        Log.d(TAG, "onError: msg=" + error);
    }

    /**
     * Closes the order screen once Printooth reports that the print job was sent.
     */
    @Override
    public void printingOrderSentSuccessfully() {
        Log.d(TAG, "printingOrderSentSuccessfully");
        finish();
    }


    /**
     * Re-attaches this activity as the printing callback each time it resumes, if a printer object
     * exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (printing != null) {
            printing.setPrintingCallback(this);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }


    /**
     * Cancels a stock warning that may still be showing, so it does not stay on screen after the
     * activity stops.
     */
    @Override
    protected void onStop() {

        super.onStop();
        if (negativeFoodAmountToast != null)
            negativeFoodAmountToast.cancel();
    }
}
