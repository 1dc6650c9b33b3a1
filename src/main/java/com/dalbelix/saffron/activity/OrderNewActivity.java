/*
 * Lets staff build or edit the order for one table: it shows a searchable food menu, keeps the
 * chosen lines in an OrderFoodListAdapter, asks the server for the running invoice total, submits
 * the order, and can then print or open an invoice print screen. Each network call is wrapped in a
 * Task that an Agent runs on a thread pool. Its result comes back through jobDone under an action
 * name, and jobDone is the one dispatcher for submit, pricing, printing, relocation and
 * desk-attendant replies. Question dialogs are built with their own tags and are answered in the
 * same jobDone, so button choices and web replies drive one shared flow. The position, factor
 * numbers, effective customer and current attendant live in fields that later tasks read, so
 * reloadPage must set the position before any pricing or attendant call runs.
 */
package com.dalbelix.saffron.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.ui.ScanningActivity;
import com.mazenrashed.printooth.utilities.Printing;
import com.mazenrashed.printooth.utilities.PrintingCallback;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.adapter.CategorizedMenuAdapterForFoods;
import com.dalbelix.saffron.adapter.OrderFoodListAdapter;
import com.dalbelix.saffron.component.question.TwoWayEditTextDialog;
import com.dalbelix.saffron.component.question.TwoWayQuestionDialog;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.dialog.FoodCommentDialog;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.model.AmountOfValuesToPay;
import com.dalbelix.saffron.model.AttendantInformation;
import com.dalbelix.saffron.model.CategorizedMenuModelForFoods;
import com.dalbelix.saffron.model.CategorizedMenuModelForFoods.Item;
import com.dalbelix.saffron.model.CommentModel;
import com.dalbelix.saffron.model.Deposit;
import com.dalbelix.saffron.model.FactorModelExtended;
import com.dalbelix.saffron.model.FoodModel;
import com.dalbelix.saffron.model.FoodModel.Food;
import com.dalbelix.saffron.model.InvoiceHeadings;
import com.dalbelix.saffron.model.OrderHolderModel;
import com.dalbelix.saffron.model.PersonSummary;
import com.dalbelix.saffron.model.PositionModel;
import com.dalbelix.saffron.model.SubFactorModel;
import com.dalbelix.saffron.model.SubmitAttendantModel;
import com.dalbelix.saffron.model.WaitMethodClassResult;
import com.dalbelix.saffron.model.WebServiceResult;
import com.dalbelix.saffron.utils.AccountingUtils;
import com.dalbelix.saffron.utils.FireBaseUtils;
import com.dalbelix.saffron.utils.GlobalValues;
import com.dalbelix.saffron.utils.PreferencesUtils;
import com.dalbelix.saffron.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import leo.utils.SafeBox;
import leo.utils.StringUtils;
import leo.utils.agent.Agent;
import leo.utils.task.Task;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Implements CEO so that Agents and dialogs can deliver their results to jobDone and use the
 * main-thread handler. Implements PrintingCallback so the Bluetooth printer library reports print
 * progress here.
 */
public class OrderNewActivity extends AppCompatActivity implements CEO, PrintingCallback {


    /**
     * Returns the handler bound to the main looper, so anything posted through it runs on the UI
     * thread.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * The setup order matters. The printer is looked up before the views are bound. The adapter
     * starts with a placeholder position "-1", which reloadPage may replace in edit mode.
     * reloadPage runs only after the search watcher and the menu listener exist, because its
     * pricing reply rebuilds the menu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        FireBaseUtils.logActivityName(this.getClass().getSimpleName());
        // Started first so that DataCenter.updateAddItemType can run while the layout is built;
        // nothing in this activity waits for it to finish.
        updateAddItemTypeInBackground();
        context = this;
        // The comment list is read once from DataCenter and later passed to FoodCommentDialog when
        // an already selected line is tapped.
        commentModelList = DataCenter.commentModelList;

        // LTR for en locale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration config = getResources().getConfiguration();
            config.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        setContentView(R.layout.activity_order_new);
        // printing stays null when no printer is paired. The null check below then skips
        // registering the callback, and onResume and initPrinting try again later.
        if (Printooth.INSTANCE.hasPairedPrinter()) {
            printing = Printooth.INSTANCE.printer();
        }
        if (printing != null) {
            printing.setPrintingCallback(this);
        }

        txtTotalAmount = findViewById(R.id.txtTotalAmount);
        btn_confirm_print = findViewById(R.id.btn_confirm_print);
        btn_confirm_without_print = findViewById(R.id.btn_confirm_without_print);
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
        imageViewPersonDetails = findViewById(R.id.imageViewPerson);
        imageViewPersonRemove = findViewById(R.id.imageViewPersonRemove);

        // Any one of these conditions hides the print-and-confirm button, leaving only the plain
        // confirm and confirm-without-print buttons.
        int printer = PreferencesUtils.getSelectedPrinter();
        if (!DataCenter.hasPermission("print") || printer == 0 || !PreferencesUtils.isAndroidPosEnabled()
                || (!DataCenter.loginModel.isSaffron && PreferencesUtils.readBankIDFromPreferences() == -12)) {
            btn_confirm_print.setVisibility(View.GONE);
        }

        imageViewPersonDetails.setOnClickListener(new PersonButtonClicked());
        imageViewPersonRemove.setOnClickListener(new RemovePersonButtonClicked());
        updateVisibilityOfPersonButtons();

        // Placeholder adapter with position "-1". In edit mode reloadPage builds a new adapter
        // from the passed order, and whichever adapter exists is then bound to lstOrder.
        ofla = new OrderFoodListAdapter(orderHolderList, this, "-1");

        btnClear.setOnClickListener(view -> txtSearch.setText(""));

        // Refilters the menu on every edit. afterTextChanged is used so the whole new text is
        // read. A blank query falls back to the full categorized menu.
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                updateFoodMenu(txtSearch.getText().toString().trim());
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        });

        lstMenu = findViewById(R.id.lstMenu);
        // Keeps at most one category open. Example: opening group 3 while group 1 is open
        // collapses group 1 and records 3. The value -1 means no group has been opened yet.
        lstMenu.setOnGroupExpandListener(groupPosition -> {
            if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                lstMenu.collapseGroup(lastExpandedPosition);
            }
            lastExpandedPosition = groupPosition;
        });

        reloadPage();

        // The plain confirm submits with kitchen printing requested but invoice printing off, so
        // the ORDER_SUBMIT reply simply closes the page.
        btnConfirm.setOnClickListener(view -> {
            wantPrinting = false;
            persistOrder(true);
        });

        btnChoosePosition.setOnClickListener(view -> {
            startActivityForResult(new Intent(this, PositionSelectorActivity.class), 2);
        });

        // customerCount is sent with every fetchFactorAmount call, so each change to it asks the
        // server for a new total.
        btnIncCustomer.setOnClickListener(view -> {
            customerCount = customerCount + 1;
            txtCustomerCount.setText(customerCount + "");
            updateFactorPrice();
        });

        // The count never goes below zero. At 0 the minus button leaves it at 0 but still
        // refreshes the label and the total.
        btnDecCustomer.setOnClickListener(view -> {
            if (customerCount >= 1) {
                customerCount = customerCount - 1;
            }
            txtCustomerCount.setText(customerCount + "");
            updateFactorPrice();
        });

        // Stock is checked against the total this food would reach. count starts at 1 for the unit
        // being added, then adds every line with the same food id, including the selected one.
        // Example: a selected line of 2 plus another line of the same food with 1 asks the server
        // about 4. The selected line goes up by one only when the server answers true. An error
        // code returns before the list refresh.
        btnInc.setOnClickListener(view -> {
            OrderHolderModel model = ofla.getSelected();
            if (model == null) {
                Toast.makeText(this, "لطفا یکی از سفارش ها را انتخاب کنید", Toast.LENGTH_SHORT).show();
            } else {
                String id = model.getFood().getId();
                List<OrderHolderModel> dataList = ofla.getDataList();
                int count = 1;
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).getFood().getId().equals(id)) {
                        count += dataList.get(i).getCount();
                    }
                }
                // Without a chosen position the check still runs, using "-1" as the position id.
                String positionID = position != null ? position.getId() + "" : "-1";
                WebServiceResult result = DataCenter.canUserOrder(positionID, count, id);
                if (result.getErrorCode() != 0) {
                    ToastUtils.showMagicLongToast(this, "خطا در کنترل موجودی-ErrorCode: " + result.getErrorCode() + " -" + result.getErrorDescription() + "," + result.getErrorCode(), ToastUtils.MagicToastType.Error);
                    return;
                } else {
                    if (!(Boolean) result.getResult()) {
                        ToastUtils.showMagicShortToast(this, "مجاز به انجام عملیات نیستید بعلت منفی شدن موجودی غذا", ToastUtils.MagicToastType.Info);
                    } else {
                        model.setCount(model.getCount() + 1);
                    }
                }
                ofla.updateItems();
                updateFactorPrice();
            }
        });

        // A count above 1 is decremented. At exactly 1 the minus button removes the selected line
        // through the same deleteItem(null) call the delete button uses, so a line never reaches a
        // count of 0.
        btnDec.setOnClickListener(view -> {
            OrderHolderModel model = ofla.getSelected();
            if (model == null) {
                Toast.makeText(this, "لطفا یکی از سفارش ها را انتخاب کنید", Toast.LENGTH_SHORT).show();
            } else {
                if (model.getCount() > 1) {
                    model.setCount(model.getCount() - 1);
                    ofla.updateItems();
                    updateFactorPrice();
                } else if (model.getCount() == 1) {
                    ofla.deleteItem(null);
                    updateFactorPrice();
                }
            }
        });

        btnDelete.setOnClickListener(view -> {
            ofla.deleteItem(null);
            updateFactorPrice();
        });

        // After a successful submit the order is not sent again: print goes straight to print(),
        // and the no-print button only shows a notice. Before that, both buttons submit, and
        // wantPrinting tells the ORDER_SUBMIT reply whether to print.
        btn_confirm_print.setOnClickListener(view -> {
            wantPrinting = true;
            if (isSuccessfullOrder) {
                print();
            } else {
                persistOrder(true);
            }
        });

        btn_confirm_without_print.setOnClickListener(view -> {
            if (isSuccessfullOrder) {
                ToastUtils.showShortToast(this, "چاپ آشپزخانه انجام نمی شود");
            } else {
                persistOrder(false);
            }
        });
    }

    /**
     * Runs without waiting for a result. A failure inside updateAddItemType is only reported to
     * Firebase and logged. The outer catch covers a failure to schedule the runnable at all.
     */
    private void updateAddItemTypeInBackground() {
        try {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        DataCenter.updateAddItemType();
                    } catch (Exception ex) {
                        FireBaseUtils.reportNonFatalCrash(ex);
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            FireBaseUtils.reportNonFatalCrash(ex);
            ex.printStackTrace();
        }
    }

    /**
     * The checks run in this order, and each one stops with a toast. A read-only order closes the
     * page without submitting. Then come a displayed total of "0", a missing position and an empty
     * list. The total test compares the label text, so it depends on the last fetchFactorAmount
     * reply having been shown.
     */
    private void persistOrder(boolean wantPrintKitchenDevice) {
        if (isEditable != null && !isEditable) {
            finish();
            return;
        }
        if (txtTotalAmount.getText().toString().equals("0")) {
            Toast.makeText(this, "مبلغ فاکتور نمیتواند صفر باشد", 0).show();
            return;
        }
        if (position == null) {
            Toast.makeText(this, "لطفا مکان سفارش را انتخاب کنید", 0).show();
            return;
        }
        if (ofla.getCount() == 0) {
            Toast.makeText(this, "لطفا سفارش مشتری را وارد کنید", 0).show();
            return;
        }

        // The customer comes from the deposit when one exists, otherwise from effectiveCustomerId.
        // totalAmount and lastEditedTime are sent with factorID and factorNo. The reply in jobDone
        // is null on success. Otherwise it is a string: "UPDATE" or "UPDATE-FACTOR" makes jobDone
        // re-fetch the total or reload the whole order.
        Task task = new Task() {
            @Override
            public Object runTask() {
                if (deposit == null) {
                    return DataCenter.submitOrder(position,
                            effectiveCustomerId,
                            ofla.getDataList(), customerCount,
                            isEdit, totalAmount, lastEditedTime, factorID, factorNo, wantPrintKitchenDevice);
                } else {
                    return DataCenter.submitOrder(position,
                            deposit.customerId,
                            ofla.getDataList(), customerCount,
                            isEdit, totalAmount, lastEditedTime, factorID, factorNo, wantPrintKitchenDevice);
                }
            }
        };
        new Agent(task, ORDER_SUBMIT, this, "لطفا منتظر بمانید...").executeOnExecutor(Agent.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the ExpandableListView content from FoodModel. Without a filter there is one group
     * per category. With a filter, the matching foods from every category go into one group, which
     * is expanded at once. Each click adds a new line with count 1, scrolls to it and refreshes
     * the total.
     */
    public void updateFoodMenu(String searchFilter) {
        Log.d(TAG, "updateFoodMenu");
        ArrayList<CategorizedMenuModelForFoods.CategorizedItems> result = new ArrayList<>();
        if (searchFilter == null || searchFilter.trim().equals("")) {
            Log.d(TAG, "updateFoodMenu whithout filter");
            Log.d(TAG, "updateFoodMenu:category size= " + FoodModel.getFoodCategoryList().size());
            for (FoodModel.FoodCategory category : FoodModel.getFoodCategoryList()) {
                ArrayList<Item> items = new ArrayList<>();
                for (Food food : FoodModel.getFoodList(category.getId())) {
                    Log.d(TAG, "updateFoodMenu categoryID: " + category.getId());
                    items.add(new CategorizedMenuModelForFoods.Item(food.getTitle(), food.getRemainingCount(), null, food, true));
                }
                Log.d(TAG, "updateFoodMenu:add to menu category= " + category.getName());
                // The click reads the food again from FoodModel by its id and category before
                // adding it as a new line.
                result.add(new CategorizedMenuModelForFoods.CategorizedItems(category.getName(), items, (parent, itemView, position, id) -> {
                    String foodID = ((Food) items.get(position).getData()).getId();
                    String categoryID = category.getId();
                    ofla.addItem(new OrderHolderModel(FoodModel.getFood(foodID, categoryID), 1));
                    // post delays the scroll until the list has taken in the new row, so the last
                    // index, ofla.getCount() - 1, points at the line just added.
                    lstOrder.post(() -> lstOrder.setSelection(ofla.getCount() - 1));
                    updateFactorPrice();
                }));
            }
            CategorizedMenuAdapterForFoods tempAdapter = new CategorizedMenuAdapterForFoods(result, this, true);
            lstMenu.setAdapter(tempAdapter);
        } else {
            // The query is normalized with correctPersianAlphabets and then matched as a plain,
            // case-sensitive substring of each title.
            searchFilter = StringUtils.correctPersianAlphabets(searchFilter.trim());
            ArrayList<Item> items = new ArrayList<>();
            for (FoodModel.FoodCategory category : FoodModel.getFoodCategoryList()) {
                for (Food food : FoodModel.getFoodList(category.getId())) {
                    if (food.getTitle().contains(searchFilter)) {
                        items.add(new CategorizedMenuModelForFoods.Item(food.getTitle(), food.getRemainingCount(), null, food, true));
                    }
                }
            }
            result.add(new CategorizedMenuModelForFoods.CategorizedItems("موارد پیدا شده", items, (parent, itemView, position, id) -> {
                Log.d(TAG, "food onItemClick");
                Food selectedFood = (Food) items.get(position).getData();
                // In the search group, a food whose remaining count is 0 or less is refused while
                // DISABLE_FINISHED_FOODS equals 1. Otherwise it is added like any other food.
                if ((selectedFood.getRemainingCount() <= 0) && (DataCenter.DISABLE_FINISHED_FOODS == 1)) {
                    ToastUtils.showMagicShortToast(this, R.string.COMMODITY_STOCK_IS_NEGATIVE_AND_CANNOT_BE_SELLED, ToastUtils.MagicToastType.Warning);
                } else {
                    ofla.addItem(new OrderHolderModel(selectedFood, 1));
                    lstOrder.post(() -> lstOrder.setSelection(ofla.getCount() - 1));
                    updateFactorPrice();
                }
            }));
            CategorizedMenuAdapterForFoods tempAdapter = new CategorizedMenuAdapterForFoods(result, this, true);
            lstMenu.setAdapter(tempAdapter);
            lstMenu.expandGroup(0);
        }
    }

    /**
     * Does nothing unless DataCenter.isCommentCostEnable is set. When it is set, the lines are
     * redrawn and a new total is requested, so the cost of a comment shows up in the total.
     */
    public void updateOrderList() {
        Log.d(TAG, "updateOrderList");
        if (DataCenter.isCommentCostEnable) {
            Log.d(TAG, "updateOrderList Enabled");
            ofla.updateItems();
            updateFactorPrice();
        }
    }

    /**
     * Reads the launch extras into fields, binds the order list, then decides whose prices apply.
     * updateFactor runs it again after rewriting the launch intent, so every field it sets must
     * tolerate being set a second time.
     */
    private void reloadPage() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Appending "" turns a missing id into the text "null". An unknown position ends the
            // page before any view uses it.
            position = PositionModel.getPosition(extras.getString(SaffaronConstants.ActivityKeys.POSITION_ID) + "",
                    extras.getString(SaffaronConstants.ActivityKeys.CATEGORY_ID));
            if (position == null) {
                finish();
                return;
            }
            txtPosition.setText(position.getTitle());
            txtPositionCategory.setText(position.getPositionCategory().getName());

            // In edit mode the order lines come back from SafeBox under the key in ORDER_KEY. The
            // factor number, factor id and last edit time are kept for the submit and total calls.
            // New orders use -1 for both factor values.
            isEdit = extras.getBoolean(SaffaronConstants.ActivityKeys.IS_EDIT);
            if (isEdit) {
                String str = extras.getString(SaffaronConstants.ActivityKeys.ORDER_KEY);
                orderHolderList = (List<OrderHolderModel>) SafeBox.get(str);
                ofla = new OrderFoodListAdapter(orderHolderList, this, position.getId() + "");
                customerCount = extras.getInt(SaffaronConstants.ActivityKeys.CUSTOMER_COUNT);
                factorNo = extras.getLong(SaffaronConstants.ActivityKeys.ORDER_NO);
                factorID = extras.getLong(SaffaronConstants.ActivityKeys.ORDER_ID);
                txtOrderId.setText("شماره فاکتور : " + factorNo);
                // The position button is hidden while editing, so an existing invoice cannot be
                // moved from this screen.
                btnChoosePosition.setVisibility(View.GONE);
                lastEditedTime = extras.getString(SaffaronConstants.ActivityKeys.LAST_EDITED_TIME);
                editCustomerId = extras.getInt("CustomerId");
            } else {
                factorNo = -1;
                factorID = -1;
            }
            factorInformationNotReadYet = false;
            updateVisibilityOfPersonButtons();

            // getBoolean returns false when the key is absent, so isEditable becomes non-null
            // whenever extras exist. It stays null only for a launch without extras, and null
            // counts as editable.
            isEditable = extras.getBoolean(SaffaronConstants.ActivityKeys.IS_EDITABLE);

            // A positive guest count overrides customerCount; a count of 0 or less keeps the
            // current value.
            if (extras.containsKey(SaffaronConstants.ActivityKeys.SRE_GuestCount)) {
                boolean isNewItem = extras.getBoolean("isNewItem", false);
                guestCount = extras.getInt(SaffaronConstants.ActivityKeys.SRE_GuestCount);
                if (guestCount > 0) {
                    customerCount = guestCount;
                }
            }
        }

        lstOrder = findViewById(R.id.lstOrder);
        lstOrder.setAdapter(ofla);
        if (isEditable == null || isEditable) {
            // The first tap selects a line. A tap on the line that is already selected opens the
            // comment editor. For non-Saffron logins that is FoodCommentActivity, with the line
            // and its index left in aOrderHolderModel and OrderPOsition. For Saffron logins it is
            // a FoodCommentDialog.
            lstOrder.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                Log.d(TAG, "order onItemClick");
                if (ofla.isSelected(position)) {
                    if (!DataCenter.loginModel.isSaffron) {
                        aOrderHolderModel = (OrderHolderModel) ofla.getItem(position);
                        OrderPOsition = position;
                        Log.d(TAG, "reloadPage: " + aOrderHolderModel.toString());
                        startActivity(new Intent(this, FoodCommentActivity.class));
                    } else {
                        Log.d(TAG, "onItemClick: comment...");
                        new FoodCommentDialog(this, (OrderHolderModel) ofla.getItem(position), commentModelList).show();
                    }
                } else {
                    ofla.selectPosition(position);
                }
            });
        }

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        txtCustomerCount.setText(customerCount + "");
        // The order id label only has text in edit mode, so it is hidden for new orders.
        if (txtOrderId.getText().toString().trim().equals("")) {
            txtOrderId.setVisibility(View.GONE);
        }
        Log.d(TAG, "reloadPage: guest count=" + guestCount);
        if (guestCount > 0) {
            txtCustomerCount.setText(guestCount + "");
        }

        // Chooses the id used to price foods. A deposit in the extras always wins: it supplies the
        // customer and guest count and sets the global DataCenter.SRE_ID. Otherwise an edit uses
        // the passed CustomerId and a new order uses effectiveCustomerId, where -1 means prices
        // follow the position id. With desk attendants enabled, a new order without a deposit
        // prices nothing here; pricing waits for the attendant reply.
        if (isEdit) {
            if (extras.containsKey(SaffaronConstants.ActivityKeys.SRE_Object)) {
                deposit = (Deposit) extras.getSerializable(SaffaronConstants.ActivityKeys.SRE_Object);
                effectiveCustomerId = deposit.customerId;
                this.guestCount = deposit.guestCount;
                DataCenter.SRE_ID = this.deposit.id;
                updatePriceOfFoodsBaseOnSelectedPersonOrPosition(effectiveCustomerId);
                if (GlobalValues.SHOULD_ASK_DESK_ATTENDANT)
                    fetchReservationPersonInformationAndDisplayIt(effectiveCustomerId, false);
            } else {
                effectiveCustomerId = editCustomerId;
                if (effectiveCustomerId == -1) {
                    updatePriceOfFoodsBaseOnSelectedPersonOrPosition(position.getId());
                    if (GlobalValues.SHOULD_ASK_DESK_ATTENDANT)
                        fetchCurrentAttendantInformation();
                } else {
                    if (GlobalValues.SHOULD_ASK_DESK_ATTENDANT)
                        fetchCurrentAttendantInformation();
                    updatePriceOfFoodsBaseOnSelectedPersonOrPosition(effectiveCustomerId);
                }
            }
        } else {
            if (extras.containsKey(SaffaronConstants.ActivityKeys.SRE_Object)) {
                deposit = (Deposit) extras.getSerializable(SaffaronConstants.ActivityKeys.SRE_Object);
                effectiveCustomerId = deposit.customerId;
                this.guestCount = deposit.guestCount;
                DataCenter.SRE_ID = this.deposit.id;
                updatePriceOfFoodsBaseOnSelectedPersonOrPosition(effectiveCustomerId);
                if (GlobalValues.SHOULD_ASK_DESK_ATTENDANT)
                    fetchReservationPersonInformationAndDisplayIt(effectiveCustomerId, false);
            } else {
                if (GlobalValues.SHOULD_ASK_DESK_ATTENDANT) {
                    if (deposit != null) {
                        effectiveCustomerId = deposit.customerId;
                        fetchReservationPersonInformationAndDisplayIt(effectiveCustomerId, false);
                    } else {
                        fetchCurrentAttendantInformation();
                    }
                } else {
                    if (effectiveCustomerId == -1) {
                        updatePriceOfFoodsBaseOnSelectedPersonOrPosition(position.getId());
                    } else {
                        updatePriceOfFoodsBaseOnSelectedPersonOrPosition(effectiveCustomerId);
                    }
                }
            }
        }
    }

    /**
     * The int is a customer id or a position id, depending on the caller. If FoodModel.update
     * throws, the task returns true, which processUpdateFoodModelResults treats as a failure and
     * closes the page.
     */
    private void updatePriceOfFoodsBaseOnSelectedPersonOrPosition(int customerId) {
        Log.d(TAG, "updateFactorPrice");
        Task task = new Task() {
            @Override
            public Object runTask() {
                try {
                    return FoodModel.update(OrderNewActivity.this, DataCenter.IsPeriodicDiscountEnabled, customerId, true);
                } catch (Exception ex) {
                    FireBaseUtils.reportNonFatalCrash(ex);
                    return true;
                }
            }
        };
        new Agent(task, UPDATE_FOOD_MODEL, this, "در حال دریافت قیمت غذاها...").executeOnExecutor(Agent.THREAD_POOL_EXECUTOR);
    }

    /**
     * The task's result arrives as the msg text. "true" shows an error and closes the page. Any
     * other value rebuilds the menu, re-prices the existing lines, then fetches a new total. This
     * order makes the lines hold the freshly priced foods before the total is requested.
     */
    private void processUpdateFoodModelResults(String result) {
        if (Boolean.valueOf(result)) {
            ToastUtils.showMagicLongToast(getApplicationContext(), R.string.error_updating_food_prices, ToastUtils.MagicToastType.Error);
            finish();
        } else {
            updateFoodMenu(null);
            updateOrderListWithNewPriceLevels();
            updateFactorPrice();
        }
    }

    /**
     * Replaces each line's food with the freshly priced one from FoodModel. In edit mode the
     * line's DiscountKind, DiscountValue, DiscountAlteredManually and SfiPrice are read before the
     * swap and written back after it, so the invoice's own discounts survive the price refresh.
     * New orders take the fresh food as it is.
     */
    private void updateOrderListWithNewPriceLevels() {
        if (ofla == null || ofla.getDataList() == null)
            return;
        for (OrderHolderModel model : ofla.getDataList()) {
            int discountKind = 1;
            double discountValue = 0;
            boolean discountAlteredManually = false;
            BigDecimal sfiPrice = new BigDecimal(0);
            if (isEdit) {
                discountKind = model.getFood().DiscountKind;
                discountValue = model.getFood().DiscountValue;
                discountAlteredManually = model.getFood().DiscountAlteredManually;
                sfiPrice = model.getSfiPrice();
            }
            Food food = FoodModel.getFood(model.getFood().getId());
            if (isEdit) {
                food.DiscountAlteredManually = discountAlteredManually;
                food.DiscountKind = discountKind;
                food.DiscountValue = discountValue;
                model.setSfiPrice(sfiPrice);
            }
            model.setFood(food);
        }
        ofla.notifyDataSetChanged();
    }

    /**
     * Request codes: 0 returns from FoodSelectorActivity with a food to add, and 1 with a food and
     * count to replace the line at INDEX. 2 returns from PositionSelectorActivity, and 115 from
     * the printer ScanningActivity. Whatever the code or result, the total is fetched again at the
     * end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (data != null) {
                String foodID = data.getExtras().getString(SaffaronConstants.ActivityKeys.FOOD_ID);
                String categoryID = data.getExtras().getString(SaffaronConstants.ActivityKeys.CATEGORY_ID);
                Integer count = data.getExtras().getInt(SaffaronConstants.ActivityKeys.COUNT);
                ofla.addItem(new OrderHolderModel(FoodModel.getFood(foodID, categoryID), count));
                // With ADD_NEW the selector reopens at once with the current lines passed through
                // SafeBox, so several foods can be added in a row. Each return lands here again
                // with code 0.
                if (Boolean.valueOf(data.getExtras().getBoolean(SaffaronConstants.ActivityKeys.ADD_NEW))) {
                    Intent intent = new Intent(this, FoodSelectorActivity.class);
                    intent.putExtra(SaffaronConstants.ActivityKeys.ORDER, SafeBox.put(ofla.getDataList()));
                    intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, position != null ? position.getId() + "" : "-1");
                    startActivityForResult(intent, 0);
                }
            }
        }
        if (requestCode == 1) {
            if (data != null) {
                String foodID = data.getExtras().getString(SaffaronConstants.ActivityKeys.FOOD_ID);
                String categoryID = data.getExtras().getString(SaffaronConstants.ActivityKeys.CATEGORY_ID);
                int count = data.getExtras().getInt(SaffaronConstants.ActivityKeys.COUNT);
                Integer index = data.getExtras().getInt(SaffaronConstants.ActivityKeys.INDEX);
                // This stock check uses the new count alone, unlike the plus button, which sums
                // every line with the same food. An error or a false answer leaves the line
                // unchanged and also skips the final total refresh.
                WebServiceResult result = DataCenter.canUserOrder(position.getId() + "", count, foodID);
                if (result.getErrorCode() != 0) {
                    ToastUtils.showMagicLongToast(this, "خطا در کنترل موجودی-ErrorCode: " + result.getErrorCode() + " -" + result.getErrorDescription(), ToastUtils.MagicToastType.Error);
                    return;
                } else {
                    if (!(Boolean) result.getResult()) {
                        ToastUtils.showMagicShortToast(context, "مجاز به انجام عملیات نیستید بعلت منفی شدن موجودی غذا", ToastUtils.MagicToastType.Info);
                        return;
                    }
                }
                ofla.editItem(new OrderHolderModel(FoodModel.getFood(foodID, categoryID), count), index);
                if (Boolean.valueOf(data.getExtras().getBoolean(SaffaronConstants.ActivityKeys.ADD_NEW))) {
                    Intent intent = new Intent(this, FoodSelectorActivity.class);
                    intent.putExtra(SaffaronConstants.ActivityKeys.ORDER, SafeBox.put(ofla.getDataList()));
                    intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, position != null ? position.getId() + "" : "-1");
                    startActivityForResult(intent, 0);
                }
            }
        } else if (requestCode == 2) {
            if (data != null) {
                String positionID = data.getExtras().getString(SaffaronConstants.ActivityKeys.POSITION_ID);
                String positionCategory = data.getExtras().getString(SaffaronConstants.ActivityKeys.CATEGORY_ID);
                Integer index = data.getExtras().getInt(SaffaronConstants.ActivityKeys.INDEX);
                // The position is switched before the server confirms the move. The old position
                // is kept in previousPositionBeforeRelocating so that a failed RELOCATE_ATTENDANT
                // reply can put it back. Without desk attendants, the switch only re-prices and
                // relabels.
                int previousId = position.getId();
                previousPositionBeforeRelocating = position;
                position = PositionModel.getPosition(positionID, positionCategory);
                if (GlobalValues.SHOULD_ASK_DESK_ATTENDANT) {
                    if (position.getId() == previousId) {
                        ToastUtils.showMagicShortToast(this, "مکان مبدأ و مقصد یکسان هستند", ToastUtils.MagicToastType.Info);
                    } else {
                        Task task = new Task() {
                            @Override
                            public Object runTask() {
                                try {
                                    Log.d(TAG, "updateFactorPrice: " + position.getTitle());
                                    Log.d("VHB_TAG_FETCH", "Time: " + StringUtils.getTimeStamp(Calendar.getInstance()) + "-fetchFactorAmountBefore " + "Ordernew.runtask");
                                    return DataCenter.changeAttendantPosition(currenAttendant, position.getId(), previousId);
                                } catch (Exception ex) {
                                    FireBaseUtils.reportNonFatalCrash(ex);
                                    // Returning a string here makes the instanceof check in
                                    // jobDone give null, so the reply counts as a failure and the
                                    // old position is restored.
                                    return "خطا:دریافت مبلغ فاکتور با اشکال مواجه شد - کد 0001";
                                }
                            }
                        };
                        new Agent(task, RELOCATE_ATTENDANT, this, "در حال جابجایی فرد حاضر...").executeOnExecutor(Agent.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    updatePositionInfo(position);
                }
            }
        }
        // A printer paired in the scanning screen is picked up only when that screen returns
        // RESULT_OK.
        if (requestCode == 115 && resultCode == RESULT_OK) {
            Log.d(TAG, "onActivityResult: printer successfully added");
            initPrinting();
        }
        updateFactorPrice();
    }

    /**
     * Prices follow the new position only when no customer is set; with a customer, the customer's
     * price level stays.
     */
    private void updatePositionInfo(PositionModel.Position position) {
        if (effectiveCustomerId == -1)
            updatePriceOfFoodsBaseOnSelectedPersonOrPosition(position.getId());
        txtPosition.setText(position.getTitle());
        txtPositionCategory.setText(position.getPositionCategory().getName());
    }

    /**
     * Each call tags its Agent with the bumped counter, for example fetchFactorAmount5. A late
     * reply to request 4 then matches no branch in jobDone and is dropped. The task returns
     * AmountOfValuesToPay on success and an error string otherwise.
     */
    public void updateFactorPrice() {
        Log.d(TAG, "updateFactorPrice");
        Task task = new Task() {
            @Override
            public Object runTask() {
                try {
                    Log.d(TAG, "updateFactorPrice: " + position.getTitle());
                    Log.d("VHB_TAG_FETCH", "Time: " + StringUtils.getTimeStamp(Calendar.getInstance()) + "-fetchFactorAmountBefore " + "Ordernew.runtask");
                    // !isEdit tells the server the order is new. A missing position is sent as
                    // null.
                    WebServiceResult result = DataCenter.fetchFactorAmount(ofla.getDataList(),
                            !isEdit,
                            position != null ? position.getId() + "" : null,
                            customerCount, effectiveCustomerId, factorID, factorNo);
                    if (result.getErrorCode() != 0) {
                        return "خطا در دریافت مبلغ فاکتور " + result.getErrorCode() + ":" + result.getErrorDescription();
                    } else if (result.getResult() == null) {
                        return "خطا در دریافت مبلغ فاکتور - سرفصلهای فاکتور ارسال نشده است";
                    } else {
                        Log.d("VHB_TAG_FETCH", "Time: " + StringUtils.getTimeStamp(Calendar.getInstance()) + "-fetchFactorAmountAfter " +
                                "Ordernew.runtaskResult:" + String.valueOf(totalAmount));
                        return new AmountOfValuesToPay(((InvoiceHeadings) result.getResult()).Total, ((InvoiceHeadings) result.getResult()).ServiceFeeIsPendingToSettlementTime);
                    }
                } catch (Exception ex) {
                    FireBaseUtils.reportNonFatalCrash(ex);
                    return "خطا:دریافت مبلغ فاکتور با اشکال مواجه شد - کد 0001";
                }
            }
        };
        new Agent(task, FETCH_FACTOR_AMOUNT + ++fetchFactorAmountRequests, this, "در حال محاسبه فاکتور...").executeOnExecutor(Agent.THREAD_POOL_EXECUTOR);
    }

    /**
     * Handles every Agent task and every dialog this activity creates. Most branches compare
     * actionName exactly; GET_FACTOR_INFORMATION uses startsWith, and some dialog tags ignore
     * case. Dialog answers arrive with msg "1" for the first button and "2" for the second.
     */
    @Override
    public void jobDone(String actionName, String msg, Object dataC, Object extra) {
        if (actionName.startsWith(GET_FACTOR_INFORMATION)) {
            // Reads the order sum that the print task stored in webServiceReusltFactorAmount. A
            // result of -1 (error) or 1 (service value still pending) ends the page without
            // opening a print screen.
            int processTotalFactorAmountWebServiceResultRet = processTotalFactorAmountWebServiceResult();
            if (processTotalFactorAmountWebServiceResultRet == -1 || processTotalFactorAmountWebServiceResultRet == 1) {
                finish();
                return;
            }
            FactorModelExtended subFactorModelWS = dataC instanceof FactorModelExtended ? (FactorModelExtended) dataC : null;
            // factorNo is read again for the position, and it also drives the remove-person
            // button. Printer 1 opens WebPrintActivity and printer 3 opens PosPrintActivity, each
            // with the wrapped factor. Printer 0 only shows a hint, and other values open nothing.
            // The page closes in every case.
            factorNo = AccountingUtils.readFactorIdForPosition(position.getId() + "");
            updateVisibilityOfPersonButtons();
            if (subFactorModelWS != null && factorNo > 0 && position != null) {
                // The payment button is enabled only when the position's English status allows
                // release and the user holds the settlement permission.
                boolean isPaymentEnabled = PositionModel.isValidToRelease(position.getEnglishStatusArray()) && DataCenter.hasPermission("settlement");
                Intent intent = new Intent();
                intent.putExtra("factorModel", Parcels.wrap(subFactorModelWS));
                intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_TITLE, position.getTitle());
                intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, position.getId() + "");
                intent.putExtra("factorID", factorNo);
                intent.putExtra("PAYMENT_BUTTON_ENABLED", isPaymentEnabled);
                int printer = PreferencesUtils.getSelectedPrinter();
                switch (printer) {
                    case 1:
                        intent.setClass(this, WebPrintActivity.class);
                        startActivity(intent);
                        break;
                    case 0:
                        Toast.makeText(context, "لطفا ابتدا در قسمت تنظیمات پرینتر خود را انتخاب کنبد", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        intent.setClass(this, PosPrintActivity.class);
                        startActivity(intent);
                        break;
                }
            } else {
                Toast.makeText(context, "خطا در دریافت اطلاعات فاکتور", Toast.LENGTH_SHORT).show();
            }
            finish();
        } else if (actionName.equals(UPDATE_FOOD_MODEL)) {
            processUpdateFoodModelResults(msg);
        } else if (actionName.equals("CUSTOMER_COUNT_PICKER")) {
            customerCount = Integer.valueOf(msg);
            txtCustomerCount.setText(customerCount + "");
        } else if (actionName.equals(FETCH_FACTOR_AMOUNT + fetchFactorAmountRequests)) {
            if (dataC != null) {
                Log.d(TAG, "jobDone: dataC=" + dataC);
                try {
                    // An error string from the task fails this cast. The catch then reports it and
                    // shows the string itself as the toast text, so server error messages reach
                    // the user through this path.
                    totalAmount = ((AmountOfValuesToPay) dataC).factorValue;
                    // While the service value is still pending, the total is drawn smaller and
                    // with a suffix, because it is not yet the final amount.
                    if (!((AmountOfValuesToPay) dataC).serviceValueIsPendingToFinalCalculation) {
                        txtTotalAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        txtTotalAmount.setText(StringUtils.formatSimpleMoney(totalAmount.toPlainString()));
                        if (totalAmount.toPlainString().contains("-")) {
                            txtTotalAmount.setText(StringUtils.formatSimpleMoney(totalAmount.toPlainString().replace(",", "")));
                        }
                    } else {
                        txtTotalAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        txtTotalAmount.setText(StringUtils.formatSimpleMoney(totalAmount.toPlainString()) + "+ حق سرویس زمانی");
                        if (totalAmount.toPlainString().contains("-")) {
                            txtTotalAmount.setText(StringUtils.formatSimpleMoney(totalAmount.toPlainString().replace(",", "")) + "+ حق سرویس زمانی");
                        }
                    }
                } catch (Exception ex) {
                    FireBaseUtils.reportNonFatalCrash(ex);
                    ToastUtils.showMagicLongToast(context, "" + dataC + "", ToastUtils.MagicToastType.Error);
                    return;
                }
            } else {
                // A null reply shows "---" and opens a retry dialog tagged "RETRY-UPDATE".
                txtTotalAmount.setText("---");
                new TwoWayQuestionDialog(this, "خطا در محاسبه قیمت، اتصال خود به سرور را بررسی کنید.", "تلاش مجدد", "لغو", true, "RETRY-UPDATE").show();
                ToastUtils.showMagicLongToast(context, "خطا در محاسبه قیمت", ToastUtils.MagicToastType.Error);
            }
        } else if (actionName.equals(ORDER_SUBMIT)) {
            // A null reply means the submit worked, and isSuccessfullOrder then stops the confirm
            // buttons from submitting again. Without wantPrinting the page closes. With it,
            // printer 2 prints at the cash box and closes, and printer 1 closes if there is no
            // Bluetooth adapter. Printer 1 without a paired printer opens the scanner with code
            // 115; otherwise print() runs.
            if (dataC == null) {
                Toast.makeText(this, isEdit ? "سفارش با موفقیت ویرایش شد" : "سفارش با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();
                isSuccessfullOrder = true;
                int printer = PreferencesUtils.getSelectedPrinter();
                if (wantPrinting) {
                    if (printer == 2) {
                        // The result of cashBoxPrint is only logged; the page closes either way.
                        Log.d(TAG, "jobDone: print result=" + DataCenter.cashBoxPrint(position.getId() + ""));
                        finish();
                        return;
                    }
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (printer == 1 && mBluetoothAdapter == null) {
                        finish();
                        return;
                    }
                    Log.d(TAG, "jobDone: printer=" + printer);
                    if (printer == 0) {
                        Toast.makeText(context, "لطفا ابتدا از بخش تنظیمات نوع پرینتر را مشخص کنید", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    if (printer == 1 && !Printooth.INSTANCE.hasPairedPrinter()) {
                        startActivityForResult(new Intent(this, ScanningActivity.class), 115);
                    } else {
                        print();
                    }
                } else {
                    finish();
                }
            } else {
                // A non-null reply is a code or a message. "UPDATE" re-fetches the total and
                // "UPDATE-FACTOR" reloads the whole order from the server. Anything else is shown,
                // with a fixed text when it is empty or "null".
                if ((dataC.toString() + "").equalsIgnoreCase("UPDATE")) {
                    updateFactorPrice();
                    ToastUtils.showMagicLongToast(this, "مغایرت مبلغ فاکتور با سرور، مبلغ فاکتور بروزرسانی شد.", ToastUtils.MagicToastType.Error);
                } else if ((dataC.toString() + "").equalsIgnoreCase("UPDATE-FACTOR")) {
                    updateFactor(position);
                } else {
                    String msgC = dataC.toString() + "";
                    Log.d(TAG, "jobDone: msg" + msgC);
                    ToastUtils.showMagicLongToast(this, msgC.equals("null") || msgC.equals("") ? "خطایی رخ داده است(-12)" : msgC, ToastUtils.MagicToastType.Error);
                }
            }
        } else if (actionName.equalsIgnoreCase(GET_CURRENT_ATTENDANT_INFORMATION)) {
            processGetCurrentPersonResponse(dataC);
        } else if (actionName.equals(FETCH_AND_SUBMIT_RESERVATION_PERSON)) {
            processGetReservationPersonResponse(dataC);
        } else if (actionName.equals(RETRY_GET_RESERVATION_PERSON)) {
            // Retry (msg "1") repeats the fetch with the same dialog flag as before. Any other
            // answer closes the page.
            if (msg != null && msg.equals("1")) {
                fetchReservationPersonInformationAndDisplayIt(effectiveCustomerId, showReservationPersonInformationDialog);
            } else if (msg != null && msg.equals("2")) {
                finish();
            } else {
                finish();
                ToastUtils.showMagicLongToast(getApplicationContext(), "پاسخ غیرمنتظره", ToastUtils.MagicToastType.Error);
            }
        } else if (actionName.equalsIgnoreCase("RETRY-GET-CURRENT-PERSON")) {
            if (msg != null && msg.equals("1")) {
                fetchCurrentAttendantInformation();
            } else if (msg != null && msg.equals("2")) {
                finish();
            } else {
                finish();
                ToastUtils.showMagicLongToast(getApplicationContext(), "پاسخ غیرمنتظره", ToastUtils.MagicToastType.Error);
            }
        } else if (actionName.equalsIgnoreCase(GET_CURRENT_ATTENDANT_MOBILE_NUMBER)) {
            // "1" carries the typed number in the dialog's ResponseBundle and starts a lookup. "2"
            // registers the table as anonymous, with no number.
            if (msg != null && msg.equals("1")) {
                mobileNumberEnteredForQuery = ((TwoWayEditTextDialog.ResponseBundle) dataC).getTextInput();
                queryCurrentAttendantMobileNumber(mobileNumberEnteredForQuery);
            }
            if (msg != null && msg.equals("2")) {
                submitPresenceOfAnonymousAttendant(position.getId() + "");
            }
        } else if (actionName.equalsIgnoreCase("QUERY-PERSON-BY-MOBILE-NUMBER")) {
            // personSummary is cleared first, so a failed lookup never leaves the previous person
            // ready to be submitted. A found person is shown for confirmation, and a person not
            // found leads to a family-name prompt. A missing summary or an error offers a retry.
            personSummary = null;
            WebServiceResult<PersonSummary> result = (WebServiceResult<PersonSummary>) dataC;
            if (result != null && result.getErrorCode() == 0) {
                personSummary = result.getResult();
                if (personSummary == null) {
                    retryQueryPersonInformationByMobileNumber();
                } else if (personSummary.isFound()) {
                    displayCurrentAttendantInformation(personSummary);
                } else {
                    askForCurrentAttendantFamilyName();
                }
            } else {
                retryQueryPersonInformationByMobileNumber(result);
            }
        } else if (actionName.equalsIgnoreCase("RETRY-QUERY-PERSON-BY-MOBILE-NUMBER")) {
            if (msg != null && msg.equals("1")) {
                // The retry reuses the stored number; if no number was kept, it is asked for
                // again.
                if (mobileNumberEnteredForQuery != null) {
                    queryCurrentAttendantMobileNumber(mobileNumberEnteredForQuery);
                } else {
                    askForCurrentAttendantMobileNumber();
                }
            } else if (msg != null && msg.equals("2")) {
                finish();
            } else {
                finish();
                ToastUtils.showMagicLongToast(getApplicationContext(), "پاسخ غیرمنتظره", ToastUtils.MagicToastType.Error);
            }
        } else if (actionName.equalsIgnoreCase("SUBMIT-ATTENDANCE-OF-PERSON")) {
            if (msg != null && msg.equals("1")) {
                submitPresenceOfAttendant(position.getId() + "");
            } else if (msg != null && msg.equals("2")) {
                submitPresenceOfAnonymousAttendant(position.getId() + "");
            }
        } else if (actionName.equalsIgnoreCase("SUBMIT-CURRENT-ATTENDANT-BY-GIVEN-FAMILY-NAME")) {
            if (msg != null && msg.equals("1")) {
                TwoWayEditTextDialog.ResponseBundle responseBundle = (TwoWayEditTextDialog.ResponseBundle) dataC;
                // An empty input is sent as an empty family name, not as null.
                familyNameToSubmit = "";
                if (responseBundle.getTextInput() != null)
                    familyNameToSubmit = responseBundle.getTextInput();
                submitPresenceOfNewAttendant(position.getId() + "", familyNameToSubmit);
            } else if (msg != null && msg.equals("2")) {
                submitPresenceOfAnonymousAttendant(position.getId() + "");
            }
        } else if (actionName.equalsIgnoreCase(SUBMIT_ATTENDANT_PRESCENCE)) {
            // On success with an existing factor (factorID is not -1), the page closes after the
            // notice. For a new order, the returned attendant becomes currenAttendant and prices
            // follow it. An anonymous attendant resets the customer to -1 and prices by position.
            // A customer with a companyPersonID becomes the effective customer; any other
            // attendant re-prices with whatever effectiveCustomerId already holds.
            WebServiceResult<AttendantInformation> result = (WebServiceResult<AttendantInformation>) dataC;
            if (result != null && result.getErrorCode() == 0) {
                if (factorID != -1) {
                    ToastUtils.showMagicShortToast(getApplicationContext(), "ثبت فرد حاضر انجام شد و فاکتور بروزرسانی شد", ToastUtils.MagicToastType.Success);
                    finish();
                } else {
                    ToastUtils.showMagicShortToast(getApplicationContext(), "ثبت فرد حاضر انجام شد", ToastUtils.MagicToastType.Success);
                    currenAttendant = result.getResult();
                    updateVisibilityOfPersonButtons();
                    personSummary = new PersonSummary();
                    if (submittedAttendantInformation.isItAnonymous()) {
                        personSummary = new PersonSummary(false,
                                false,
                                false,
                                -1,
                                -1,
                                "بی نام",
                                "",
                                "",
                                "-1");
                        effectiveCustomerId = -1;
                        updatePriceOfFoodsBaseOnSelectedPersonOrPosition(position.getId());
                    } else {
                        personSummary = new PersonSummary(false,
                                submittedAttendantInformation.isItSubscriber(),
                                submittedAttendantInformation.isItOnlyAnAttendant(),
                                submittedAttendantInformation.getId(),
                                submittedAttendantInformation.getAttendantId(),
                                submittedAttendantInformation.getFullNameWithTitle(),
                                submittedAttendantInformation.getFamilyName(),
                                submittedAttendantInformation.getMobileNumber(),
                                submittedAttendantInformation.getSubscriptionCode());
                        if (currenAttendant.isCustomer()) {
                            Long companyPersonID = currenAttendant.getCompanyPersonID();
                            if (companyPersonID != null)
                                effectiveCustomerId = companyPersonID.intValue();
                        }
                        updatePriceOfFoodsBaseOnSelectedPersonOrPosition(effectiveCustomerId);
                    }
                }
            } else {
                // The retry dialog resends the static submittedAttendantInformation, so it must
                // still hold the last submission when the user answers.
                showRetrySubmitPersonInformationDialog(result, submittedAttendantInformation);
            }
        } else if (actionName.equalsIgnoreCase("RETRY-SUBMIT-ATTENDANT-PRESCENCE")) {
            if (msg != null && msg.equals("1")) {
                dataCenterSubmitPersonInformation(submittedAttendantInformation);
            } else if (msg != null && msg.equals("2")) {
                finish();
            }
        } else if (actionName.equalsIgnoreCase("CHANGE-CURRENT-ATTENDANT")) {
            // All three fields are cleared before the prompt, so the person buttons show the add
            // state while the new number is asked for.
            if (msg != null && msg.equals("1")) {
                currenAttendant = null;
                personSummary = null;
                submittedAttendantInformation = null;
                updateVisibilityOfPersonButtons();
                askForCurrentAttendantMobileNumber();
            }
        } else if (actionName.equalsIgnoreCase("REMOVE-CURRENT-ATTENDANT")) {
            if (msg != null && msg.equals("1")) {
                removeCurrentAttendant();
            }
        } else if (actionName.equalsIgnoreCase(SUBMIT_ATTENDANT_LEAVE)) {
            WebServiceResult<Boolean> result = (WebServiceResult<Boolean>) dataC;
            // Only a true result counts as a recorded leave. It resets the customer to -1 and at
            // once asks for the next attendant. False or an error offers a retry.
            if (result != null && result.getErrorCode() == 0) {
                Boolean res = result.getResult();
                if (res != null && res == true) {
                    currenAttendant = null;
                    personSummary = null;
                    effectiveCustomerId = -1;
                    submittedAttendantInformation = null;
                    updateVisibilityOfPersonButtons();
                    ToastUtils.showMagicShortToast(getApplicationContext(), "خروج با موفقیت ثبت شد", ToastUtils.MagicToastType.Success);
                    askForCurrentAttendantMobileNumber();
                } else {
                    showRetrySubmitAttendantLeave(result, position.getId() + "");
                }
            } else {
                showRetrySubmitAttendantLeave(result, position.getId() + "");
            }
        } else if (actionName.equalsIgnoreCase("RETRY-SUBMIT-ATTENDANT-LEAVE")) {
            if (msg != null && msg.equals("1")) {
                removeCurrentAttendant();
            } else if (msg != null && msg.equals("2")) {
                finish();
            }
        } else if (actionName.equals(RELOCATE_ATTENDANT)) {
            // dataC is checked with instanceof because the task returns a string when it throws. A
            // string, or a non-zero code, restores previousPositionBeforeRelocating. On success
            // the returned attendant replaces currenAttendant, and the new position is shown and
            // priced.
            String strDefError = "ثبت جابجایی شخص حاضر با شکست مواجه شد";
            if (dataC != null) {
                WebServiceResult<AttendantInformation> result = dataC instanceof WebServiceResult ? (WebServiceResult<AttendantInformation>) dataC : null;
                if (result != null && result.getErrorCode() == 0) {
                    ToastUtils.showMagicShortToast(getApplicationContext(), "ثبت جابجایی فرد حاضر با موفقیت انجام شد", ToastUtils.MagicToastType.Success);
                    currenAttendant = result.getResult();
                    updatePositionInfo(position);
                } else {
                    String result_err = result != null ? "ثبت جابجایی شخص حاضر با شکست مواجه شد\r\n" + "Error: " + result.getErrorCode() + "\r\n" + result.getErrorDescription() : strDefError;
                    ToastUtils.showMagicShortToast(getApplicationContext(), result_err, ToastUtils.MagicToastType.Error);
                    position = previousPositionBeforeRelocating;
                }
            } else {
                String result_err = strDefError + "\r\n" + "Error: No Data returned";
                ToastUtils.showMagicShortToast(getApplicationContext(), result_err, ToastUtils.MagicToastType.Error);
            }
        }
    }

    /**
     * A successful reply without an attendant asks for one by mobile number. A customer attendant
     * must carry a companyPersonID. That id becomes the customer when none is set yet, and an id
     * different from the one already set closes the page. A non-customer attendant prices by
     * position. Errors offer a retry tagged "RETRY-GET-CURRENT-PERSON".
     */
    private void processGetCurrentPersonResponse(Object dataC) {
        WebServiceResult<AttendantInformation> result = (WebServiceResult<AttendantInformation>) dataC;
        if (result != null && result.getErrorCode() == 0) {
            currenAttendant = result.getResult();
            if (currenAttendant == null) {
                askForCurrentAttendantMobileNumber();
            } else {
                updateVisibilityOfPersonButtons();
                if (currenAttendant.isCustomer()) {
                    if (currenAttendant.getCompanyPersonID() == null) {
                        ToastUtils.showMagicLongToast(getApplicationContext(), R.string.INVALID_CUSTOMER_ID, ToastUtils.MagicToastType.Error);
                        finish();
                        return;
                    }
                    long cutomerID = (long) currenAttendant.getCompanyPersonID();
                    if (effectiveCustomerId == -1) {
                        effectiveCustomerId = (int) cutomerID;
                        updatePriceOfFoodsBaseOnSelectedPersonOrPosition(effectiveCustomerId);
                    } else if ((int) cutomerID != effectiveCustomerId) {
                        ToastUtils.showMagicLongToast(getApplicationContext(), R.string.CUSOMER_ID_AND_ATTENDANT_ID_DOES_NOT_MATCH, ToastUtils.MagicToastType.Error);
                        finish();
                        return;
                    }
                } else {
                    updatePriceOfFoodsBaseOnSelectedPersonOrPosition(position.getId());
                }
            }
        } else {
            currenAttendant = null;
            // The server's description and code are added only when a description exists and is
            // not the text "null".
            String strMessage = result != null && result.getErrorDescription() != null && !result.getErrorDescription().equalsIgnoreCase("null") ?
                    "خطا در دریافت اطلاعات فرد حاضر در میز\r\n" + result.getErrorDescription() + "\r\n" + "کدخطا:" + result.getErrorCode() :
                    "خطا در دریافت اطلاعات فرد حاضر در میز";
            TwoWayQuestionDialog twoWayQuestionDialog = new TwoWayQuestionDialog(this, strMessage, "تلاش مجدد", "بازگشت", false, "RETRY-GET-CURRENT-PERSON");
            twoWayQuestionDialog.show();
        }
    }

    /**
     * Reads the reservation person for a deposit. With a customer already set, the attendant's
     * companyPersonID replaces it and prices follow. With no customer set, or for a non-customer,
     * prices are still requested, but the page then closes with an error. The summary dialog
     * appears only if showReservationPersonInformationDialog was true for this fetch.
     */
    private void processGetReservationPersonResponse(Object dataC) {
        WebServiceResult<AttendantInformation> result = (WebServiceResult<AttendantInformation>) dataC;
        if (result != null && result.getErrorCode() == 0) {
            currenAttendant = result.getResult();
            if (currenAttendant == null) {
                showFailedToFetchReservationPersonInformationDialog(null);
            } else {
                updateVisibilityOfPersonButtons();
                String strErrMessage = "";
                // Only a customer already known to this page counts as a valid reservation person
                boolean isIDValid = false;
                if (currenAttendant.isCustomer()) {
                    if (currenAttendant.getCompanyPersonID() == null) {
                        ToastUtils.showMagicLongToast(getApplicationContext(), R.string.INVALID_CUSTOMER_ID, ToastUtils.MagicToastType.Error);
                        finish();
                        return;
                    }
                    long cutomerID = (long) currenAttendant.getCompanyPersonID();
                    if (effectiveCustomerId == -1) {
                        effectiveCustomerId = (int) cutomerID;
                        updatePriceOfFoodsBaseOnSelectedPersonOrPosition(effectiveCustomerId);
                        // Appended to the error toast below, naming the -1 id that made the
                        // reservation invalid.
                        strErrMessage = "شناسه فرد مساوی است با:" + -1;
                    } else {
                        isIDValid = true;
                        effectiveCustomerId = (int) cutomerID;
                        updatePriceOfFoodsBaseOnSelectedPersonOrPosition(effectiveCustomerId);
                    }
                } else {
                    updatePriceOfFoodsBaseOnSelectedPersonOrPosition(position.getId());
                }
                if (!isIDValid) {
                    ToastUtils.showMagicLongToast(getApplicationContext(), getString(R.string.RESERVATION_CUSTOMER_INFORMATION_IS_NOT_VALID) + strErrMessage, ToastUtils.MagicToastType.Error);
                    finish();
                    return;
                }
                if (showReservationPersonInformationDialog) {
                    String strPersonInThisTable = "فرد حاضر در این میز:";
                    if (currenAttendant != null) {
                        strPersonInThisTable += "\r\n" + currenAttendant.getCompleteName();
                        if (currenAttendant.isCustomer() && currenAttendant.getSubscriptionCode() != null) {
                            strPersonInThisTable += "\r\n" + "کد اشتراک " + currenAttendant.getSubscriptionCode();
                        }
                        // deposit is non-null here, because this reply only follows
                        // fetchReservationPersonInformationAndDisplayIt, whose task reads
                        // deposit.id itself.
                        strPersonInThisTable += "\r\n" + " شناسه رزرو:" + deposit.id;
                    }
                    TwoWayQuestionDialog twoWayQuestionDialog = new TwoWayQuestionDialog(this, strPersonInThisTable, "ادامه", null, true, "DIALOG-SHOW-RESERVATION-INFRMATION");
                    twoWayQuestionDialog.show();
                }
            }
        } else {
            currenAttendant = null;
            showFailedToFetchReservationPersonInformationDialog(result);
        }
    }

    /**
     * A null result gives the generic text. The dialog's tag leads back to the
     * RETRY_GET_RESERVATION_PERSON branch in jobDone.
     */
    private void showFailedToFetchReservationPersonInformationDialog(WebServiceResult<AttendantInformation> result) {
        String strMessage = result != null && result.getErrorDescription() != null && !result.getErrorDescription().equalsIgnoreCase("null") ?
                "خطا در دریافت اطلاعات فرد رزرو کننده در میز\r\n" + result.getErrorDescription() + "\r\n" + "کدخطا:" + result.getErrorCode() :
                "خطا در دریافت اطلاعات فرد رزرو کننده در میز";
        TwoWayQuestionDialog twoWayQuestionDialog = new TwoWayQuestionDialog(this, strMessage, "تلاش مجدد", "بازگشت", false, RETRY_GET_RESERVATION_PERSON);
        twoWayQuestionDialog.show();
    }

    /**
     * A null result closes the page after a toast. Otherwise a retry dialog is shown, including
     * the server's description and code only when the code is non-zero and a description exists.
     */
    private void showRetrySubmitAttendantLeave(WebServiceResult<Boolean> result, String fctID) {
        if (result == null) {
            ToastUtils.showMagicLongToast(getApplicationContext(), "خطا در ثبت خروج فرد حاضر", ToastUtils.MagicToastType.Error);
            finish();
        } else {
            String strMessage = result != null && result.getErrorCode() != 0 && result.getErrorDescription() != null ?
                    "ثبت خروج فرد حاضر با اشکال مواجه شد\r\n" + result.getErrorDescription() + "\r\n \u06a9\u062f\u062e\u0637\u0627: " + result.getErrorCode() :
                    "ثبت خروج فرد حاضر با اشکال مواجه شد";
            TwoWayQuestionDialog twoWayQuestionDialog = new TwoWayQuestionDialog(this, strMessage, "تلاش مجدد", "بازگشت", false, "RETRY-SUBMIT-ATTENDANT-LEAVE");
            twoWayQuestionDialog.show();
        }
    }

    /**
     * Records that the person at this position has left. The reply is handled in the
     * SUBMIT_ATTENDANT_LEAVE branch.
     */
    private void removeCurrentAttendant() {
        Task task = new Task() {
            @Override
            public Object runTask() {
                return DataCenter.submitAttendantLeave(position.getId() + "");
            }
        };
        new Agent(task, SUBMIT_ATTENDANT_LEAVE, this, "لطفا منتظر بمانید...").executeOnExecutor(Agent.THREAD_POOL_EXECUTOR);
    }

    /**
     * Used by both first submits and retries. The reply lands in the SUBMIT_ATTENDANT_PRESCENCE
     * branch.
     */
    private void dataCenterSubmitPersonInformation(SubmitAttendantModel submitAttendantModel) {
        Task task = new Task() {
            @Override
            public Object runTask() {
                return DataCenter.submitPresenceOfAttendant(submitAttendantModel);
            }
        };
        new Agent(task, SUBMIT_ATTENDANT_PRESCENCE, this, "لطفا منتظر بمانید...").executeOnExecutor(Agent.THREAD_POOL_EXECUTOR);
    }

    /**
     * Without a stored model there is nothing to resend, so the page closes.
     */
    private void showRetrySubmitPersonInformationDialog(WebServiceResult<AttendantInformation> result, SubmitAttendantModel submitAttendantModel) {
        if (submitAttendantModel == null) {
            ToastUtils.showMagicLongToast(getApplicationContext(), "خطا در ثبت اطلاعات فرد", ToastUtils.MagicToastType.Error);
            finish();
        } else {
            String strMessage = result != null && result.getErrorDescription() != null ?
                    "ثبت حضور فرد با اشکال مواجه شد\r\n" + result.getErrorDescription() + "\r\n \u06a9\u062f\u062e\u0637\u0627: " + result.getErrorCode() :
                    "ثبت حضور فرد با اشکال مواجه شد";
            TwoWayQuestionDialog twoWayQuestionDialog = new TwoWayQuestionDialog(this, strMessage, "تلاش مجدد", "بازگشت", false, "RETRY-SUBMIT-ATTENDANT-PRESCENCE");
            twoWayQuestionDialog.show();
        }
    }

    /**
     * Shows who is registered: anonymous, or the name plus subscription code for customers. On
     * "1", the CHANGE-CURRENT-ATTENDANT branch clears the attendant and asks for a new one.
     */
    private void showChangePersonDialog(AttendantInformation attendantInformation) {
        String strDialogMessage = "آیا تمایل دارید فرد حاضر را تغییر دهید؟";
        if (attendantInformation != null) {
            if (attendantInformation.isAnonymous()) {
                strDialogMessage = "آیا تمایل دارید فرد حاضر را تغییر دهید؟";
                strDialogMessage += "\r\n" + "ثبت شده به صورت ناشناس";
            } else {
                strDialogMessage = "آیا تمایل دارید فرد حاضر را تغییر دهید؟";
                strDialogMessage += "\r\n" + attendantInformation.getCompleteName();
                if (attendantInformation.isCustomer() && attendantInformation.getSubscriptionCode() != null) {
                    strDialogMessage += "\r\n" + "کد اشتراک " + attendantInformation.getSubscriptionCode();
                }
            }
        }
        TwoWayQuestionDialog twoWayQuestionDialog = new TwoWayQuestionDialog(this, strDialogMessage, "تغییر فرد", "بازگشت", true, "CHANGE-CURRENT-ATTENDANT");
        twoWayQuestionDialog.show();
    }

    /**
     * The anonymous flag is true, and every identity field holds an empty or -1 placeholder. In
     * every caller fctID is the position id.
     */
    private void submitPresenceOfAnonymousAttendant(String fctID) {
        boolean isItSubscriber = false;
        long id = -1;
        String nameWithoutTitle = "";
        String mobileNumber = "";
        boolean isItOnlyAnAttendant = false;
        long id_previousAttendant = -1;
        String subscriptionCode = "-1";
        submittedAttendantInformation = new SubmitAttendantModel(fctID,
                true,
                mobileNumber,
                nameWithoutTitle,
                isItSubscriber,
                id,
                isItOnlyAnAttendant,
                id_previousAttendant,
                nameWithoutTitle,
                subscriptionCode);
        dataCenterSubmitPersonInformation(submittedAttendantInformation);
    }

    /**
     * This overload adds the server's description and code when present. The no-argument overload
     * below covers a successful reply that had no summary. Both use the same retry tag.
     */
    private void retryQueryPersonInformationByMobileNumber(WebServiceResult<PersonSummary> result) {
        String strMessage = result != null && result.getErrorDescription() != null && !result.getErrorDescription().equalsIgnoreCase("null") ?
                "خطا در دریافت اطلاعات فرد مرتبط با شماره موبایل وارد شده\r\n" + result.getErrorDescription() + "\r\n" + "کدخطا:" + result.getErrorCode() :
                "خطا در دریافت اطلاعات فرد مرتبط با شماره موبایل وارد شده";
        TwoWayQuestionDialog twoWayQuestionDialog = new TwoWayQuestionDialog(this, strMessage, "تلاش مجدد", "بازگشت", false, "RETRY-QUERY-PERSON-BY-MOBILE-NUMBER");
        twoWayQuestionDialog.show();
    }

    private void retryQueryPersonInformationByMobileNumber() {
        String strMessage = "خطا در دریافت اطلاعات فرد مرتبط با شماره موبایل وارد شده - خطای غیرمنتظره";
        TwoWayQuestionDialog twoWayQuestionDialog = new TwoWayQuestionDialog(this, strMessage, "تلاش مجدد", "بازگشت", false, "RETRY-QUERY-PERSON-BY-MOBILE-NUMBER");
        twoWayQuestionDialog.show();
    }

    /**
     * Cancelling or dismissing the confirmation goes back to the mobile-number prompt. The
     * subscription code line appears only for subscribers with a non-empty code.
     */
    private void displayCurrentAttendantInformation(PersonSummary personSummary) {
        String strMessage = "مشتری پیدا شد\r\n" + "«" + personSummary.getFullNameToDisplay() + "»";
        if (personSummary.isItFoundAmongSubscribers() && personSummary.getSubscriptionCode() != null && !personSummary.getSubscriptionCode().equals("")) {
            strMessage += "\r\n" + "کد اشتراک: " + personSummary.getSubscriptionCode();
        }
        TwoWayQuestionDialog twoWayQuestionDialog = new TwoWayQuestionDialog(this, strMessage, "ثبت حضور", "ثبت ناشناس", true, "SUBMIT-ATTENDANCE-OF-PERSON");
        twoWayQuestionDialog.setOnCancelListener(dialogInterface -> askForCurrentAttendantMobileNumber());
        twoWayQuestionDialog.setOnDismissListener(dialogInterface -> askForCurrentAttendantMobileNumber());
        twoWayQuestionDialog.show();
    }

    /**
     * The reply is handled in the QUERY-PERSON-BY-MOBILE-NUMBER branch, which stores or clears
     * personSummary.
     */
    private void queryCurrentAttendantMobileNumber(String mobileNumber) {
        Task task = new Task() {
            @Override
            public Object runTask() {
                return DataCenter.queryPersonInformationByMobileNumber(mobileNumber);
            }
        };
        new Agent(task, "QUERY-PERSON-BY-MOBILE-NUMBER", this, "لطفا منتظر بمانید...").executeOnExecutor(Agent.THREAD_POOL_EXECUTOR);
    }

    /**
     * Needs a non-null personSummary from the mobile lookup. The family name sent is the summary's
     * name without title, or empty if it has none, together with the number typed earlier.
     */
    private void submitPresenceOfAttendant(String fctID) {
        String fNamePersianWithoutTitle = personSummary != null ? (personSummary.getNameWithoutTitle() != null ? personSummary.getNameWithoutTitle() : "") : "";
        String familyName = fNamePersianWithoutTitle;
        familyNameToSubmit = familyName;
        boolean isItSubscriber = personSummary.isItFoundAmongSubscribers();
        long id = personSummary.getId();
        boolean isItOnlyAnAttendant = personSummary.isItOnlyFoundInPreviousAttendant();
        long attendantId_previousAttendant = personSummary.getAttendantID();
        String nameWithoutTitle = personSummary.getNameWithoutTitle();
        String subscriptionCode = personSummary.getSubscriptionCode();
        submittedAttendantInformation = new SubmitAttendantModel(fctID,
                false,
                mobileNumberEnteredForQuery,
                familyNameToSubmit,
                isItSubscriber,
                id,
                isItOnlyAnAttendant,
                attendantId_previousAttendant,
                nameWithoutTitle,
                subscriptionCode);
        dataCenterSubmitPersonInformation(submittedAttendantInformation);
    }

    /**
     * Used when the lookup did not find the person. The identity fields still come from that
     * summary, but the family name is the one just typed.
     */
    private void submitPresenceOfNewAttendant(String fctID, String submittedFamilyName) {
        String familyName = submittedFamilyName;
        familyNameToSubmit = familyName;
        boolean isItSubscriber = personSummary.isItFoundAmongSubscribers();
        long id = personSummary.getId();
        boolean isItOnlyAnAttendant = personSummary.isItOnlyFoundInPreviousAttendant();
        long attendantId_previousAttendant = personSummary.getAttendantID();
        String nameWithoutTitle = personSummary.getNameWithoutTitle();
        String subscriptionCode = personSummary.getSubscriptionCode();
        submittedAttendantInformation = new SubmitAttendantModel(fctID,
                false,
                mobileNumberEnteredForQuery,
                familyNameToSubmit,
                isItSubscriber,
                id,
                isItOnlyAnAttendant,
                attendantId_previousAttendant,
                nameWithoutTitle,
                subscriptionCode);
        dataCenterSubmitPersonInformation(submittedAttendantInformation);
    }

    /**
     * The pattern accepts exactly 11 digits starting with 09, which matches the 11 passed as the
     * last argument. Both the cancel and the dismiss listener close the page.
     */
    private void askForCurrentAttendantMobileNumber() {
        String message = "موبایل فرد حاضر در این میز را وارد کنید";
        String positiveButtonText = "ثبت";
        String neutralButtonText = "ثبت ناشناس";
        String hintText = "09....";
        String regCheckFormat = "^[0][9][0-9]{9}$";
        String regCheckErrMessage = "شماره موبایل وارد شده صحیح نیست";
        boolean cancelable = true;
        String strMsgForEmptyInput = "شماره موبایل نمی تواند خالی باشد";
        TwoWayEditTextDialog twoWayEditTextDialog = new TwoWayEditTextDialog(this, message, positiveButtonText, neutralButtonText, true, hintText, true, regCheckFormat, regCheckErrMessage, cancelable, strMsgForEmptyInput, true, GET_CURRENT_ATTENDANT_MOBILE_NUMBER, 11);
        twoWayEditTextDialog.setOnCancelListener(dialogInterface -> {
            finish();
        });
        twoWayEditTextDialog.setOnDismissListener(dialogInterface -> {
            finish();
        });
        twoWayEditTextDialog.show();
    }

    /**
     * The dialog cannot be cancelled and has no pattern, so only the empty-input message applies.
     * The reply goes to the SUBMIT-CURRENT-ATTENDANT-BY-GIVEN-FAMILY-NAME branch.
     */
    private void askForCurrentAttendantFamilyName() {
        String message = "نام خانوادگی فرد حاضر در این میز را ثبت کنید";
        String positiveButtonText = "ثبت";
        String neutralButtonText = "ثبت ناشناس";
        String hintText = "";
        String regCheckFormat = "";
        String regCheckErrMessage = "";
        boolean cancelable = false;
        String strMsgForEmptyInput = "نام خانوادگی نمی تواند خالی باشد";
        TwoWayEditTextDialog twoWayEditTextDialog = new TwoWayEditTextDialog(this, message, positiveButtonText, neutralButtonText, false,
                hintText, false, regCheckFormat, regCheckErrMessage, cancelable, strMsgForEmptyInput, true,
                "SUBMIT-CURRENT-ATTENDANT-BY-GIVEN-FAMILY-NAME");
        twoWayEditTextDialog.show();
    }

    /**
     * Called after the scanner returns RESULT_OK, so that print() uses the newly paired printer.
     */
    private void initPrinting() {
        if (Printooth.INSTANCE.hasPairedPrinter()) {
            printing = Printooth.INSTANCE.printer();
        } else {
            if (printing != null) {
                printing.setPrintingCallback(this);
            }
        }
    }

    /**
     * Printer 2 prints at the cash box and stops, and printer 1 without a paired printer opens the
     * scanner. Otherwise a worker task refreshes the position status, stores the order sum for the
     * GET_FACTOR_INFORMATION reply and returns the sub-factor.
     */
    private void print() {
        int printer = PreferencesUtils.getSelectedPrinter();
        Log.d(TAG, "printer: " + printer);
        if (printer == 2) {
            Log.d(TAG, "jobDone: print result=" + DataCenter.cashBoxPrint(position.getId() + ""));
            return;
        }
        if (printer == 0) {
            ToastUtils.showShortToast(context, "لطفا ابتدا از بخش تنظیمات نوع پرینتر را مشخص کنید");
        }
        if (printer == 1 && !Printooth.INSTANCE.hasPairedPrinter()) {
            startActivityForResult(new Intent(this, ScanningActivity.class), 115);
        } else {
            final String id = String.valueOf(position.getId() + "");
            Log.d(TAG, "jobDone: positionId id=" + id);
            Task task = new Task() {
                @Override
                public Object runTask() {
                    try {
                        // The status is read in two forms. The English form is what
                        // isValidToRelease checks in jobDone to enable payment.
                        String status = DataCenter.getPositionStatus(position.getId() + "", true);
                        String pStatus = DataCenter.getPositionStatus(position.getId() + "", false);
                        position.setStatus(status);
                        position.setEnglishStatus(pStatus);
                        // Must finish before the task returns, because jobDone reads
                        // webServiceReusltFactorAmount as soon as the reply arrives.
                        processTotalAmountAndServiceDetails();
                        return DataCenter.getSubFactor(id);
                    } catch (Exception ex) {
                        FireBaseUtils.reportNonFatalCrash(ex);
                        // If the sum check in jobDone passes, a string reply is not a
                        // FactorModelExtended, so an error toast is shown instead of a print
                        // screen.
                        return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                    }
                }
            };
            new Agent(task, GET_FACTOR_INFORMATION, this, "در حال دریافت اطلاعات...").executeOnExecutor(Agent.THREAD_POOL_EXECUTOR);
        }
    }

    private void processTotalAmountAndServiceDetails() {
        webServiceReusltFactorAmount = DataCenter.getOrderSum(position.getId() + "", false);
    }

    /**
     * Returns -1 for any failure: no reply, a non-zero code, or a missing customerDebt or
     * factorValue. Returns 1 when the service value is still pending, which means printing has to
     * happen at the cash box. Returns 0 when printing may go on. Two specific server codes get a
     * warning toast instead of an error toast.
     */
    private int processTotalFactorAmountWebServiceResult() {
        if (webServiceReusltFactorAmount == null) {
            ToastUtils.showMagicLongToast(this, "خطا در دریافت جزئیات فاکتور - کد 124", ToastUtils.MagicToastType.Error);
            return -1;
        }
        if (webServiceReusltFactorAmount.getErrorCode() != 0) {
            if (webServiceReusltFactorAmount.getErrorCode() == -80166) {
                ToastUtils.showMagicLongToast(context, webServiceReusltFactorAmount.getErrorDescription(), ToastUtils.MagicToastType.Warning);
            } else if (webServiceReusltFactorAmount.getErrorCode() == -80159) {
                ToastUtils.showMagicLongToast(context, getString(R.string.FOR_PRINTING_PLEASE_REFER_TO_CASHBOX), ToastUtils.MagicToastType.Warning);
            } else {
                ToastUtils.showMagicLongToast(this, "خطا در دریافت جزئیات فاکتور " + webServiceReusltFactorAmount.getErrorCode() + ":" + webServiceReusltFactorAmount.getErrorDescription(), ToastUtils.MagicToastType.Error);
            }
            return -1;
        } else if (webServiceReusltFactorAmount.getResult() == null || webServiceReusltFactorAmount.getResult().customerDebt == null
                || webServiceReusltFactorAmount.getResult().factorValue == null) {
            ToastUtils.showMagicLongToast(this, "خطا در دریافت جزئیات فاکتور - سرفصلهای فاکتور ارسال نشده است", ToastUtils.MagicToastType.Error);
            return -1;
        } else {
            BigDecimal valueOfFactor = webServiceReusltFactorAmount.getResult().factorValue;
            BigDecimal customerDebt = webServiceReusltFactorAmount.getResult().customerDebt;
            boolean pendingServiceValue = webServiceReusltFactorAmount.getResult().serviceValueIsPendingToFinalCalculation;
            if (pendingServiceValue) {
                ToastUtils.showMagicLongToast(this, "حق سرویس زمانی در سفارشگیر قابل محاسبه نیست و برای چاپ فاکتور باید به صندوق مراجعه کنید", ToastUtils.MagicToastType.Info);
                return 1;
            }
            return 0;
        }
    }

    /**
     * Reloads the order from the server after a mismatch. getOrder reports success with errorCode
     * 1, unlike the 0 used by WebServiceResult. The parsed lines and factor data are written into
     * the activity's own launch intent, and reloadPage, which reads getIntent().getExtras(), then
     * rebuilds the page in edit mode from them.
     */
    private void updateFactor(PositionModel.Position position) {
        try {
            Log.d(TAG, "updateFactor");
            WaitMethodClassResult order = DataCenter.getOrder(position.getId() + "");
            if (order.errorCode != 1) {
                MainActivity.showFetchOrderError(this, order);
            } else {
                JSONObject orderTMP = new JSONObject(order.result);
                List<OrderHolderModel> orderHolderList = new ArrayList<>();
                Integer customerCount = null;
                long factorNo = -1, factorID = -1;
                String lastEditedTime = "";
                // The keys read are CustomerCount, FctNO, FctID, LastEditedTime and Order. After a
                // JSON error here, the error is reported and the values read so far, or their
                // defaults, are still written to the intent.
                try {
                    customerCount = orderTMP.getInt("CustomerCount");
                    factorNo = orderTMP.getLong("FctNO");
                    factorID = orderTMP.getLong("FctID");
                    lastEditedTime = orderTMP.getString("LastEditedTime");
                    WebServiceResult<List<OrderHolderModel>> result = DataCenter.parseOrder(orderTMP.getJSONArray("Order"));
                    if (result.getErrorCode() != 0) {
                        ToastUtils.showMagicLongToast(this, result.getErrorDescription(), ToastUtils.MagicToastType.Error);
                        return;
                    } else {
                        orderHolderList = result.getResult();
                        if (orderHolderList == null) {
                            ToastUtils.showMagicLongToast(this, "خطا در دریافت جزئیات سفارشparseOrder", ToastUtils.MagicToastType.Error);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    FireBaseUtils.reportNonFatalCrash(e);
                    e.printStackTrace();
                }
                Intent intent = getIntent();
                String str = SafeBox.put(orderHolderList);
                intent.putExtra(SaffaronConstants.ActivityKeys.ORDER_KEY, str);
                intent.putExtra(SaffaronConstants.ActivityKeys.CUSTOMER_COUNT, customerCount);
                intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, position.getId() + "");
                intent.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, position.getPositionCategory().getId());
                intent.putExtra(SaffaronConstants.ActivityKeys.ORDER_NO, factorNo);
                intent.putExtra(SaffaronConstants.ActivityKeys.ORDER_ID, factorID);
                intent.putExtra(SaffaronConstants.ActivityKeys.IS_EDIT, true);
                intent.putExtra(SaffaronConstants.ActivityKeys.LAST_EDITED_TIME, lastEditedTime);
                intent.putExtra(SaffaronConstants.ActivityKeys.IS_EDITABLE, isEditable);

                reloadPage();
                Toast.makeText(this, "مغایرت مبلغ فاکتور با سرور، مبلغ فاکتور بروزرسانی شد.", 0).show();
            }
        } catch (JSONException e) {
            FireBaseUtils.reportNonFatalCrash(e);
            e.printStackTrace();
            ToastUtils.showMagicLongToast(this, "خطا در دریافت جزئیات سفارشupdateFactor", ToastUtils.MagicToastType.Error);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void printingOrderSentSuccessfully() {
        Log.d(TAG, "printingOrderSentSuccessfully");
        finish();
    }

    @Override
    public void connectingWithPrinter() {
    }

    /**
     * Counts printer connection failures for this activity instance; a successful print closes the
     * page rather than resetting it.
     */
    int fail = 0;

    /**
     * On the fourth failure (fail rises above 3), the saved printer is removed and the count
     * starts again.
     */
    @Override
    public void connectionFailed(String msg) {
        Toast.makeText(context, "مشکلی در ارتباط با پرینتر کمری بوجود آمده ، مجددا تلاش کنید", Toast.LENGTH_SHORT).show();
        fail++;
        if (fail > 3) {
            Printooth.INSTANCE.removeCurrentPrinter();
            fail = 0;
        }
        Log.d(TAG, "connectionFailed: msg=" + msg);
    }

    @Override
    public void onError(String msg) {
        Toast.makeText(context, "مشکلی در چاپ بوجود آمده ، مجددا تلاش کنید", Toast.LENGTH_SHORT).show();
        Log.d(TAG, "onError: msg=" + msg);
    }

    @Override
    public void onMessage(String msg) {
    }

    /**
     * Registers this activity as the print callback every time it resumes, whenever a printer
     * object is held.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (printing != null) {
            printing.setPrintingCallback(this);
        }
    }

    /**
     * Asks the server who is registered at this position. The reply is handled by
     * processGetCurrentPersonResponse.
     */
    private void fetchCurrentAttendantInformation() {
        Task task = new Task() {
            @Override
            public Object runTask() {
                return DataCenter.getInfomrationOfPersonRelatedToThisDesk(position);
            }
        };
        new Agent(task, GET_CURRENT_ATTENDANT_INFORMATION, this, "لطفا منتظر بمانید...").executeOnExecutor(Agent.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (negativeFoodAmountToast != null) {
            negativeFoodAmountToast.cancel();
        }
    }

    /**
     * The dialog flag is stored in a field because the reply handler and the retry branch read it
     * later. The task submits the customer together with deposit.id and the position id.
     */
    private void fetchReservationPersonInformationAndDisplayIt(int customerId, boolean showReservationPersonInformationDialog) {
        this.showReservationPersonInformationDialog = showReservationPersonInformationDialog;
        Task task = new Task() {
            @Override
            public Object runTask() {
                return DataCenter.fetchReservationPersonInformationAndSubmit(customerId, deposit.id, position.getId());
            }
        };
        new Agent(task, FETCH_AND_SUBMIT_RESERVATION_PERSON, this, "لطفا منتظر بمانید...").executeOnExecutor(Agent.THREAD_POOL_EXECUTOR);
    }

    /**
     * With a deposit, the button re-fetches and shows the reservation person. Otherwise it asks
     * for an attendant when none is registered, or offers to change the current one.
     */
    private class PersonButtonClicked implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (deposit != null) {
                fetchReservationPersonInformationAndDisplayIt(deposit.customerId, true);
            } else {
                if (currenAttendant == null) {
                    ToastUtils.showMagicShortToast(getApplicationContext(), "هنوز فردی ثبت نشده است", ToastUtils.MagicToastType.Info);
                    askForCurrentAttendantMobileNumber();
                } else {
                    showChangePersonDialog(currenAttendant);
                }
            }
        }
    }

    /**
     * Opens the leave confirmation only when an attendant is registered.
     */
    private class RemovePersonButtonClicked implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (currenAttendant == null) {
                ToastUtils.showMagicShortToast(getApplicationContext(), "هنوز فردی ثبت نشده است", ToastUtils.MagicToastType.Info);
            } else {
                showRemovePersonDialog(currenAttendant);
            }
        }
    }

    /**
     * The details button is hidden when desk attendants are off. Otherwise it shows an add-person
     * icon until a deposit or an attendant exists. The remove button is usable only for a
     * registered attendant at a table without a deposit and without an invoice number. Once
     * factorNo is above 0 it becomes INVISIBLE, which keeps its space in the layout.
     */
    void updateVisibilityOfPersonButtons() {
        if (imageViewPersonDetails != null) {
            if (!GlobalValues.SHOULD_ASK_DESK_ATTENDANT) {
                imageViewPersonDetails.setVisibility(View.GONE);
            } else {
                if (deposit != null) {
                    imageViewPersonDetails.setVisibility(View.VISIBLE);
                    imageViewPersonDetails.setImageResource(R.drawable.baseline_person_white_48);
                } else {
                    if (currenAttendant == null) {
                        imageViewPersonDetails.setVisibility(View.VISIBLE);
                        imageViewPersonDetails.setImageResource(R.drawable.baseline_person_add_white_48);
                    } else {
                        imageViewPersonDetails.setVisibility(View.VISIBLE);
                        imageViewPersonDetails.setImageResource(R.drawable.baseline_person_white_48);
                    }
                }
            }
        }
        if (imageViewPersonRemove != null) {
            imageViewPersonRemove.setImageResource(R.drawable.baseline_person_remove_white_48);
            if (!GlobalValues.SHOULD_ASK_DESK_ATTENDANT) {
                imageViewPersonRemove.setVisibility(View.GONE);
            } else {
                if (deposit != null) {
                    imageViewPersonRemove.setVisibility(View.GONE);
                } else {
                    if (currenAttendant == null) {
                        imageViewPersonRemove.setVisibility(View.GONE);
                    } else {
                        if (factorNo > 0) {
                            imageViewPersonRemove.setVisibility(View.INVISIBLE);
                        } else {
                            imageViewPersonRemove.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * On "1", the REMOVE-CURRENT-ATTENDANT branch records the leave on the server.
     */
    private void showRemovePersonDialog(AttendantInformation attendantInformation) {
        String strDialogMessage = "آیا تمایل دارید خروج فرد حاضر را ثبت کنید؟";
        if (attendantInformation != null) {
            if (attendantInformation.isAnonymous()) {
                strDialogMessage = "آیا تمایل دارید خروج فرد حاضر را ثبت کنید؟";
                strDialogMessage += "\r\n" + "ثبت شده به صورت ناشناس";
            } else {
                strDialogMessage = "آیا تمایل دارید خروج فرد حاضر را ثبت کنید؟";
                strDialogMessage += "\r\n" + attendantInformation.getCompleteName();
                if (attendantInformation.isCustomer() && attendantInformation.getSubscriptionCode() != null) {
                    strDialogMessage += "\r\n" + "کد اشتراک " + attendantInformation.getSubscriptionCode();
                }
            }
        }
        TwoWayQuestionDialog twoWayQuestionDialog = new TwoWayQuestionDialog(this, strDialogMessage, "ثبت خروج", "بازگشت", true, "REMOVE-CURRENT-ATTENDANT");
        twoWayQuestionDialog.show();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Initial lines for the placeholder adapter; in edit mode they are replaced by the list taken
     * from SafeBox.
     */
    private List<OrderHolderModel> orderHolderList = new ArrayList<>();
    /**
     * The last total shown from fetchFactorAmount, sent back with the submit.
     */
    private BigDecimal totalAmount = BigDecimal.ZERO;
    /**
     * previousPositionBeforeRelocating holds the old position during a move, so a failed
     * relocation can restore it.
     */
    private PositionModel.Position position = null, previousPositionBeforeRelocating;
    /**
     * Sent with every total request and with the submit; the minus button keeps it at 0 or above.
     */
    private Integer customerCount = 0;
    /**
     * The CustomerId from the edit extras, or -1 when none was passed.
     */
    private Integer editCustomerId = -1;
    private Boolean isEdit = false;
    private String lastEditedTime = "";
    private SubFactorModel subFactorModel;
    /**
     * Static, so it is shared across instances. The print task writes it on a worker thread, and
     * jobDone reads it on the UI thread.
     */
    private static WebServiceResult<AmountOfValuesToPay> webServiceReusltFactorAmount;



    private static final String TAG = "OrderNewAct";
    private boolean wantPrinting;
    private TextView txtTotalAmount;
    private Button btn_confirm_print, btn_confirm_without_print;
    private TextView txtPosition;
    private TextView txtPositionCategory;
    private TextView txtCustomerCount;
    private TextView txtOrderId;
    private Button btnDelete, btnConfirm, btnInc, btnDec, btnIncCustomer, btnDecCustomer, btnChoosePosition;
    /**
     * Static reference to the most recently created activity, set in onCreate and used for toasts.
     */
    public static OrderNewActivity context;
    private ListView lstOrder;
    ExpandableListView lstMenu;
    private EditText txtSearch;
    private Toast negativeFoodAmountToast;

    private static LayoutInflater inflater;
    public OrderFoodListAdapter ofla;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * null until reloadPage reads the extras. false makes the confirm buttons close the page
     * without submitting and leaves the order list without a click listener.
     */
    Boolean isEditable = null;
    int OrderPOsition;
    OrderHolderModel aOrderHolderModel;
    private int lastExpandedPosition = -1;
    private Button btnClear;

    private int guestCount = 0;
    /**
     * Set after a successful submit, so the confirm buttons do not submit again.
     */
    private boolean isSuccessfullOrder = false;
    private Printing printing;
    public static final String ORDER_SUBMIT = "ORDER_SUBMIT";
    public static final String FETCH_FACTOR_AMOUNT = "fetchFactorAmount";
    // Counts the total requests, so that only the reply to the latest one is shown.
    private int fetchFactorAmountRequests = 0;
    public static final String SUBMIT_ATTENDANT_PRESCENCE = "SUBMIT-ATTENDANT-PRESCENCE";
    /**
     * Static, so the last submitted attendant model outlives this instance; the retry branch
     * resends it.
     */
    private static SubmitAttendantModel submittedAttendantInformation;
    private static final String FETCH_AND_SUBMIT_RESERVATION_PERSON = "FETCH_AND_SUBMIT_RESERVATION_PERSON ";
    public static final String RETRY_GET_RESERVATION_PERSON = "RETRY-GET-RESERVATION-PERSON";
    public static final String GET_CURRENT_ATTENDANT_INFORMATION = "GET-CURRENT-PERSON";
    private AttendantInformation currenAttendant = null;
    private String mobileNumberEnteredForQuery = null;
    private PersonSummary personSummary = null;
    public static final String GET_CURRENT_ATTENDANT_MOBILE_NUMBER = "GET-CURRENT-ATTENDANT-MOBILE-NUMBER";
    private String familyNameToSubmit = "";
    public static final String SUBMIT_ATTENDANT_LEAVE = "SUBMIT-ATTENDANT-LEAVE";
    public static final String GET_FACTOR_INFORMATION = "getFactor";
    public static final String UPDATE_FOOD_MODEL = "UPDATE_FOOD_MODEL";
    public static final String RELOCATE_ATTENDANT = "RELOCATE_ATTENDANT";
    private static SubmitAttendantModel personPresentInThisDesk;
    private ImageView imageViewPersonDetails, imageViewPersonRemove;

    /**
     * -1 for a new order. In edit mode it comes from the extras, and after printing it is read
     * again for the position.
     */
    private long factorNo = -1;
    private long factorID = -1;
    private boolean factorInformationNotReadYet = true;
    int effectiveCustomerId = -1;// Used if deposit is null, else the deposit's customer is used
    private Deposit deposit = null;
    /**
     * Set on each reservation fetch: true from the person button, false from reloadPage.
     */
    private boolean showReservationPersonInformationDialog = true;
    List<CommentModel> commentModelList;
}
