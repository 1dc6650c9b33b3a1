/*
 * Runs the order-entry screen for one table position. It builds a searchable food menu, keeps the
 * customer's order rows in an OrderFoodListAdapter, asks the server for the invoice total after
 * every change, and then submits, prints or leaves the order. The launch extras decide between a
 * new order and editing an existing invoice, and whether a reservation deposit, a seated attendant
 * or only the position sets the price level. Most server calls run as a Task inside an Agent on
 * the thread pool and report back through jobDone under a reporter id, which routes each reply to
 * its next step; the dialogs it shows answer through the same method with "1" or "2". Fields such
 * as position, effectiveCustomerId, currenAttendant, deposit and totalAmount are shared by these
 * steps, so each handler relies on what earlier ones stored.
 */
package com.dalbelix.saffron.activity.OrderingActivity;

import static com.dalbelix.saffron.constants.SaffaronConstants.ActivityKeys.ADD_NEW;
import static com.dalbelix.saffron.constants.SaffaronConstants.ActivityKeys.CATEGORY_ID;
import static com.dalbelix.saffron.constants.SaffaronConstants.ActivityKeys.COUNT;
import static com.dalbelix.saffron.constants.SaffaronConstants.ActivityKeys.CUSTOMER_COUNT;
import static com.dalbelix.saffron.constants.SaffaronConstants.ActivityKeys.FOOD_ID;
import static com.dalbelix.saffron.constants.SaffaronConstants.ActivityKeys.INDEX;
import static com.dalbelix.saffron.constants.SaffaronConstants.ActivityKeys.IS_EDIT;
import static com.dalbelix.saffron.constants.SaffaronConstants.ActivityKeys.IS_EDITABLE;
import static com.dalbelix.saffron.constants.SaffaronConstants.ActivityKeys.LAST_EDITED_TIME;
import static com.dalbelix.saffron.constants.SaffaronConstants.ActivityKeys.ORDER;
import static com.dalbelix.saffron.constants.SaffaronConstants.ActivityKeys.ORDER_ID;
import static com.dalbelix.saffron.constants.SaffaronConstants.ActivityKeys.ORDER_KEY;
import static com.dalbelix.saffron.constants.SaffaronConstants.ActivityKeys.ORDER_NO;
import static com.dalbelix.saffron.constants.SaffaronConstants.ActivityKeys.POSITION_ID;
import static com.dalbelix.saffron.constants.SaffaronConstants.ActivityKeys.POSITION_TITLE;
import static com.dalbelix.saffron.constants.SaffaronConstants.ActivityKeys.SRE_GuestCount;
import static com.dalbelix.saffron.constants.SaffaronConstants.ActivityKeys.SRE_Object;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.activity.FoodSelectorActivity;
import com.dalbelix.saffron.activity.MainActivity.MainActivity;
import com.dalbelix.saffron.activity.PosPrintActivity;
import com.dalbelix.saffron.activity.PositionSelectorActivity.PositionSelectorActivity2;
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
import com.dalbelix.saffron.model.Deposit;
import com.dalbelix.saffron.model.FactorModelExtended;
import com.dalbelix.saffron.model.FoodModel;
import com.dalbelix.saffron.model.InvoiceHeadings;
import com.dalbelix.saffron.model.OrderHolderModel;
import com.dalbelix.saffron.model.PersonSummary;
import com.dalbelix.saffron.model.PositionModel;
import com.dalbelix.saffron.model.SubFactorModel;
import com.dalbelix.saffron.model.SubmitAttendantModel;
import com.dalbelix.saffron.model.WaitMethodClassResult;
import com.dalbelix.saffron.model.WebServiceResult;
import com.dalbelix.saffron.utils.AccountingUtils;
import com.dalbelix.saffron.utils.ErrorLoggingUtils;
import com.dalbelix.saffron.utils.GlobalValues;
import com.dalbelix.saffron.utils.PreferencesUtils;
import com.dalbelix.saffron.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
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
 * The CEO methods overridden here are getHandler, getContext and jobDone. Every Agent and dialog
 * built with this activity as its owner reports back through jobDone, using the reporter ids
 * declared at the end of the class.
 */
public class OrderNewActivity extends AppCompatActivity implements CEO {
    ExpandableListView lstMenu;
    TextView textView7, textViewTotalPriceHeaderLabel, textView6, textView20;
    /**
     * Set to true only in edit mode. When it stays false, reloadPage hides the invoice-number
     * label.
     */
    boolean orderIdIsAvailableToShow = false;
    /**
     * Customer whose price level applies to this order; -1 means none. With -1, prices are loaded
     * by the position id instead, and persistOrder sends -1 unless a deposit supplies the customer
     * id.
     */
    int effectiveCustomerId = -1;
    /**
     * Read through isPositionButtonEnabled; only makePositionButtonEnabled and
     * makePositionButtonDisabled change it, and both also restyle the button.
     */
    boolean positionButtonIsEnabled = false;
    public OrderFoodListAdapter orderFoodListAdapter;
    private List<OrderHolderModel> orderHolderList = new ArrayList<>();
    /**
     * Last invoice total reported by the server. updateFactorPrice's worker task writes it and
     * jobDone writes it again from the delivered result; persistOrder reads it to reject an empty
     * invoice.
     */
    private BigDecimal totalAmount = BigDecimal.ZERO;
    private PositionModel.Position position = null;
    private Integer customerCount = 0;
    /**
     * Customer count captured at the end of reloadPage. showExitAlertDialog compares it with the
     * current count to decide whether there are unsaved changes.
     */
    private Integer customerCountAtStart = 0;
    /**
     * Customer id passed in the "CustomerId" extra when editing. It becomes effectiveCustomerId
     * only when no reservation deposit came with the intent.
     */
    private Integer editCustomerId = -1;
    private Boolean isEdit = false;
    /**
     * Edit timestamp read from the launch extras; submitOrder gets it back unchanged when an
     * edited invoice is resubmitted.
     */
    private String lastEditedTime = "";
    private static LayoutInflater li = null;
    private TextView txtTotalAmount;
    /**
     * Bound to the main looper, so work posted to it runs on the UI thread whatever thread posts
     * it.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Returns the single main-looper handler created when the activity object is constructed.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }
    /**
     * Null only when the activity starts without extras, because Bundle.getBoolean returns false
     * for a missing key. False makes persistOrder close the screen without submitting, and
     * reloadPage then adds no click listener to the order rows.
     */
    Boolean isEditable = null;
    private TextView btn_confirm_print;
    private TextView btn_confirm_without_print;
    private static final String TAG = "OrderNewAct";
    private LinearLayout layoutForChangeNumberOfFoodItem;
    private TextView txtOrdersPageTitle;
    private View btnDecCustomer;
    private View btnIncCustomer;
    private View btnChoosePosition;
    private View btnInc;
    private View btnDec;
    private ImageView imageViewPersonDetails;
    private ImageView imageViewPersonRemove;
    private View viewPersonButton;
    private View viewPersonRemoveButton;
    private ImageView imageViewPosition;

    private TextView btnChoosePositionTitleTextView;
    private View backgroundChoosePosition;
    private TextView txtCustomerCount;
    private TextView txtOrderId;
    private EditText txtSearch;
    private TextView txtPositionCategory;
    private TextView txtPosition;
    private TextView btnConfirm;
    private ListView lstOrder;
    private SubFactorModel subFactorModel;
    /**
     * Index of the one menu group left open; -1 before any group has been expanded.
     */
    private int lastExpandedPosition = -1;
    /**
     * Guest count from the SRE_GuestCount extra or from a deposit. A positive value overrides
     * customerCount when the page loads.
     */
    private int guestCount = 0;
    /**
     * Becomes true once ORDER_SUBMIT reports success. After that the print button prints directly,
     * and a long press on the without-print button only shows a toast instead of submitting again.
     */
    private boolean isSuccessfullOrder = false;
    /**
     * Attendant the server reports as seated at this position. It is null until a fetch or a
     * submission succeeds, and it decides which person buttons are shown.
     */
    private AttendantInformation currenAttendant = null;
    /**
     * Result of looking up a mobile number. submitPresenceOfAttendant and
     * submitPresenceOfNewAttendant read it, so it must be set before either one runs.
     */
    private PersonSummary personSummary = null;
    /**
     * Last mobile number typed into the attendant dialog. It is reused when a failed lookup is
     * retried and is sent again with the presence submission.
     */
    private String mobileNumberEnteredForQuery = null;
    private String familyNameToSubmit = "";
    /**
     * Static, so it belongs to the class and outlives this activity instance. It holds the last
     * presence request so that a retry can resend the same model and the success branch can tell
     * whether that request was anonymous.
     */
    private static SubmitAttendantModel submittedAttendantInformation = null;
    private static SubmitAttendantModel personPresentInThisDesk = null;
    int fail = 0;
    /**
     * The order of calls matters: the layout direction is forced before setContentView, views are
     * looked up before configureUiElements uses them, and reloadPage runs last because it needs
     * both the views and the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the refresh of add-item types and priced comments in the background, so it
        // overlaps with the rest of setup.
        updateAddItemTypeInBackground();
        // Publishes this instance through a static field; other code in this class shows toasts
        // through OrderNewActivity.context.
        context = this;

        //--fix for rtl layouts
        Configuration configuration = getResources().getConfiguration();
        Locale enLocale = new Locale("en");
        configuration.setLayoutDirection(enLocale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        //--
        handleOnBackPressed();
        setContentView(R.layout.activity_order_new);
        // instantiate UI elements
        //region
        findViewsFromUiContent();
        //endregion
        configureUiElements();
        reloadPage(true);
    }

    /**
     * Applies fonts, sets button visibility from permissions and printer settings, and wires every
     * click handler. It dereferences the fields that findViewsFromUiContent sets, so it must run
     * after that method.
     */
    private void configureUiElements() {
        //region
        txtOrdersPageTitle.setTypeface(SaffaronConstants.Font.YekanBakhHeavy);
        textView7.setTypeface(SaffaronConstants.Font.YekanBakhHeavy);
        textViewTotalPriceHeaderLabel.setTypeface(SaffaronConstants.Font.YekanBakhHeavy);
        textView6.setTypeface(SaffaronConstants.Font.YekanBakhHeavy);
        textView20.setTypeface(SaffaronConstants.Font.YekanBakhHeavy);
        txtOrderId.setTypeface(SaffaronConstants.Font.YekanBakhHeavy);
        txtTotalAmount.setTypeface(SaffaronConstants.Font.YekanBakhBoldFaNum);
        txtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search, 0, 0, 0);
        int printer = PreferencesUtils.getSelectedPrinter();

        // Hides the print button if any of these holds: the user lacks the "print" permission, no
        // printer is selected (0), the Android POS option is off, or isSaffron is false and the
        // stored bank id is -12.
        if (!DataCenter.hasPermission("print") || printer == 0 || !PreferencesUtils.isAndroidPosEnabled()
                || (!DataCenter.loginModel.isSaffron && PreferencesUtils.readBankIDFromPreferences() == -12)) {
            btn_confirm_print.setVisibility(View.GONE);
        }

        // The without-print button is shown only to users with the SaveEditedFactorWithoutPrint
        // permission.
        if (DataCenter.hasPermission("SaveEditedFactorWithoutPrint")) {
            btn_confirm_without_print.setVisibility(View.VISIBLE);
        } else {
            btn_confirm_without_print.setVisibility(View.GONE);
        }
        //--setup on and off buttons to person image
        imageViewPersonDetails.setOnClickListener(new PersonButtonClicked());
        imageViewPersonRemove.setOnClickListener(new RemovePersonButtonClicked());
        //--Update person buttons visibility
        updateVisibilityOfPersonButtons();
        //--
        orderFoodListAdapter = new OrderFoodListAdapter(orderHolderList, this, "-1");
        configureSearchEditText(txtSearch);
        lstMenu = (ExpandableListView) findViewById(R.id.lstMenu);
        // Works as an accordion: expanding a group collapses the one opened before it, so at most
        // one menu category stays open.
        lstMenu.setOnGroupExpandListener(groupPosition -> {
            if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                lstMenu.collapseGroup(lastExpandedPosition);
            }
            lastExpandedPosition = groupPosition;
        });
        // The plain confirm clears wantPrinting first, so a successful submit only closes the
        // screen.
        btnConfirm.setOnClickListener(view -> {
            wantPrinting = false;
            persistOrder(true);
        });
        // In edit mode the button is disabled and only shows a toast. When enabled, it opens the
        // position picker with request code 2, which onActivityResult treats as a relocation.
        btnChoosePosition.setOnClickListener(view -> {
            if (isPositionButtonEnabled()) {
                Intent intent = new Intent(OrderNewActivity.this, PositionSelectorActivity2.class);
                intent.putExtra("REQUESTED_POSITION_SELECTION_ACTION", "RELOCATE_POSITION");
                startActivityForResult(intent, 2);
            } else {
                ToastUtils.showMagicShortToast(
                        this,
                        R.string.CHANGE_POSITION_NOT_POSSIBLE,
                        ToastUtils.MagicToastType.Info
                );
            }
        });
        // Every change to the customer count asks the server for a new total, because the count is
        // one of the inputs to fetchFactorAmount.
        btnIncCustomer.setOnClickListener(view -> {
            customerCount = customerCount + 1;
            txtCustomerCount.setText("" + customerCount);
            updateFactorPrice();
        });
        // The count cannot go below 0, and the total is recalculated only when the count actually
        // changed.
        btnDecCustomer.setOnClickListener(view -> {
            if (customerCount >= 1) {
                customerCount = customerCount - 1;
                updateFactorPrice();
            }
            txtCustomerCount.setText("" + customerCount);
        });
        btnInc.setOnClickListener(view -> {
            increaseFoodByOne();
        });
        btnDec.setOnClickListener(view -> {
            decreaseFoodCountByOne();
        });
        // Sets wantPrinting before submitting, so the ORDER_SUBMIT handler prints after success.
        // If the order has already been saved, it goes straight to print and nothing is submitted
        // again.
        btn_confirm_print.setOnClickListener(view -> {
            wantPrinting = true;
            if (isSuccessfullOrder)
                print();
            else
                persistOrder(true);
        });
        // A plain tap only explains, in a toast, that the button needs a long press.
        btn_confirm_without_print.setOnClickListener(view -> {
            ToastUtils.showMagicShortToast(
                    this,
                    "برای ثبت بدون چاپ دکمه را چند لحظه نگه دارید...",
                    ToastUtils.MagicToastType.Info
            );
        });
        // A long press submits with kitchen printing turned off (persistOrder(false)). Returning
        // true consumes the event, so the tap toast from the click listener does not also appear.
        btn_confirm_without_print.setOnLongClickListener(view -> {
            if (isSuccessfullOrder) {
                ToastUtils.showShortToast(this, "چاپ آشپزخانه انجام نمی شود");
            } else {
                persistOrder(false);
            }
            return true;
        });
        //endregion
    }

    /**
     * Looks up every widget used by this class. It must run after setContentView, or each lookup
     * returns null.
     */
    private void findViewsFromUiContent() {
        imageViewPosition = (ImageView) findViewById(R.id.imageViewPosition);
        txtTotalAmount = (TextView) findViewById(R.id.txtTotalAmount);
        textViewTotalPriceHeaderLabel = (TextView) findViewById(R.id.textViewTotalPriceHeaderLabel);
        btn_confirm_print = (TextView) findViewById(R.id.btn_confirm_print);
        btn_confirm_without_print = (TextView) findViewById(R.id.btn_confirm_without_print);
        txtCustomerCount = (TextView) findViewById(R.id.txtCustomerCount);
        txtOrderId = (TextView) findViewById(R.id.txtOrderId);
        btnConfirm = (TextView) findViewById(R.id.btnConfirm);
        btnInc = findViewById(R.id.btnInc);
        btnDec = findViewById(R.id.btnDec);
        btnIncCustomer = findViewById(R.id.btnIncCustomer);
        btnDecCustomer = findViewById(R.id.btnDecCustomer);
        btnChoosePosition = findViewById(R.id.btnChoosePosition);
        backgroundChoosePosition = findViewById(R.id.backgroundChoosePosition);
        txtSearch = (EditText) findViewById(R.id.txtSearch);
        imageViewPersonDetails = (ImageView) findViewById(R.id.imageViewPerson);
        imageViewPersonRemove = (ImageView) findViewById(R.id.imageViewPersonRemove);
        txtOrdersPageTitle = (TextView) findViewById(R.id.textViewTitle);
        viewPersonButton = findViewById(R.id.viewPersonButton);
        viewPersonRemoveButton = findViewById(R.id.viewPersonRemoveButton);
        btnChoosePositionTitleTextView = (TextView) findViewById(R.id.btnChoosePositionTitleTextView);
        layoutForChangeNumberOfFoodItem = (LinearLayout) findViewById(R.id.layoutForChangeNumberOfFoodItem);
        textView7 = (TextView) findViewById(R.id.textView7);
        textView6 = (TextView) findViewById(R.id.textView6);
        textView20 = (TextView) findViewById(R.id.textView20);
    }

    /**
     * The callback is tied to this activity's lifecycle and stays enabled, so every Back press
     * goes to showExitAlertDialog.
     */
    private void handleOnBackPressed() {
        OnBackPressedCallback onBackPressedCallback =
                new OnBackPressedCallback(true /* enabled by default */) {
                    @Override
                    public void handleOnBackPressed() {
                        showExitAlertDialog();
                    }
                };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    /**
     * Compares the current order, serialised without selection state, and the customer count with
     * the snapshot taken at the end of reloadPage. Only a difference shows the confirmation
     * dialog, whose reply reaches jobDone under EXIT_REQUEST_ID; otherwise the screen closes
     * directly.
     */
    private void showExitAlertDialog() {
        String currentOrder=getOrdersJsonString();
        boolean changesHappendInOrder=true;
        if(currentOrder.equals(orderAtStart)&&customerCount==customerCountAtStart)
            changesHappendInOrder=false;
        if(changesHappendInOrder) {
            new TwoWayQuestionDialog
                    (
                            this,
                            "تغییری ثبت و اعمال نمی شود. آیا مایل به خروج هستید؟",
                            "بلی",
                            "خیر",
                            true,
                            EXIT_REQUEST_ID
                    ).show();
        }
        else
            finish();
    }

    /**
     * Asks the server whether one more unit of the selected row's food may be ordered, counting
     * every row that holds the same food, and adds the unit only if allowed. It runs from a click,
     * so the canUserOrder call is made synchronously on the UI thread.
     */
    private void increaseFoodByOne() {
        OrderHolderModel o = orderFoodListAdapter.getSelected();
        if (o == null) {
            Toast.makeText(this, "لطفا یکی از سفارش ها را انتخاب کنید", Toast.LENGTH_SHORT).show();
        } else {
            final String selectedFoodId = o.getFood().getId();
            // Starts at 1 for the unit being added. For example, if rows for the same food hold 2
            // and 3, the server is asked about 1 + 2 + 3 = 6.
            int totalCountOrderedOfThisFoodId = 1;
            List<OrderHolderModel> dataList = orderFoodListAdapter.getDataList();
            for (int i = 0; i < dataList.size(); i++)
                if (dataList.get(i).getFood().getId().equals(selectedFoodId)) {
                    totalCountOrderedOfThisFoodId += dataList.get(i).getCount();
                }

            // Without a chosen position, "-1" is sent as the position id.
            String positionId;
            if (position != null) {
                positionId = "" + position.getId();
            } else {
                positionId = "-1";
            }
            WebServiceResult<Boolean> webServiceCallResult = DataCenter.canUserOrder(positionId, totalCountOrderedOfThisFoodId, selectedFoodId);
            // A non-zero error code stops the increase, and the code and description are shown in
            // the error toast.
            if (webServiceCallResult.getErrorCode() != 0) {
                ToastUtils.showMagicLongToast(this, "خطا در کنترل موجودی-ErrorCode: " + webServiceCallResult.getErrorCode() + " -" + webServiceCallResult.getErrorDescription() + "," + webServiceCallResult.getErrorCode(), ToastUtils.MagicToastType.Error);
                return;
            }
            boolean canUserOrder = webServiceCallResult.getResult();
            if (!canUserOrder) {
                ToastUtils.showMagicShortToast(this, "مجاز به انجام عملیات نیستید بعلت منفی شدن موجودی غذا", ToastUtils.MagicToastType.Info);
            } else {
                o.setCount(o.getCount() + 1);
            }
            // The list and the total are refreshed even when the server denied the increase.
            orderFoodListAdapter.updateItems();
            updateFactorPrice();
        }
    }

    /**
     * Removes one unit from the selected row. A row that drops from 1 is deleted through the
     * adapter instead of being kept at 0, and a row with a count of 0 or less is left unchanged.
     */
    private void decreaseFoodCountByOne() {
        OrderHolderModel o = orderFoodListAdapter.getSelected();
        if (o == null) {
            Toast.makeText(this, "لطفا یکی از سفارش ها را انتخاب کنید", Toast.LENGTH_SHORT).show();
        } else if (o.getCount() > 1) {
            o.setCount(o.getCount() - 1);
            orderFoodListAdapter.updateItems();
            updateFactorPrice();
        } else if (o.getCount() == 1) {
            orderFoodListAdapter.deleteItem(null);
            updateFactorPrice();
        }
    }

    /**
     * A non-empty search box swaps its left icon for a clear icon. The menu is rebuilt on every
     * edit, filtered by the trimmed text.
     */
    private void configureSearchEditText(EditText txtSearch) {
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Despite its name, isClear is true when the box has text, which is exactly when
                // the clear icon is shown.
                boolean isClear = s != null && s.length() > 0;
                int drawable = isClear ? R.drawable.ic_clear : R.drawable.icon_search;
                txtSearch.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
                updateFoodMenu(txtSearch.getText().toString().trim());
            }
        });

        // Only a finger-up inside the left compound-drawable area counts as a tap on the icon. It
        // empties the box, which triggers the text watcher and so restores the full menu.
        txtSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() <= (txtSearch.getLeft() + txtSearch.getCompoundPaddingLeft())) {
                        txtSearch.setText("");
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Runs both DataCenter calls one after the other on AsyncTask's shared executor. A failure is
     * reported and printed but does not stop the screen.
     */
    private void updateAddItemTypeInBackground() {
        try {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        DataCenter.updateAddItemType();
                        DataCenter.getPricedComments();
                    } catch (Exception e) {
                        ErrorLoggingUtils.reportNonFatalCrash(e);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            ErrorLoggingUtils.reportNonFatalCrash(e);
            e.printStackTrace();
        }
    }

    /**
     * Checks, in order, that the order may be edited, has a non-zero total, has a position and has
     * at least one row; the first failing check shows a toast or closes the screen. It then
     * submits on a worker thread, and the ORDER_SUBMIT branch of jobDone handles the reply.
     */
    private void persistOrder(boolean kitchenPrintEnabled) {
        if (isEditable != null && isEditable == false) {
            finish();
            return;
        }

        // Compares the plain-string form of the total with the literal "0.0"; only that exact text
        // blocks the submit here.
        if (totalAmount.toPlainString().equals("0.0")) {
            Toast.makeText(this, "مبلغ فاکتور نمیتواند صفر باشد", Toast.LENGTH_SHORT).show();
            return;
        }

        if (position == null) {
            Toast.makeText(this, "لطفا مکان سفارش را انتخاب کنید", Toast.LENGTH_SHORT).show();
            return;
        }

        if (orderFoodListAdapter.getCount() == 0) {
            Toast.makeText(this, "لطفا سفارش مشتری را وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }
        Task task = new Task() {
            @Override
            public Object runTask() {
                // A reservation deposit supplies its own customer id; otherwise
                // effectiveCustomerId is sent, which may be -1.
                if (deposit == null)
                    return DataCenter.submitOrder(position, effectiveCustomerId, orderFoodListAdapter.getDataList(), customerCount, isEdit, totalAmount, lastEditedTime, factorID, factorNo, kitchenPrintEnabled);
                return DataCenter.submitOrder(position, deposit.customerId, orderFoodListAdapter.getDataList(), customerCount, isEdit, totalAmount, lastEditedTime, factorID, factorNo, kitchenPrintEnabled);
            }
        };
        Agent agent = new Agent(task, ORDER_SUBMIT, this, "لطفا منتظر بمانید...");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Rebuilds the expandable menu. A non-empty query gives one group of matching foods from every
     * category, expanded at once; an empty or null query gives one group per category. Each row
     * tap adds a new order row with count 1, scrolls to it and recalculates the total.
     */
    public void updateFoodMenu(String searchQuery) {
        Log.d(TAG, "updateFoodMenu");
        ArrayList<CategorizedMenuModelForFoods.CategorizedItems> menu = new ArrayList<>();
        if (searchQuery != null && !searchQuery.trim().equals("")) {
            // The query is trimmed and normalised with correctPersianAlphabets before matching, so
            // it can match titles written with other forms of the same letters.
            searchQuery = StringUtils.correctPersianAlphabets(searchQuery.trim());
            final ArrayList<CategorizedMenuModelForFoods.Item> items = new ArrayList<>();
            List<FoodModel.FoodCategory> categoryList = FoodModel.getFoodCategoryList();
            for (FoodModel.FoodCategory category : categoryList) {
                List<FoodModel.Food> foods = FoodModel.getFoodList(category.getId());
                for (FoodModel.Food food : foods) {
                    // The match is a plain substring test on the title, so it is case-sensitive
                    // and has no fuzzy matching.
                    if (food.getTitle().contains(searchQuery)) {
                        items.add(new CategorizedMenuModelForFoods.Item(food.getTitle(), food.getRemainingCount(), null, food, true));
                    }
                }
            }
            menu.add(new CategorizedMenuModelForFoods.CategorizedItems(
                    "موارد پیدا شده",
                    items,
                    (parent, view, position, id) -> {
                        Log.d(TAG, "food onItemClick");
                        FoodModel.Food food = (FoodModel.Food) items.get(position).getData();
                        // Only search results run the stock check. A food with 0 or fewer units
                        // left is refused when the server flag DISABLE_FINISHED_FOODS is 1.
                        if (food.getRemainingCount() <= 0 && DataCenter.DISABLE_FINISHED_FOODS == 1) {//if count is negative and disabled by the server
                            ToastUtils.showMagicShortToast(this, R.string.COMMODITY_STOCK_IS_NEGATIVE_AND_CANNOT_BE_SELLED, ToastUtils.MagicToastType.Warning);
                        } else {
                            this.orderFoodListAdapter.addItem(new OrderHolderModel(food, 1));
                            // The selection is posted so it runs after the list view has taken in
                            // the new row; then getCount() - 1 points at the added row.
                            lstOrder.post(() -> lstOrder.setSelection(this.orderFoodListAdapter.getCount() - 1));
                            this.updateFactorPrice();
                        }
                    }
            ));
            CategorizedMenuAdapterForFoods adapter = new CategorizedMenuAdapterForFoods(menu, this, true);
            lstMenu.setAdapter(adapter);
            // With search results there is only one group, index 0, so expanding it shows all
            // matches at once.
            lstMenu.expandGroup(0);//expand first category
        } else {
            Log.d(TAG, "updateFoodMenu whithout filter");
            Log.d(TAG, "updateFoodMenu:category size= " + FoodModel.getFoodCategoryList().size());
            List<FoodModel.FoodCategory> categoryList = FoodModel.getFoodCategoryList();
            for (FoodModel.FoodCategory category : categoryList) {
                final ArrayList<CategorizedMenuModelForFoods.Item> items = new ArrayList<>();
                List<FoodModel.Food> foods = FoodModel.getFoodList(category.getId());
                for (FoodModel.Food food : foods) {
                    Log.d(TAG, "updateFoodMenu categoryID: " + category.getId());
                    items.add(new CategorizedMenuModelForFoods.Item(food.getTitle(), food.getRemainingCount(), null, food, true));
                }
                Log.d(TAG, "updateFoodMenu:add to menu category= " + category.getName());
                // Rows in the category view pass foodId and categoryId to FoodModel.getFood to
                // look up the food, rather than using the row's own Food object as the search view
                // does.
                menu.add(new CategorizedMenuModelForFoods.CategorizedItems(category.getName(), items, (parent, view, position, id) -> {
                    String foodId = ((FoodModel.Food) items.get(position).getData()).getId();
                    String categoryId = category.getId();
                    this.orderFoodListAdapter.addItem(new OrderHolderModel(FoodModel.getFood(foodId, categoryId), 1));
                    lstOrder.post(() -> lstOrder.setSelection(this.orderFoodListAdapter.getCount() - 1));
                    this.updateFactorPrice();
                }));
            }
            CategorizedMenuAdapterForFoods adapter = new CategorizedMenuAdapterForFoods(menu, this, true);
            lstMenu.setAdapter(adapter);
        }
    }

    /**
     * Recalculates the rows and the total only when DataCenter.isCommentCostEnable is true;
     * otherwise the call does nothing.
     */
    public void updateOrderList() {
        Log.d(TAG, "updateOrderList");
        if (DataCenter.isCommentCostEnable) {
            Log.d(TAG, "updateOrderList Enabled");
            orderFoodListAdapter.updateItems();
            updateFactorPrice();
        }
    }

    /**
     * Reservation deposit from the SRE_Object extra. When present it supplies the customer id and
     * guest count, hides the remove-person button, and makes the person button re-fetch the
     * reservation person.
     */
    private Deposit deposit = null;
    /**
     * Decides whether the reservation-person reply opens an information dialog. reloadPage passes
     * false and the person button passes true.
     */
    private boolean showReservationPersonInformationDialog = true;
    /**
     * Position held before a relocation starts. RELOCATE_ATTENDANT restores it if the server
     * rejects the move.
     */
    private PositionModel.Position previousPositionBeforeRelocating = null;
    /**
     * Invoice number, -1 for a new order. A value above 0 makes updateVisibilityOfPersonButtons
     * keep the remove-person button invisible.
     */
    private long factorNo = -1;
    /**
     * Invoice id, -1 for a new order. The SUBMIT_ATTENDANT_PRESCENCE handler closes the screen
     * right after success when it is not -1.
     */
    private long factorID = -1;
    private boolean factorInformationNotReadYet = true;
    /**
     * JSON of the order as loaded, excluding foodCategory and isSelected. showExitAlertDialog
     * compares it with the current JSON to detect changes.
     */
    private String orderAtStart = "";
    private List<OrderHolderModel> orderHolderListAtStart;

    /**
     * Updates the page according to the parameters passed by the calling activity.
     *
     * @param calledDuringOnCreate
     */
    private void reloadPage(boolean calledDuringOnCreate) {
        // Reset first, so the exit check has a starting value even if loading fails before the
        // snapshot near the end. Any exception in the body reaches the catch, which shows an error
        // and closes the screen.
        orderAtStart="[]";
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Position and category ids come in as string extras. A failed lookup, or a
                // position without a category, closes the screen, because every later step needs
                // the position.
                position = PositionModel.getPosition(bundle.getString(POSITION_ID), bundle.getString(CATEGORY_ID));
                if (position == null) {
                    ToastUtils.showMagicLongToast(MainApplication.gContext, "دوباره تلاش کنید-دریافت اطلاعات مکان با اشکال مواجه شد", ToastUtils.MagicToastType.Error);
                    finish();
                    return;
                }
                setPositionButtonTitle(position.getTitle());
                PositionModel.PositionCategory positionCategory = position.getPositionCategory();
                if (positionCategory == null) {
                    ToastUtils.showMagicLongToast(MainApplication.gContext, "دوباره تلاش کنید-دریافت اطلاعات گروه با اشکال مواجه شد", ToastUtils.MagicToastType.Error);
                    finish();
                    return;
                }
                // Edit mode takes the stored order out of SafeBox with the ORDER_KEY extra and
                // builds a new adapter over it, then reads the customer count, invoice number and
                // id, and edit time. It disables relocation, so an existing invoice cannot be
                // moved through the position button.
                isEdit = bundle.getBoolean(IS_EDIT);
                if (isEdit) {
                    orderHolderList = (List<OrderHolderModel>) SafeBox.get(bundle.getString(ORDER_KEY));
                    orderFoodListAdapter = new OrderFoodListAdapter(orderHolderList, this, "" + position.getId());
                    customerCount = bundle.getInt(CUSTOMER_COUNT);
                    factorNo = bundle.getLong(ORDER_NO);
                    factorID = bundle.getLong(ORDER_ID);
                    orderIdIsAvailableToShow = true;
                    txtOrderId.setText("شماره فاکتور : " + StringUtils.englishNumbersToPersian("" + factorNo));
                    makePositionButtonDisabled();
                    lastEditedTime = bundle.getString(LAST_EDITED_TIME);
                    editCustomerId = bundle.getInt("CustomerId");
                } else {
                    makePositionButtonEnabled();
                    factorNo = -1;
                    factorID = -1;
                }
                factorInformationNotReadYet = false;
                updateVisibilityOfPersonButtons();
                orderHolderListAtStart = (List<OrderHolderModel>) SafeBox.get(bundle.getString(ORDER_KEY));
                orderHolderListAtStart = (List<OrderHolderModel>) SafeBox.get(bundle.getString(ORDER_KEY));
                isEditable = bundle.getBoolean(IS_EDITABLE);
                // A positive guest count from the extras replaces customerCount; 0 keeps the count
                // read so far.
                if (bundle.containsKey(SRE_GuestCount)) {
                    boolean isNewItem = bundle.getBoolean("isNewItem", false);
                    int guest = bundle.getInt(SRE_GuestCount);
                    this.guestCount = guest;
                    if (guestCount > 0) {
                        customerCount = guestCount;
                    }
                }
            }
            // The adapter attached here is the one chosen above, so in edit mode the list shows
            // the stored rows.
            lstOrder = (ListView) findViewById(R.id.lstOrder);
            lstOrder.setAdapter(orderFoodListAdapter);
            // Row clicks are wired only when editing is allowed or unknown. The first tap selects
            // a row and a second tap on the selected row opens its comment editor:
            // FoodCommentActivity when isSaffron is false, FoodCommentDialog otherwise.
            if (isEditable == null || isEditable == true) {
                lstOrder.setOnItemClickListener((parent, view, position, id) -> {
                    Log.d(TAG, "order onItemClick");
                    if (orderFoodListAdapter.isSelected(position)) {
                        if (!DataCenter.loginModel.isSaffron) {
                            // Stores the tapped row and its index on this activity before starting
                            // FoodCommentActivity; getHolderModel returns the stored row.
                            setaOrderHolderModel((OrderHolderModel) orderFoodListAdapter.getItem(position));
                            OrderPOsition = position;
                            startActivity(new Intent(this, FoodCommentActivity.class));

                        } else {
                            Log.d(TAG, "onItemClick: comment...");
                            final FoodCommentDialog commentDialog = new FoodCommentDialog
                                    (
                                            this,
                                            (OrderHolderModel) orderFoodListAdapter.getItem(position),
                                            DataCenter.commentModelList
                                    );
                            commentDialog.show();
                        }
                    } else {
                        orderFoodListAdapter.selectPosition(position);
                    }
                });
            }

            li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            txtCustomerCount.setText("" + customerCount);
            if (!orderIdIsAvailableToShow) {
                txtOrderId.setVisibility(View.GONE);
            }
            Log.d(TAG, "reloadPage: guest count=" + guestCount);
            // Overwrites the label set just above when a guest count was passed, so the label
            // shows the guest count.
            if (guestCount > 0) {
                txtCustomerCount.setText("" + guestCount);
            }

            // Chooses the customer and the price level. A deposit takes priority in both modes; an
            // edit without a deposit uses the launch customer id, or the position id when that id
            // is -1; a new order without a deposit either asks the server who is seated or prices
            // by position or customer. Every path that prices calls
            // updatePriceOfFoodsBaseOnSelectedPersonOrPosition, whose reply arrives in jobDone.
            if (isEdit) {
                if (bundle.containsKey(SRE_Object)) {
                    deposit = (Deposit) bundle.getSerializable(SRE_Object);
                    effectiveCustomerId = deposit.customerId;
                    guestCount = deposit.guestCount;
                    // DataCenter.SRE_ID is shared state outside this activity; it is set to the
                    // deposit id before any pricing request goes out.
                    DataCenter.SRE_ID = deposit.id;
                    updatePriceOfFoodsBaseOnSelectedPersonOrPosition(effectiveCustomerId);
                    if (GlobalValues.SHOULD_ASK_DESK_ATTENDANT)
                        fetchReservationPersonInformationAndDisplayIt(effectiveCustomerId, false);
                } else {
                    // With no customer (-1) the position id is used for pricing. The attendant
                    // fetch runs before pricing when a customer is known, and after it otherwise.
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
                if (bundle.containsKey(SRE_Object)) {
                    deposit = (Deposit) bundle.getSerializable(SRE_Object);
                    effectiveCustomerId = deposit.customerId;
                    guestCount = deposit.guestCount;
                    DataCenter.SRE_ID = deposit.id;
                    updatePriceOfFoodsBaseOnSelectedPersonOrPosition(effectiveCustomerId);
                    if (GlobalValues.SHOULD_ASK_DESK_ATTENDANT)
                        fetchReservationPersonInformationAndDisplayIt(effectiveCustomerId, false);
                } else {
                    // With SHOULD_ASK_DESK_ATTENDANT, pricing waits for the attendant reply, whose
                    // handler chooses the id. Without it, pricing starts at once with the customer
                    // id, or with the position id when that is -1.
                    if (GlobalValues.SHOULD_ASK_DESK_ATTENDANT) {
                        if (deposit != null) {
                            effectiveCustomerId = deposit.customerId;
                            fetchReservationPersonInformationAndDisplayIt(effectiveCustomerId, false);
                        } else {
                            fetchCurrentAttendantInformation();
                        }
                    } else {
                        if (effectiveCustomerId == -1)
                            updatePriceOfFoodsBaseOnSelectedPersonOrPosition(position.getId());
                        else
                            updatePriceOfFoodsBaseOnSelectedPersonOrPosition(effectiveCustomerId);
                    }
                }
            }
            // Snapshot for the exit check, taken after the rows and customer count have been set
            // from the extras.
            orderAtStart=getOrdersJsonString();
            customerCountAtStart=customerCount;
        } catch (Exception e) {
            ToastUtils.showMagicLongToast(MainApplication.gContext, "دریافت اطلاعات سفارش با اشکال مواجه شد، لطفاً مجدداً تلاش کنید", ToastUtils.MagicToastType.Error);
            e.printStackTrace();
            ErrorLoggingUtils.reportNonFatalCrash(e);//to send error code to crashlytics for further fixing
            finish();
        }

    }

    /**
     * Reloads food prices on a worker thread. The same int parameter carries either a customer id
     * or a position id, and callers pass the position id whenever effectiveCustomerId is -1. The
     * reply arrives in jobDone as UPDATE_FOOD_MODEL.
     */
    private void updatePriceOfFoodsBaseOnSelectedPersonOrPosition(int customerOrPositionId) {
        Log.d(TAG, "updateFactorPrice");
        Task task = new Task() {
            @Override
            public Object runTask() {
                boolean hasErrors;
                try {
                    hasErrors = FoodModel.update(OrderNewActivity.this, DataCenter.IsPeriodicDiscountEnabled, customerOrPositionId, true);
                    return hasErrors;
                } catch (Exception e) {
                    ErrorLoggingUtils.reportNonFatalCrash(e);
                }
                // An exception is treated like an error result, so processUpdateFoodModelResults
                // shows a message and closes the screen.
                return true;//if fails to update, this method should return true
            }
        };
        Agent agent = new Agent(task, UPDATE_FOOD_MODEL, this, "در حال دریافت قیمت غذاها...");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * On error it prefers the message FoodModel shares, falls back to a string resource, and
     * closes the screen. On success it rebuilds the menu, puts the new food objects into the
     * existing rows and recalculates, in that order, so the total is based on the new prices.
     */
    private void processUpdateFoodModelResults(boolean hasErrors) {
        if (hasErrors) {
            String errorMessage;
            if (FoodModel.getFoodModelSharedErrorMessage() != null) {
                errorMessage = FoodModel.getFoodModelSharedErrorMessage();
            } else {
                errorMessage = getString(R.string.error_updating_food_prices);
            }
            ToastUtils.showMagicLongToast(getApplicationContext(), errorMessage, ToastUtils.MagicToastType.Error);
            finish();
        } else {
            updateFoodMenu(null);
            updateOrderListWithNewPriceLevels();
            updateFactorPrice();
        }
    }

    /**
     * Replaces each row's Food with the one just loaded, so its price reflects the new price
     * level. In edit mode the row's discount kind, value, manual-change flag and sfiPrice are read
     * before the swap and written back afterwards, so edits already on the invoice are kept.
     */
    private void updateOrderListWithNewPriceLevels() {
        if (orderFoodListAdapter != null && orderFoodListAdapter.getDataList() != null) {
            List<OrderHolderModel> orderModelList = orderFoodListAdapter.getDataList();
            OrderHolderModel orderModel;
            FoodModel.Food updatedFood;
            for (int i = 0; i < orderModelList.size(); i++) {
                orderModel = orderModelList.get(i);
                int discountKind = 1;
                double discountValue = 0;
                boolean alteredManually = false;
                BigDecimal sfiPrice = new BigDecimal(0);
                // For a new order the defaults stay in place (kind 1, value 0, not altered,
                // sfiPrice 0) and nothing is copied back.
                if (isEdit) {
                    discountKind = orderModel.getFood().DiscountKind;
                    discountValue = orderModel.getFood().DiscountValue;
                    alteredManually = orderModel.getFood().DiscountAlteredManually;
                    sfiPrice = orderModel.getSfiPrice();
                }
                final String foodId = orderModel.getFood().getId();
                // The lookup uses only the food id. If one food is missing, the loop stops at that
                // row with a toast: later rows keep their old Food objects, and
                // notifyDataSetChanged is skipped.
                updatedFood = FoodModel.getFood(foodId);
                if (updatedFood == null) {
                    String message = "خطا در دریافت اطلاعات غذا با شناسه";
                    ToastUtils.showMagicLongToast(this, message + ":" + foodId, ToastUtils.MagicToastType.Error);
                    return;
                }
                if (isEdit) {//isEdit mode
                    updatedFood.DiscountAlteredManually = alteredManually;
                    updatedFood.DiscountKind = discountKind;
                    updatedFood.DiscountValue = discountValue;
                    orderModel.setSfiPrice(sfiPrice);
                }
                orderModel.setFood(updatedFood);
            }
            this.orderFoodListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the food selector (request 0 adds a row, request 1 edits a row) and the position
     * picker (request 2 relocates). Request codes 0 and 1 can start the food selector again when
     * ADD_NEW is set. Every path that does not return early ends by recalculating the total.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {//add new item
            if (data != null) {
                String foodId = data.getExtras().getString(FOOD_ID);
                String categoryId = data.getExtras().getString(CATEGORY_ID);
                Integer count = data.getExtras().getInt(COUNT);
                orderFoodListAdapter.addItem(new OrderHolderModel(FoodModel.getFood(foodId, categoryId), count));
                Boolean addNew = data.getExtras().getBoolean(ADD_NEW);
                // ADD_NEW reopens the selector with the current rows, passed through SafeBox, and
                // the position id ("-1" without a position), so the user can add item after item.
                if (addNew) {
                    Intent intent = new Intent(this, FoodSelectorActivity.class);
                    intent.putExtra(ORDER, SafeBox.put(orderFoodListAdapter.getDataList()));
                    intent.putExtra(POSITION_ID, position != null ? "" + position.getId() : "-1");
                    startActivityForResult(intent, 0);
                }
            }
        } else if (requestCode == 1) {//edit an item
            if (data != null) {
                String foodId = data.getExtras().getString(FOOD_ID);
                String categoryId = data.getExtras().getString(CATEGORY_ID);
                int count = data.getExtras().getInt(COUNT);
                Integer index = data.getExtras().getInt(INDEX);

                // The edited row is checked against its own new count only, not the sum of other
                // rows with the same food as in increaseFoodByOne. Both the error path and the
                // refused path return before the total is recalculated.
                WebServiceResult<Boolean> webServiceCallResult = DataCenter.canUserOrder("" + position.getId(), count, foodId);
                if (webServiceCallResult.getErrorCode() != 0) {
                    ToastUtils.showMagicLongToast(this, "خطا در کنترل موجودی-ErrorCode: " + webServiceCallResult.getErrorCode() + " -" + webServiceCallResult.getErrorDescription(), ToastUtils.MagicToastType.Error);
                    return;
                }
                boolean canUserOrder = webServiceCallResult.getResult();
                if (!canUserOrder) {
                    ToastUtils.showMagicShortToast(context, "مجاز به انجام عملیات نیستید بعلت منفی شدن موجودی غذا", ToastUtils.MagicToastType.Info);
                    return;
                }
                // Replaces the row at the returned INDEX with a new holder built from the food and
                // count that came back.
                orderFoodListAdapter.editItem(new OrderHolderModel(FoodModel.getFood(foodId, categoryId), count), index);

                Boolean addNew = data.getExtras().getBoolean(ADD_NEW);
                if (addNew) {
                    Intent intent = new Intent(this, FoodSelectorActivity.class);
                    intent.putExtra(ORDER, SafeBox.put(orderFoodListAdapter.getDataList()));
                    intent.putExtra(POSITION_ID, position != null ? "" + position.getId() : "-1");
                    startActivityForResult(intent, 0);
                }
            }
        } else if (requestCode == 2) { //relocate attendant
            if (data != null) {
                String positionId = data.getExtras().getString(POSITION_ID);
                String categoryId = data.getExtras().getString(CATEGORY_ID);
                Integer index = data.getExtras().getInt(INDEX);
                // The new position is looked up and stored before the server confirms the move;
                // the total requested at the end of this method already uses it.
                int previousPositionId = position.getId();
                previousPositionBeforeRelocating = position;
                position = PositionModel.getPosition(positionId, categoryId);
                if (GlobalValues.SHOULD_ASK_DESK_ATTENDANT) {
                    // Picking the current position again only shows a toast. A different one sends
                    // the move to the server on a worker thread, with the current attendant and
                    // both position ids.
                    if (position.getId() == previousPositionId) {
                        ToastUtils.showMagicShortToast(this, "مکان مبدأ و مقصد یکسان هستند", ToastUtils.MagicToastType.Info);
                    } else {
                        Task task = new Task() {
                            @Override
                            public Object runTask() {
                                try {
                                    Log.d(TAG, "updateFactorPrice: " + position.getTitle());
                                    Log.d("VHB_TAG_FETCH", "Time: " + StringUtils.getTimeStamp(Calendar.getInstance()) + "-" + "fetchFactorAmountBefore" + " " + "Ordernew.runtask");
                                    WebServiceResult<AttendantInformation> webServiceReuslt = DataCenter.changeAttendantPosition(
                                            currenAttendant, position.getId(), previousPositionId);
                                    return webServiceReuslt;
                                } catch (Exception e) {
                                    ErrorLoggingUtils.reportNonFatalCrash(e);
                                }
                                // A String in place of a WebServiceResult means an exception. The
                                // RELOCATE_ATTENDANT handler then shows its failure message.
                                return "خطا:دریافت مبلغ فاکتور با اشکال مواجه شد - کد 0001";
                            }
                        };
                        Agent agent = new Agent(task, RELOCATE_ATTENDANT, this, "در حال جابجایی فرد حاضر...");
                        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    // Without attendant tracking, the move is only local: the position title and
                    // possibly the prices are updated.
                    updatePositionInfo(position);
                }
            }
        }
        // Runs after request codes 0, 1 and 2, including when data is null.
        updateFactorPrice();
    }

    /**
     * Reprices by position only when there is no customer (-1), because customer pricing does not
     * depend on the position. The button title is always updated, and exceptions become an error
     * toast.
     */
    private void updatePositionInfo(PositionModel.Position position) {
        try {
            if (effectiveCustomerId == -1)
                updatePriceOfFoodsBaseOnSelectedPersonOrPosition(position.getId());
            setPositionButtonTitle(position.getTitle());
        } catch (Exception e) {
            ToastUtils.showMagicLongToast(MainApplication.gContext, "برای بروزرسانی اطلاعات مجدداً وارد میز شوید", ToastUtils.MagicToastType.Error);
            e.printStackTrace();
            ErrorLoggingUtils.reportNonFatalCrash(e);//to send error code to crashlytics for further fixing
        }
    }

    /**
     * Sends the rows, the new-order flag (!isEdit), the position id, the customer count, the
     * customer id and the invoice ids to fetchFactorAmount on a worker thread. The task returns an
     * AmountOfValuesToPay on success and an error string otherwise, and jobDone turns either one
     * into the total label.
     */
    public void updateFactorPrice() {
        Log.d(TAG, "updateFactorPrice");
        Task task = new Task() {
            @Override
            public Object runTask() {
                try {
                    Log.d(TAG, "updateFactorPrice: " + position.getTitle());
                    Log.d("VHB_TAG_FETCH", "Time: " + StringUtils.getTimeStamp(Calendar.getInstance()) + "-" + "fetchFactorAmountBefore" + " " + "Ordernew.runtask");
                    WebServiceResult<InvoiceHeadings> webServiceReuslt = DataCenter
                            .fetchFactorAmount
                                    (
                                            orderFoodListAdapter.getDataList(),
                                            !isEdit,
                                            position != null ? ("" + position.getId()) : null,
                                            customerCount,
                                            effectiveCustomerId,
                                            factorID,
                                            factorNo
                                    );
                    // Server errors come back as a message string, not an exception; jobDone's
                    // cast then fails and its catch shows that string.
                    if (webServiceReuslt.getErrorCode() != 0) {
                        return "خطا در دریافت مبلغ فاکتور " + webServiceReuslt.getErrorCode() + ":" + webServiceReuslt.getErrorDescription();
                    }
                    if (webServiceReuslt.getResult() == null)
                        return "خطا در دریافت مبلغ فاکتور - سرفصلهای فاکتور ارسال نشده است";
                    Log.d("VHB_TAG_FETCH", "Time: " + StringUtils.getTimeStamp(Calendar.getInstance()) + "-" + "fetchFactorAmountAfter" + " " + "Ordernew.runtask" + "Result:" + totalAmount);
                    // Writes totalAmount on the worker thread as well; jobDone writes it again
                    // from the returned object.
                    totalAmount = webServiceReuslt.getResult().Total;
                    boolean servicValueIsPendingToFinalCalculation = webServiceReuslt.getResult().ServiceFeeIsPendingToSettlementTime;
                    AmountOfValuesToPay amountOfValuesToPay = new AmountOfValuesToPay(totalAmount, servicValueIsPendingToFinalCalculation);
                    return amountOfValuesToPay;
                } catch (Exception e) {
                    ErrorLoggingUtils.reportNonFatalCrash(e);
                }
                return "خطا:دریافت مبلغ فاکتور با اشکال مواجه شد - کد 0001";
            }
        };
        // The pre-increment makes each request's id unique, for example "fetchFactorAmount1",
        // "fetchFactorAmount2", "fetchFactorAmount3" after three edits. If the reply to request 2
        // arrives after request 3 has started, its id no longer equals FETCH_FACTOR_AMOUNT + 3, so
        // it matches no branch and is dropped.
        Agent agent = new Agent(task, FETCH_FACTOR_AMOUNT + ++fetchFactorAmountRequests, this, "در حال محاسبه فاکتور...");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Single dispatcher for Agent replies and dialog answers, chosen by reporterId. For dialogs,
     * result "1" is the first button and "2" the second; for tasks, dataContainer carries what
     * runTask returned. Each branch stores what it learned in the shared fields and often starts
     * the next request, so the attendant, pricing and submission flows move forward one reply at a
     * time.
     */
    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        // A prefix match on "getFactor" is used for the print flow's reply.
        // processTotalFactorAmountWebServiceResult reads the static order sum that print's task
        // saved before this reply arrived; -1 (error) and 1 (service fee pending) close the screen
        // before anything prints.
        if (reporterId.startsWith(GET_FACTOR_INFORMATION)) {
            int returnedResult = processTotalFactorAmountWebServiceResult();
            if (returnedResult == -1 || returnedResult == 1) {
                finish();
                return;
            }
            // Anything other than a FactorModelExtended, such as the task's error string, is
            // treated as a missing invoice and only shows a toast.
            FactorModelExtended invoice = dataContainer instanceof FactorModelExtended ? (FactorModelExtended) dataContainer : null;
            // The invoice number is re-read from AccountingUtils for this position rather than
            // kept from the launch extras, and the person buttons are refreshed to match it.
            factorNo = AccountingUtils.readFactorIdForPosition("" + position.getId());
            updateVisibilityOfPersonButtons();
            if (invoice != null && factorNo > 0 && position != null) {
                // The payment button is enabled only when the position status allows release and
                // the user has the "settlement" permission.
                boolean paymentButtonIsEnabled = PositionModel.isValidToRelease(position.getEnglishStatusArray()) && DataCenter.hasPermission("settlement");
                Intent intent = new Intent();
                intent.putExtra("factorModel", Parcels.wrap(invoice));
                intent.putExtra(POSITION_TITLE, position.getTitle());
                intent.putExtra(POSITION_ID, "" + position.getId());
                intent.putExtra("factorID", factorNo);
                intent.putExtra("PAYMENT_BUTTON_ENABLED", paymentButtonIsEnabled);
                int printer = PreferencesUtils.getSelectedPrinter();
                // Only printer type 3 opens PosPrintActivity. Type 0 shows a settings hint, and
                // any other type does nothing here; in every case the screen closes afterwards.
                switch (printer) {
                    case 0:
                        Toast.makeText(OrderNewActivity.context, "لطفا ابتدا در قسمت تنظیمات پرینتر خود را انتخاب کنبد", Toast.LENGTH_SHORT).show();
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
        }
        else if (reporterId.equals(UPDATE_FOOD_MODEL)) {
            // The Boolean is the hasErrors flag from
            // updatePriceOfFoodsBaseOnSelectedPersonOrPosition's task.
            processUpdateFoodModelResults(((Boolean) dataContainer));
        } else if (reporterId.equals("CUSTOMER_COUNT_PICKER")) {
            // Integer.valueOf throws NumberFormatException if result is not a whole number.
            customerCount = Integer.valueOf(result);
            txtCustomerCount.setText(customerCount.toString());
        }
        //region processing FETCH_FACTOR_AMOUNT
        else if (reporterId.equals(FETCH_FACTOR_AMOUNT + fetchFactorAmountRequests)) {
            // Only the reply to the latest request reaches this point. A null container means no
            // result came back: the label shows "---" and a retry dialog opens. A string container
            // (a server error message) fails the cast below, and the catch shows it as a toast.
            if (dataContainer != null) {
                Log.d(TAG, "jobDone: dataC=" + dataContainer);
                try {
                    AmountOfValuesToPay amountOfValuesToPay = ((AmountOfValuesToPay) dataContainer);
                    totalAmount = amountOfValuesToPay.factorValue;
                    String currencyLabel = DataCenter.getCurrentCurrencySymbol().getLabel();
                    // A normal total is shown at 18sp. When the time-based service fee is still
                    // pending, 14sp is used and a suffix saying so is added to the amount.
                    if (!amountOfValuesToPay.serviceValueIsPendingToFinalCalculation) {
                        txtTotalAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        txtTotalAmount.setText(StringUtils.formatSimpleMoney(totalAmount.toPlainString()) + " " + DataCenter.getCurrentCurrencySymbol().getLabel());
                        // A negative total is formatted again from its plain string with commas
                        // removed, and that text replaces the one set just above.
                        if (totalAmount.toPlainString().contains("-")) {
                            txtTotalAmount.setText(StringUtils.formatSimpleMoney(totalAmount.toPlainString().replace(",", "")) + " " + DataCenter.getCurrentCurrencySymbol().getLabel());
                        }
                    } else {
                        txtTotalAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        txtTotalAmount.setText(StringUtils.formatSimpleMoney(totalAmount.toPlainString()) + " " + DataCenter.getCurrentCurrencySymbol().getLabel() + "+ حق سرویس زمانی");
                        if (totalAmount.toPlainString().contains("-")) {
                            txtTotalAmount.setText(StringUtils.formatSimpleMoney(totalAmount.toPlainString().replace(",", "")) + " " + DataCenter.getCurrentCurrencySymbol().getLabel() + "+ حق سرویس زمانی");
                        }
                    }
                } catch (Exception e) {
                    ErrorLoggingUtils.reportNonFatalCrash(e);
                    ToastUtils.showMagicLongToast(context, dataContainer + "", ToastUtils.MagicToastType.Error);
                }
            } else {
                txtTotalAmount.setText("---");
                TwoWayQuestionDialog dialog = new TwoWayQuestionDialog(
                        this,
                        "خطا در محاسبه قیمت، اتصال خود به سرور را بررسی کنید.",
                        "تلاش مجدد",
                        "لغو",
                        true,
                        RETRY_UPDATE_REQUEST
                );
                dialog.show();
                ToastUtils.showMagicLongToast(context, "خطا در محاسبه قیمت", ToastUtils.MagicToastType.Error);
            }
        }
        //endregion processing FETCH_FACTOR_AMOUNT
        //region processing ORDER_SUBMIT
        else if (reporterId.equals(ORDER_SUBMIT)) {
            // A null result means the submit succeeded. Without wantPrinting the screen closes.
            // With printer type 2 it prints at the cash box synchronously and closes; other types
            // go through print(), which continues in the GET_FACTOR_INFORMATION branch.
            if (dataContainer == null) {
                Toast.makeText(this, isEdit ? "سفارش با موفقیت ویرایش شد" : "سفارش با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();
                isSuccessfullOrder = true;
                int printer = PreferencesUtils.getSelectedPrinter();
                if (wantPrinting) {
                    if (printer == 2) {
                        String printResult = DataCenter.cashBoxPrint("" + position.getId());
                        Log.d(TAG, "jobDone: print result=" + printResult);
                        finish();
                        return;
                    } else {
                        Log.d(TAG, "jobDone: printer=" + printer);
                        if (printer == 0) {
                            Toast.makeText(context, "لطفا ابتدا از بخش تنظیمات نوع پرینتر را مشخص کنید", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        print();
                    }
                } else {
                    finish();
                }
            } else if (dataContainer.toString().equalsIgnoreCase("UPDATE")) {
                // "UPDATE" means the server's total differs from this screen's, so the total is
                // recalculated and the user is told; nothing is resubmitted.
                updateFactorPrice();
                ToastUtils.showMagicLongToast(this, "مغایرت مبلغ فاکتور با سرور، مبلغ فاکتور بروزرسانی شد.", ToastUtils.MagicToastType.Error);
            } else if (dataContainer.toString().equalsIgnoreCase(UPDATE_FACTOR)) {
                // UPDATE_FACTOR reloads the whole invoice from the server through updateFactor,
                // which rebuilds the page in edit mode.
                updateFactor(position);
            } else {
                String msg = dataContainer.toString();
                Log.d(TAG, "jobDone: msg" + msg);
                // A missing or empty message is replaced by a fixed generic error text with code
                // -12.
                if (msg.equals("null") || msg.equals("")) {
                    msg = "خطایی رخ داده است(-12)";
                }
                ToastUtils.showMagicLongToast(this, msg, ToastUtils.MagicToastType.Error);
            }
        }
        //endregion processing ORDER_SUBMIT
        //region processing GET_CURRENT_ATTENDANT_INFORMATION

        else if (reporterId.equalsIgnoreCase(GET_CURRENT_ATTENDANT_INFORMATION)) {
            // Reply to fetchCurrentAttendantInformation; the branch below handles the reservation
            // variant.
            processGetCurrentPersonResponse(dataContainer);
        } else if (reporterId.equals(FETCH_AND_SUBMIT_RESERVATION_PERSON)) {
            processGetReservationPersonResponse(dataContainer);
        } else if (reporterId.equals(RETRY_GET_RESERVATION_PERSON)) {
            // The retry dialogs share one pattern: "1" repeats the request, "2" closes the screen,
            // and any other answer closes it with an unexpected-reply toast.
            if (result != null && result.equals("1")) {
                fetchReservationPersonInformationAndDisplayIt(effectiveCustomerId, showReservationPersonInformationDialog);
            } else if (result != null && result.equals("2")) {
                finish();
            } else {
                finish();
                ToastUtils.showMagicLongToast(getApplicationContext(), "پاسخ غیرمنتظره", ToastUtils.MagicToastType.Error);
            }
        } else if (reporterId.equalsIgnoreCase(RETRY_GET_CURRENT_ATTENDANT_INFORMATION)) {
            if (result != null && result.equals("1")) {
                fetchCurrentAttendantInformation();
            } else if (result != null && result.equals("2")) {
                finish();
            } else {
                finish();
                ToastUtils.showMagicLongToast(getApplicationContext(), "پاسخ غیرمنتظره", ToastUtils.MagicToastType.Error);
            }
        } else if (reporterId.equalsIgnoreCase(GET_CURRENT_ATTENDANT_MOBILE_NUMBER)) {
            if (result != null && result.equals("1")) {
                // The dialog's answer carries a ResponseBundle; its text is stored so a retry can
                // reuse it without asking again.
                TwoWayEditTextDialog.ResponseBundle responseBundle = (TwoWayEditTextDialog.ResponseBundle) dataContainer;
                String mobileNumber = responseBundle.getTextInput();
                mobileNumberEnteredForQuery = mobileNumber;
                queryCurrentAttendantMobileNumber(mobileNumber);
            }
            if (result != null && result.equals("2")) {
                // The second button registers the attendant as anonymous instead of looking up a
                // number.
                submitPresenceOfAnonymousAttendant("" + position.getId());
            }
        }
        //endregion processing GET_CURRENT_ATTENDANT_INFORMATION
        //region processing QUERY-PERSON-BY-MOBILE-NUMBER
        else if (reporterId.equalsIgnoreCase(QUERY_PERSON_BY_MOBILE_NUMBER)) {
            // A null reply or an error code gives a retry dialog with details; a null result gives
            // a generic retry; a found person gets a confirmation dialog; an unknown number leads
            // to asking for a family name, so a new attendant can be registered.
            WebServiceResult<PersonSummary> webServiceResultPersonSummary = null;
            personSummary = null;
            webServiceResultPersonSummary = (WebServiceResult<PersonSummary>) dataContainer;
            if (webServiceResultPersonSummary == null || webServiceResultPersonSummary.getErrorCode() != 0) {
                retryQueryPersonInformationByMobileNumber(webServiceResultPersonSummary);
            } else {
                personSummary = webServiceResultPersonSummary.getResult();
                if (personSummary == null) {
                    retryQueryPersonInformationByMobileNumber();
                } else {
                    if (personSummary.isFound()) {
                        displayCurrentAttendantInformation(personSummary);
                    } else {
                        askForCurrentAttendantFamilyName();
                    }
                }
            }
        } else if (reporterId.equalsIgnoreCase(RETRY_QUERY_PERSON_BY_MOBILE_NUMBER)) {
            if (result != null && result.equals("1")) {
                // A retry repeats the lookup with the stored number, or asks for a number again if
                // none was stored.
                if (mobileNumberEnteredForQuery != null)
                    queryCurrentAttendantMobileNumber(mobileNumberEnteredForQuery);
                else
                    askForCurrentAttendantMobileNumber();
            } else if (result != null && result.equals("2")) {
                finish();
            } else {
                finish();
                ToastUtils.showMagicLongToast(getApplicationContext(), "پاسخ غیرمنتظره", ToastUtils.MagicToastType.Error);
            }
        } else if (reporterId.equalsIgnoreCase(SUBMIT_ATTENDANCE_OF_PERSON)) {
            if (result != null && result.equals("1")) {
                // Answer to the found-person dialog: register that person, or register anonymously
                // instead.
                submitPresenceOfAttendant("" + position.getId());
            } else if (result != null && result.equals("2")) {
                submitPresenceOfAnonymousAttendant("" + position.getId());
            }
        } else if (reporterId.equalsIgnoreCase(SUBMIT_CURRENT_ATTENDANT_BY_GIVEN_FAMILY_NAME)) {
            if (result != null && result.equals("1")) {
                // An empty family name becomes "", and it is stored in familyNameToSubmit before
                // the new attendant is submitted.
                TwoWayEditTextDialog.ResponseBundle responseBundle = (TwoWayEditTextDialog.ResponseBundle) dataContainer;
                String familyName = "";
                if (responseBundle.getTextInput() != null) {
                    familyName = responseBundle.getTextInput();
                }
                familyNameToSubmit = familyName;
                submitPresenceOfNewAttendant("" + position.getId(), familyNameToSubmit);
            } else if (result != null && result.equals("2")) {
                submitPresenceOfAnonymousAttendant("" + position.getId());
            }
        } //endregion processing QUERY-PERSON-BY-MOBILE-NUMBER
        //region processing SUBMIT-ATTENDANT-PRESCENCE
        else if (reporterId.equalsIgnoreCase(SUBMIT_ATTENDANT_PRESCENCE)) {
            // Failures go to the retry dialog, which resends submittedAttendantInformation. On
            // success the returned attendant becomes currenAttendant and personSummary is rebuilt
            // from the submitted model, then prices are reloaded: by position for an anonymous
            // attendant, or by effectiveCustomerId otherwise.
            WebServiceResult<AttendantInformation> webServiceSubmitPersonResponse = null;
            webServiceSubmitPersonResponse = (WebServiceResult<AttendantInformation>) dataContainer;
            if (webServiceSubmitPersonResponse == null || webServiceSubmitPersonResponse.getErrorCode() != 0) {
                showRetrySubmitPersonInformationDialog(webServiceSubmitPersonResponse, submittedAttendantInformation);
            } else {
                //--an existing invoice is closed after the attendant is submitted
                if (factorID != -1) {
                    // The static submitted model is read here to choose between the anonymous and
                    // the named success messages.
                    if (submittedAttendantInformation.isItAnonymous()) {
                        ToastUtils.showMagicShortToast(getApplicationContext(), "ثبت فرد حاضر به صورت ناشناس انجام شد و فاکتور بروزرسانی شد", ToastUtils.MagicToastType.Success);
                    } else {
                        ToastUtils.showMagicShortToast(getApplicationContext(), "ثبت فرد حاضر انجام شد و فاکتور بروزرسانی شد", ToastUtils.MagicToastType.Success);
                    }
                    finish();
                    return;
                }
                //--
                if (submittedAttendantInformation.isItAnonymous()) {
                    ToastUtils.showMagicShortToast(getApplicationContext(), getString(R.string.anonymous_attendant_submitted), ToastUtils.MagicToastType.Success);
                } else {
                    ToastUtils.showMagicShortToast(getApplicationContext(), getString(R.string.attendant_submitted), ToastUtils.MagicToastType.Success);
                }
                currenAttendant = webServiceSubmitPersonResponse.getResult();
                updateVisibilityOfPersonButtons();// if attendant being null set icons and buttons to corresponding values
                personSummary = new PersonSummary();//it is not necessary to set personSummary but it is safer to reset everything
                if (submittedAttendantInformation.isItAnonymous()) {
                    // An anonymous attendant gets placeholder ids of -1 and resets the customer to
                    // -1, so pricing falls back to the position.
                    personSummary = new PersonSummary(false, false, false, -1, -1, "بی نام", "", "", "-1");
                    effectiveCustomerId = -1;
                    updatePriceOfFoodsBaseOnSelectedPersonOrPosition(position.getId());
                } else {
                    personSummary = new PersonSummary(
                            false,
                            submittedAttendantInformation.isItSubscriber(),
                            submittedAttendantInformation.isItOnlyAnAttendant(),
                            submittedAttendantInformation.getId(),
                            submittedAttendantInformation.getAttendantId(),
                            submittedAttendantInformation.getFullNameWithTitle(),
                            submittedAttendantInformation.getFamilyName(),
                            submittedAttendantInformation.getMobileNumber(),
                            submittedAttendantInformation.getSubscriptionCode());
                    // Only a customer with a company person id changes effectiveCustomerId.
                    // Otherwise pricing uses the previous id, which can be -1.
                    if (currenAttendant.isCustomer()) {
                        Long customerIDLong = currenAttendant.getCompanyPersonID();
                        if (customerIDLong != null)
                            effectiveCustomerId = (int) customerIDLong.longValue();
                    }
                    updatePriceOfFoodsBaseOnSelectedPersonOrPosition(effectiveCustomerId);
                }
            }
        } else if (reporterId.equalsIgnoreCase(RETRY_SUBMIT_ATTENDANT_PRESCENCE)) {
            if (result != null && result.equals("1")) {
                // Resends the stored model unchanged; the answer "2" closes the screen.
                dataCenterSubmitPersonInformation(submittedAttendantInformation);
            } else if (result != null && result.equals("2")) {
                finish();
            }
        } else if (reporterId.equalsIgnoreCase(EXIT_REQUEST_IDENTIFIER)) {
            // EXIT_REQUEST_IDENTIFIER is the same string as EXIT_REQUEST_ID, the id
            // showExitAlertDialog gives its dialog, so its answer lands here.
            handleRequestForExit(result);
        } else if (reporterId.equalsIgnoreCase(CHANGE_CURRENT_ATTENDANT)) {
            if (result != null && result.equals("1")) {
                // Clears the attendant state, including the static submitted model, before asking
                // for a new mobile number, so the buttons show the no-attendant state meanwhile.
                currenAttendant = null;
                personSummary = null;
                submittedAttendantInformation = null;
                updateVisibilityOfPersonButtons();
                askForCurrentAttendantMobileNumber();
            }
        } else if (reporterId.equalsIgnoreCase(REMOVE_CURRENT_ATTENDANT)) {
            if (result != null && result.equals("1")) {
                removeCurrentAttendant();
            }
        } else if (reporterId.equalsIgnoreCase(SUBMIT_ATTENDANT_LEAVE)) {
            WebServiceResult<Boolean> webServiceRemovePersonResponse = null;
            webServiceRemovePersonResponse = (WebServiceResult<Boolean>) dataContainer;
            // A null reply closes the screen after a toast; an error code, or a result that is not
            // true, offers a retry. On success all attendant state and the customer id are cleared
            // and a new attendant is requested at once.
            if (webServiceRemovePersonResponse == null || webServiceRemovePersonResponse.getErrorCode() != 0) {
                showRetrySubmitAttendantLeave(webServiceRemovePersonResponse, "" + position.getId());
            } else {
                Boolean isItSuccessful = webServiceRemovePersonResponse.getResult();
                if (isItSuccessful != null && isItSuccessful) {
                    currenAttendant = null;
                    personSummary = null;
                    effectiveCustomerId = -1;
                    submittedAttendantInformation = null;
                    updateVisibilityOfPersonButtons();
                    ToastUtils.showMagicShortToast(getApplicationContext(), "خروج با موفقیت ثبت شد", ToastUtils.MagicToastType.Success);
                    askForCurrentAttendantMobileNumber();
                } else {
                    showRetrySubmitAttendantLeave(webServiceRemovePersonResponse, "" + position.getId());
                }
            }
        } else if (reporterId.equalsIgnoreCase(RETRY_SUBMIT_ATTENDANT_LEAVE)) {
            if (result != null && result.equals("1")) {
                // Retrying repeats the leave request for the current position; "2" closes the
                // screen.
                removeCurrentAttendant();
            } else if (result != null && result.equals("2"))
                finish();
        } else if (reporterId.equals(RELOCATE_ATTENDANT)) {
            // Anything that is not a WebServiceResult, such as the task's error string, counts as
            // failure, just like an error code. On failure position is put back to the one held
            // before the move; on success the returned attendant is stored and the page is updated
            // for the new position.
            if (dataContainer != null) {
                WebServiceResult<AttendantInformation> webServiceReuslt = dataContainer instanceof WebServiceResult ? (WebServiceResult<AttendantInformation>) dataContainer : null;
                if (webServiceReuslt == null || webServiceReuslt.getErrorCode() != 0) {
                    String errorPrompt = "ثبت جابجایی شخص حاضر با شکست مواجه شد";
                    if (webServiceReuslt != null) {
                        errorPrompt += "\r\nError: " + webServiceReuslt.getErrorCode() + "\r\n" + webServiceReuslt.getErrorDescription();
                    }
                    ToastUtils.showMagicShortToast(getApplicationContext(), errorPrompt, ToastUtils.MagicToastType.Error);
                    position = previousPositionBeforeRelocating;
                } else {
                    String errorPrompt = "ثبت جابجایی فرد حاضر با موفقیت انجام شد";
                    ToastUtils.showMagicShortToast(getApplicationContext(), errorPrompt, ToastUtils.MagicToastType.Success);
                    currenAttendant = webServiceReuslt.getResult();
                    updatePositionInfo(position);
                }
            } else {
                String errorPrompt = "ثبت جابجایی شخص حاضر با شکست مواجه شد";
                errorPrompt += "\r\nError: No Data returned";
                ToastUtils.showMagicShortToast(getApplicationContext(), errorPrompt, ToastUtils.MagicToastType.Error);
            }
        }
        //endregion processing SUBMIT-ATTENDANT-PRESCENCE
    }

    /**
     * "1" closes the screen; "2", or any other answer, leaves it open.
     */
    private void handleRequestForExit(String result) {
        // No interaction for ResponseNumberOne
        //      1- Ok
        if (result != null && result.equals("1"))
            finish();
            // Interaction will happen here for ResponseNumberTwo
            //      2- Cancel
        else if (result != null && result.equals("2"))

            ;//do nothing
    }

    //region process user Queries, comments and service requests

    private void processGetCurrentPersonResponse(Object dataContainer) {
        // An error or missing reply clears the attendant and offers a retry. A null attendant
        // means no one is seated yet, so a mobile number is requested. A seated customer sets the
        // customer id if none was known, and closes the screen when that id is missing or differs
        // from the known one. A seated non-customer leads to pricing by position.
        WebServiceResult<AttendantInformation> webServiceResultCurrentAttendant = (WebServiceResult<AttendantInformation>) dataContainer;
        if (webServiceResultCurrentAttendant == null || webServiceResultCurrentAttendant.getErrorCode() != 0) {
            currenAttendant = null;
            String errorDescription = "خطا در دریافت اطلاعات فرد حاضر در میز";
            String errorDescriptionWithDetails = errorDescription;
            // Details are appended only when the server gave a description other than null or the
            // text "null".
            if (webServiceResultCurrentAttendant != null && (webServiceResultCurrentAttendant.getErrorDescription() != null
                    && !webServiceResultCurrentAttendant.getErrorDescription().equalsIgnoreCase("null")))
                errorDescriptionWithDetails += "\r\n" + webServiceResultCurrentAttendant.getErrorDescription() + "\r\n" + "کدخطا:" + webServiceResultCurrentAttendant.getErrorCode();
            TwoWayQuestionDialog dialog = new TwoWayQuestionDialog(
                    this,
                    errorDescriptionWithDetails,
                    "تلاش مجدد",
                    "بازگشت",
                    false,
                    RETRY_GET_CURRENT_ATTENDANT_INFORMATION
            );
            dialog.show();
        } else {
            currenAttendant = webServiceResultCurrentAttendant.getResult();
            if (currenAttendant == null) {
                askForCurrentAttendantMobileNumber();
            } else {
                updateVisibilityOfPersonButtons();
                if (currenAttendant.isCustomer()) {
                    if (currenAttendant.getCompanyPersonID() == null) {
                        ToastUtils.showMagicLongToast(
                                getApplicationContext(),
                                R.string.INVALID_CUSTOMER_ID,
                                ToastUtils.MagicToastType.Error
                        );
                        finish();
                        return;
                    }
                    long attendantCustomerId = currenAttendant.getCompanyPersonID();
                    if (effectiveCustomerId == -1) {
                        // The long id is narrowed with an int cast, which keeps only its low 32
                        // bits, before being used as the customer id.
                        effectiveCustomerId = (int) attendantCustomerId;
                        updatePriceOfFoodsBaseOnSelectedPersonOrPosition(effectiveCustomerId);
                    } else {
                        // An existing customer id that differs from the attendant's closes the
                        // screen with an error toast; when they match, no new pricing request is
                        // made.
                        if ((int) attendantCustomerId != effectiveCustomerId) {
                            ToastUtils.showMagicLongToast(
                                    getApplicationContext(),
                                    R.string.CUSOMER_ID_AND_ATTENDANT_ID_DOES_NOT_MATCH,
                                    ToastUtils.MagicToastType.Error
                            );
                            finish();
                        }
                    }
                } else {
                    updatePriceOfFoodsBaseOnSelectedPersonOrPosition(position.getId());
                }
            }
        }
    }

    private void processGetReservationPersonResponse(Object dataContainer) {
        // Stricter than processGetCurrentPersonResponse: besides a customer with an id, it
        // requires that a customer id was already known. A non-customer, or a previously unknown
        // id (-1), still triggers a pricing request but then closes the screen with an error
        // toast.
        WebServiceResult<AttendantInformation> webServiceResultCurrentAttendant = (WebServiceResult<AttendantInformation>) dataContainer;
        if (webServiceResultCurrentAttendant == null || webServiceResultCurrentAttendant.getErrorCode() != 0) {
            currenAttendant = null;
            showFailedToFetchReservationPersonInformationDialog(webServiceResultCurrentAttendant);
        } else {
            currenAttendant = webServiceResultCurrentAttendant.getResult();
            if (currenAttendant == null) {
                showFailedToFetchReservationPersonInformationDialog(null);
            } else {
                updateVisibilityOfPersonButtons();
                boolean isOk = true;
                String errorString = "";
                if (currenAttendant.isCustomer()) {
                    if (currenAttendant.getCompanyPersonID() == null) {
                        ToastUtils.showMagicLongToast(
                                getApplicationContext(),
                                R.string.INVALID_CUSTOMER_ID,
                                ToastUtils.MagicToastType.Error
                        );
                        finish();
                        return;
                    }
                    long attendantCustomerId = currenAttendant.getCompanyPersonID();
                    if (effectiveCustomerId == -1) {
                        // Records that the known id was -1, so the error toast can say so.
                        errorString = "شناسه فرد مساوی است با:" + -1;
                        isOk = false;
                        effectiveCustomerId = (int) attendantCustomerId;
                        updatePriceOfFoodsBaseOnSelectedPersonOrPosition(effectiveCustomerId);
                    } else {
                        // Here the attendant's id always replaces the known one, with no mismatch
                        // check.
                        effectiveCustomerId = (int) attendantCustomerId;
                        updatePriceOfFoodsBaseOnSelectedPersonOrPosition(effectiveCustomerId);
                    }
                } else {
                    isOk = false;
                    updatePriceOfFoodsBaseOnSelectedPersonOrPosition(position.getId());
                }
                if (!isOk) {
                    ToastUtils.showMagicLongToast(getApplicationContext(), getString(R.string.RESERVATION_CUSTOMER_INFORMATION_IS_NOT_VALID) + errorString, ToastUtils.MagicToastType.Error);
                    finish();
                    return;
                }

                // Shown only when the person button asked for it. The prompt includes deposit.id,
                // so this path expects a reservation deposit to be set.
                if (showReservationPersonInformationDialog) {
                    String prompt = "فرد حاضر در این میز:";
                    if (currenAttendant != null) {
                        prompt += "\r\n" + currenAttendant.getCompleteName();
                        if (currenAttendant.isCustomer()) {
                            String subscriptionCode = currenAttendant.getSubscriptionCode();
                            if (subscriptionCode != null) {
                                prompt += "\r\n" + "کد اشتراک " + currenAttendant.getSubscriptionCode();
                            }
                        }
                        prompt += "\r\n " + "شناسه رزرو:" + deposit.id;
                    }
                    TwoWayQuestionDialog dialog = new TwoWayQuestionDialog(
                            this,
                            prompt,
                            "ادامه",
                            null,
                            true,
                            DIALOG_SHOW_RESERVATION_ATTENDANT_INFORMATION
                    );
                    dialog.show();
                }
            }
        }
    }

    /**
     * Error dialog for the reservation-person fetch. Its answer returns as
     * RETRY_GET_RESERVATION_PERSON, where "1" fetches again with the same dialog setting.
     */
    private void showFailedToFetchReservationPersonInformationDialog(WebServiceResult webServiceResultCurrentAttendant) {
        String errorDescription = "خطا در دریافت اطلاعات فرد رزرو کننده در میز";
        String errorDescriptionWithDetails = errorDescription;
        if (webServiceResultCurrentAttendant != null && (webServiceResultCurrentAttendant.getErrorDescription() != null
                && !webServiceResultCurrentAttendant.getErrorDescription().equalsIgnoreCase("null")))
            errorDescriptionWithDetails += "\r\n" + webServiceResultCurrentAttendant.getErrorDescription() + "\r\n" + "کدخطا:" + webServiceResultCurrentAttendant.getErrorCode();
        TwoWayQuestionDialog dialog = new TwoWayQuestionDialog(
                this,
                errorDescriptionWithDetails,
                "تلاش مجدد",
                "بازگشت",
                false,
                RETRY_GET_RESERVATION_PERSON
        );
        dialog.show();
    }

    /**
     * A null reply closes the screen at once. Otherwise a retry dialog is shown, with the server's
     * description and code added when both an error code and a description are present.
     */
    private void showRetrySubmitAttendantLeave(WebServiceResult<Boolean> webServiceRemovePersonResponse, String positionId) {
        if (webServiceRemovePersonResponse == null) {
            ToastUtils.showMagicLongToast(getApplicationContext(), "خطا در ثبت خروج فرد حاضر", ToastUtils.MagicToastType.Error);
            finish();
        } else {
            String errorDescriptionWithDetails = "ثبت خروج فرد حاضر با اشکال مواجه شد";
            if (webServiceRemovePersonResponse != null && (webServiceRemovePersonResponse.getErrorCode() != 0 && webServiceRemovePersonResponse.getErrorDescription() != null))
                errorDescriptionWithDetails += "\r\n" + webServiceRemovePersonResponse.getErrorDescription() + "\r\n" + " کدخطا: " + webServiceRemovePersonResponse.getErrorCode();
            TwoWayQuestionDialog dialog = new TwoWayQuestionDialog(
                    this,
                    errorDescriptionWithDetails,
                    "تلاش مجدد",
                    "بازگشت",
                    false,
                    RETRY_SUBMIT_ATTENDANT_LEAVE
            );
            dialog.show();
        }
    }

    /**
     * Sends the attendant's leave for the current position on a worker thread; the reply arrives
     * as SUBMIT_ATTENDANT_LEAVE.
     */
    private void removeCurrentAttendant() {
        Task task = new Task() {
            @Override
            public Object runTask() {
                WebServiceResult<Boolean> removePersonWebServiceResult = DataCenter.submitAttendantLeave("" + position.getId());
                return removePersonWebServiceResult;
            }
        };
        Agent agent = new Agent(task, SUBMIT_ATTENDANT_LEAVE, this, "لطفا منتظر بمانید...");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shared by every way of registering an attendant. The model is captured by the task, and the
     * reply arrives as SUBMIT_ATTENDANT_PRESCENCE.
     */
    private void dataCenterSubmitPersonInformation(SubmitAttendantModel submitAttendantModel) {
        Task task = new Task() {
            @Override
            public Object runTask() {
                WebServiceResult<AttendantInformation> personSummaryWebServiceResult = DataCenter
                        .submitPresenceOfAttendant(submitAttendantModel);
                return personSummaryWebServiceResult;
            }
        };
        Agent agent = new Agent(task, SUBMIT_ATTENDANT_PRESCENCE, this, "لطفا منتظر بمانید...");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The parameter hides the static field of the same name; both hold the same object when called
     * from jobDone. A null model closes the screen, because there is nothing to resend.
     */
    private void showRetrySubmitPersonInformationDialog(WebServiceResult<AttendantInformation> webServiceResult, SubmitAttendantModel submittedAttendantInformation) {
        if (submittedAttendantInformation == null) {
            ToastUtils.showMagicLongToast(getApplicationContext(), "خطا در ثبت اطلاعات فرد", ToastUtils.MagicToastType.Error);
            finish();
        } else {
            String errorDescriptionWithDetails = "ثبت حضور فرد با اشکال مواجه شد";
            if (webServiceResult != null && webServiceResult.getErrorDescription() != null)
                errorDescriptionWithDetails += "\r\n" + webServiceResult.getErrorDescription() + "\r\n" + " کدخطا: " + webServiceResult.getErrorCode();
            TwoWayQuestionDialog dialog = new TwoWayQuestionDialog(
                    this,
                    errorDescriptionWithDetails,
                    "تلاش مجدد",
                    "بازگشت",
                    false,
                    RETRY_SUBMIT_ATTENDANT_PRESCENCE
            );
            dialog.show();
        }
    }

    /**
     * Builds a prompt naming the seated attendant, or saying they were registered anonymously, and
     * adds a customer's subscription code when present. The "change person" answer returns as
     * CHANGE_CURRENT_ATTENDANT.
     */
    private void showChangePersonDialog(AttendantInformation currenAttendant) {
        String prompt = "آیا تمایل دارید فرد حاضر را تغییر دهید؟";
        if (currenAttendant != null) {
            if (currenAttendant.isAnonymous()) {
                prompt += "\r\n" + "ثبت شده به صورت ناشناس";
            } else {
                prompt += "\r\n" + currenAttendant.getCompleteName();
                if (currenAttendant.isCustomer()) {
                    String subscriptionCode = currenAttendant.getSubscriptionCode();
                    if (subscriptionCode != null) {
                        prompt += "\r\n" + "کد اشتراک " + subscriptionCode;
                    }
                }
            }
        }
        TwoWayQuestionDialog dialog = new TwoWayQuestionDialog(
                this,
                prompt,
                "تغییر فرد",
                "بازگشت",
                true,
                CHANGE_CURRENT_ATTENDANT
        );
        dialog.show();
    }

    /**
     * Same prompt structure as the change dialog, but its confirm button records the attendant's
     * leave through REMOVE_CURRENT_ATTENDANT.
     */
    private void showRemovePersonDialog(AttendantInformation currenAttendant) {
        String prompt = "آیا تمایل دارید خروج فرد حاضر را ثبت کنید؟";
        if (currenAttendant != null) {
            if (currenAttendant.isAnonymous()) {
                prompt += "\r\n" + "ثبت شده به صورت ناشناس";
            } else {
                prompt += "\r\n" + currenAttendant.getCompleteName();
                if (currenAttendant.isCustomer()) {
                    String subscriptionCode = currenAttendant.getSubscriptionCode();
                    if (subscriptionCode != null) {
                        prompt += "\r\n" + "کد اشتراک " + subscriptionCode;
                    }
                }
            }
        }
        TwoWayQuestionDialog dialog = new TwoWayQuestionDialog(
                this,
                prompt,
                "ثبت خروج",
                "بازگشت",
                true,
                REMOVE_CURRENT_ATTENDANT
        );
        dialog.show();
    }

    /**
     * Stores the anonymous model in the static field before sending it, so a failed submission can
     * be retried with the same model.
     */
    private void submitPresenceOfAnonymousAttendant(String positionId) {
        submittedAttendantInformation = new SubmitAttendantModel(positionId, true, "", "", false, -1, false, -1, "", "-1");
        dataCenterSubmitPersonInformation(submittedAttendantInformation);
    }

    /**
     * The argument may be null; then only the generic message is shown.
     */
    private void retryQueryPersonInformationByMobileNumber(WebServiceResult<PersonSummary> webServiceResultPersonSummary) {
        String errorDescription = "خطا در دریافت اطلاعات فرد مرتبط با شماره موبایل وارد شده";
        String errorDescriptionWithDetails = errorDescription;
        if (webServiceResultPersonSummary != null && webServiceResultPersonSummary.getErrorDescription() != null && !webServiceResultPersonSummary.getErrorDescription().equalsIgnoreCase("null"))
            errorDescriptionWithDetails += "\r\n" + webServiceResultPersonSummary.getErrorDescription() + "\r\n" + "کدخطا:" + webServiceResultPersonSummary.getErrorCode();

        TwoWayQuestionDialog dialog = new TwoWayQuestionDialog(
                this,
                errorDescriptionWithDetails,
                "تلاش مجدد",
                "بازگشت",
                false,
                RETRY_QUERY_PERSON_BY_MOBILE_NUMBER
        );
        dialog.show();
    }

    /**
     * Used when the lookup succeeded but returned no person summary; the dialog offers the same
     * retry id as the detailed variant.
     */
    private void retryQueryPersonInformationByMobileNumber() {
        String errorDescription = "خطا در دریافت اطلاعات فرد مرتبط با شماره موبایل وارد شده - خطای غیرمنتظره";
        TwoWayQuestionDialog dialog = new TwoWayQuestionDialog(
                this,
                errorDescription,
                "تلاش مجدد",
                "بازگشت",
                false,
                RETRY_QUERY_PERSON_BY_MOBILE_NUMBER
        );
        dialog.show();
    }

    /**
     * The subscription code line appears only for a person found among subscribers with a
     * non-empty code.
     */
    private void displayCurrentAttendantInformation(PersonSummary personSummary) {
        String prompt = "مشتری پیدا شد" + "\r\n" +
                "«" + personSummary.getFullNameToDisplay() + "»";
        if (personSummary.isItFoundAmongSubscribers() && personSummary.getSubscriptionCode() != null && !personSummary.getSubscriptionCode().equals("")) {
            prompt += "\r\n" + "کد اشتراک: " + personSummary.getSubscriptionCode();
        }
        TwoWayQuestionDialog dialog = new TwoWayQuestionDialog(
                this,
                prompt,
                "ثبت حضور",
                "ثبت ناشناس",
                true,
                SUBMIT_ATTENDANCE_OF_PERSON
        );
        // Cancelling this dialog goes back to asking for the mobile number; its buttons, which
        // also dismiss it, answer through jobDone.
        dialog.setOnCancelListener(arg0 -> {
            askForCurrentAttendantMobileNumber();
        });
        dialog.show();
    }

    /**
     * Looks up the person for a mobile number on a worker thread; the reply arrives as
     * QUERY_PERSON_BY_MOBILE_NUMBER.
     */
    private void queryCurrentAttendantMobileNumber(String mobileNumber) {
        Task task = new Task() {
            @Override
            public Object runTask() {
                WebServiceResult<PersonSummary> personSummaryWebServiceResult = DataCenter.queryPersonInformationByMobileNumber(mobileNumber);
                return personSummaryWebServiceResult;
            }
        };
        Agent agent = new Agent(task, QUERY_PERSON_BY_MOBILE_NUMBER, this, "لطفا منتظر بمانید...");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Registers the person found by the mobile lookup. The family name comes from the summary's
     * name without title, falling back to "". personSummary is dereferenced directly, so it must
     * be set when this runs.
     */
    private void submitPresenceOfAttendant(String positionId) {
        familyNameToSubmit = "";
        String mobileNumber = mobileNumberEnteredForQuery;
        String familyName = "";
        if (personSummary != null && personSummary.getNameWithoutTitle() != null) {
            familyName = personSummary.getNameWithoutTitle();
        }
        familyNameToSubmit = familyName;
        boolean isItSubscriber = personSummary.isItFoundAmongSubscribers();
        long companyPersonID = personSummary.getId();
        boolean isItAnonymous = false;
        submittedAttendantInformation = new SubmitAttendantModel(positionId,
                isItAnonymous,
                mobileNumber, familyNameToSubmit,
                isItSubscriber,
                companyPersonID,
                personSummary.isItOnlyFoundInPreviousAttendant(),
                personSummary.getAttendantID(),
                personSummary.getNameWithoutTitle(), personSummary.getSubscriptionCode());
        dataCenterSubmitPersonInformation(submittedAttendantInformation);
    }

    /**
     * Same as submitPresenceOfAttendant, but the family name is the one typed into the dialog. The
     * ids and flags still come from the not-found summary returned by the lookup.
     */
    private void submitPresenceOfNewAttendant(String positionId, String familyName) {
        familyNameToSubmit = familyName;
        String mobileNumber = mobileNumberEnteredForQuery;
        boolean isItSubscriber = personSummary.isItFoundAmongSubscribers();
        long companyPersonID = personSummary.getId();
        boolean isItAnonymous = false;
        submittedAttendantInformation = new SubmitAttendantModel(
                positionId,
                isItAnonymous,
                mobileNumber,
                familyNameToSubmit,
                isItSubscriber,
                companyPersonID,
                personSummary.isItOnlyFoundInPreviousAttendant(),
                personSummary.getAttendantID(),
                personSummary.getNameWithoutTitle(), personSummary.getSubscriptionCode());
        dataCenterSubmitPersonInformation(submittedAttendantInformation);
    }

    private void askForCurrentAttendantMobileNumber() {
        String title = "موبایل فرد حاضر در این میز را وارد کنید";
        String hint = "09....";
        String promptForWrongMobileNumberFormat = "شماره موبایل وارد شده صحیح نیست";
        String promptForEmptyMobileNumber = "شماره موبایل نمی تواند خالی باشد";
        // The pattern accepts exactly eleven digits starting with 09, for example 09 followed by
        // nine more digits; a ten-digit or +98-prefixed number is rejected. The answer returns as
        // GET_CURRENT_ATTENDANT_MOBILE_NUMBER.
        TwoWayEditTextDialog dialog = new TwoWayEditTextDialog(
                this,
                title,
                "ثبت",
                "ثبت ناشناس",
                true,
                hint,
                true,
                "^[0][9][0-9]{9}$",
                promptForWrongMobileNumberFormat,
                true,
                promptForEmptyMobileNumber,
                true,
                GET_CURRENT_ATTENDANT_MOBILE_NUMBER,
                11);
        // Cancelling or dismissing this dialog finishes the activity.
        dialog.setOnCancelListener(arg0 -> {
            finish();
        });
        dialog.setOnDismissListener(arg0 -> {
            finish();
        });
        dialog.show();

    }

    /**
     * Asks for a family name with no format check beyond rejecting empty text; the answer returns
     * as SUBMIT_CURRENT_ATTENDANT_BY_GIVEN_FAMILY_NAME.
     */
    private void askForCurrentAttendantFamilyName() {
        String title = "نام خانوادگی فرد حاضر در این میز را ثبت کنید";
        String hint = "";
        String promptForEmptyString = "نام خانوادگی نمی تواند خالی باشد";
        TwoWayEditTextDialog dialog = new TwoWayEditTextDialog(
                this,
                title,
                "ثبت",
                "ثبت ناشناس",
                false,
                hint,
                false,
                "",
                "",
                true,
                promptForEmptyString,
                true,
                SUBMIT_CURRENT_ATTENDANT_BY_GIVEN_FAMILY_NAME);
        dialog.show();
    }
    //endregion

    private void initPrinting() {
    }

    /**
     * Set by the two print-related buttons; the ORDER_SUBMIT branch reads it to choose between
     * printing and closing.
     */
    private boolean wantPrinting;

    /**
     * Printer type 2 prints at the cash box synchronously and returns. Other types refresh the
     * position status on a worker thread, save the order sum in a static field and fetch the
     * sub-invoice, and the GET_FACTOR_INFORMATION branch of jobDone handles the result.
     */
    private void print() {
        int printer = PreferencesUtils.getSelectedPrinter();
        Log.d(TAG, "printer: " + printer);
        if (printer == 2) {
            String printResult = DataCenter.cashBoxPrint("" + position.getId());
            Log.d(TAG, "jobDone: print result=" + printResult);
            return;
        } else if (printer == 0) {
            ToastUtils.showShortToast(context, "لطفا ابتدا از بخش تنظیمات نوع پرینتر را مشخص کنید");
        }
        String id = "" + position.getId();
        Log.d(TAG, "jobDone: positionId id=" + id);
        Task task = new Task() {
            @Override
            public Object runTask() {
                try {
                    // Fetches the status twice, once as display text and once as an English CSV;
                    // jobDone later checks release rights with the English form.
                    String lastStatusPersian = DataCenter.getPositionStatus("" + position.getId(), true);
                    String lastStatusEnglishCSVString = DataCenter.getPositionStatus("" + position.getId(), false);
                    position.setStatus(lastStatusPersian);
                    position.setEnglishStatus(lastStatusEnglishCSVString);
                    // Must run inside this task before it returns, because jobDone reads the
                    // static result it stores.
                    processTotalAmountAndServiceDetails();
                    return DataCenter.getSubFactor(id);
                } catch (Exception e) {
                    ErrorLoggingUtils.reportNonFatalCrash(e);
                }
                return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
            }
        };
        Agent agent = new Agent(task, GET_FACTOR_INFORMATION, this, "در حال دریافت اطلاعات...");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Static, so it is shared across instances; print's task writes it and
     * processTotalFactorAmountWebServiceResult reads it on the reply.
     */
    private static WebServiceResult<AmountOfValuesToPay> webServiceReusltFactorAmount = null;

    private void processTotalAmountAndServiceDetails() {
        webServiceReusltFactorAmount = DataCenter.getOrderSum("" + position.getId(), false);
    }

    /**
     * Returns -1 for any error, 1 when the time-based service fee is still pending (printing has
     * to happen at the cash box), and 0 when printing can go on. Two specific error codes get
     * warning toasts; all others show the code and description.
     */
    private int processTotalFactorAmountWebServiceResult() {
        final String prompt = "خطا در دریافت جزئیات فاکتور";
        if (webServiceReusltFactorAmount == null) {
            ToastUtils.showMagicLongToast(this, prompt + " - کد 124", ToastUtils.MagicToastType.Error);
            return -1;
        }
        if (webServiceReusltFactorAmount.getErrorCode() != 0) {
            if (webServiceReusltFactorAmount.getErrorCode() == -80166) {
                ToastUtils.showMagicLongToast(OrderNewActivity.context, webServiceReusltFactorAmount.getErrorDescription(), ToastUtils.MagicToastType.Warning);
            } else if (webServiceReusltFactorAmount.getErrorCode() == -80159) {
                ToastUtils.showMagicLongToast(OrderNewActivity.context, getString(R.string.FOR_PRINTING_PLEASE_REFER_TO_CASHBOX), ToastUtils.MagicToastType.Warning);
            } else {
                ToastUtils.showMagicLongToast(this, prompt + " " + webServiceReusltFactorAmount.getErrorCode() + ":" + webServiceReusltFactorAmount.getErrorDescription(), ToastUtils.MagicToastType.Error);
            }
            return -1;
        } else {
            // All three parts must be present: the result, its customerDebt and its factorValue,
            // or the reply is treated as missing headings.
            if (webServiceReusltFactorAmount.getResult() != null && webServiceReusltFactorAmount.getResult().customerDebt != null && webServiceReusltFactorAmount.getResult().factorValue != null) {
                BigDecimal discountValue = webServiceReusltFactorAmount.getResult().factorValue;
                BigDecimal customerDebtValue = webServiceReusltFactorAmount.getResult().customerDebt;
                if (webServiceReusltFactorAmount.getResult().serviceValueIsPendingToFinalCalculation) {
                    ToastUtils.showMagicLongToast(this, "حق سرویس زمانی در سفارشگیر قابل محاسبه نیست و برای چاپ فاکتور باید به صندوق مراجعه کنید", ToastUtils.MagicToastType.Info);
                    return 1;
                }
            } else {
                ToastUtils.showMagicLongToast(this, prompt + " - سرفصلهای فاکتور ارسال نشده است", ToastUtils.MagicToastType.Error);
                return -1;
            }
        }
        return 0;
    }

    /**
     * Returns this activity as the context for the CEO interface.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Reloads the order from the server after a total mismatch, writes it into this activity's own
     * intent extras, and calls reloadPage again, so the page rebuilds in edit mode from current
     * server data.
     */
    private void updateFactor(PositionModel.Position position) {
        try {
            Log.d(TAG, "updateFactor");
            WaitMethodClassResult orderFormWebServiceResult = DataCenter.getOrder("" + position.getId());

            // For getOrder, errorCode 1 means success, unlike WebServiceResult, where 0 does.
            if (orderFormWebServiceResult.errorCode != 1) {
                MainActivity.showFetchOrderError(this, orderFormWebServiceResult);
                return;
            }

            JSONObject orderForm = new JSONObject(orderFormWebServiceResult.result);
            Integer customerCount = null;
            String lastEditedTime = "";
            List<OrderHolderModel> orderHolderList = new ArrayList<>();
            long orderNo = -1, orderId = -1;
            // A JSONException inside this block is reported and skipped, so the extras below may
            // carry the initial values of customerCount, the ids and the order list.
            try {
                customerCount = orderForm.getInt("CustomerCount");
                orderNo = orderForm.getLong("FctNO");
                orderId = orderForm.getLong("FctID");
                lastEditedTime = orderForm.getString("LastEditedTime");

                JSONArray order = orderForm.getJSONArray("Order");
                WebServiceResult<List<OrderHolderModel>> webServiceResultParseOrder = DataCenter.parseOrder(order);
                if (webServiceResultParseOrder.getErrorCode() != 0) {
                    ToastUtils.showMagicLongToast(this, webServiceResultParseOrder.getErrorDescription(), ToastUtils.MagicToastType.Error);
                    return;
                }
                orderHolderList = webServiceResultParseOrder.getResult();
                if (orderHolderList == null) {
                    ToastUtils.showMagicLongToast(this, "خطا در دریافت جزئیات سفارشparseOrder", ToastUtils.MagicToastType.Error);
                    return;
                }
            } catch (JSONException e) {
                ErrorLoggingUtils.reportNonFatalCrash(e);
                e.printStackTrace();
            }
            // getIntent returns the intent this activity was started with, so these puts change
            // the extras reloadPage reads next. IS_EDIT is set to true even when the screen began
            // as a new order.
            Intent intent = getIntent();
            final String originKey = SafeBox.put(orderHolderList);
            intent.putExtra(ORDER_KEY, originKey);
            intent.putExtra(CUSTOMER_COUNT, customerCount);
            intent.putExtra(POSITION_ID, "" + position.getId());
            intent.putExtra(CATEGORY_ID, position.getPositionCategory().getId());
            intent.putExtra(ORDER_NO, orderNo);
            intent.putExtra(ORDER_ID, orderId);
            intent.putExtra(IS_EDIT, true);
            intent.putExtra(LAST_EDITED_TIME, lastEditedTime);
            intent.putExtra(IS_EDITABLE, isEditable);

            reloadPage(false);
            Toast.makeText(this, "مغایرت مبلغ فاکتور با سرور، مبلغ فاکتور بروزرسانی شد.", Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            ErrorLoggingUtils.reportNonFatalCrash(e);
            e.printStackTrace();
            ToastUtils.showMagicLongToast(this, "خطا در دریافت جزئیات سفارشupdateFactor", ToastUtils.MagicToastType.Error);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Asks the server who is seated at the current position; the reply arrives as
     * GET_CURRENT_ATTENDANT_INFORMATION.
     */
    private void fetchCurrentAttendantInformation() {
        Task task = new Task() {
            @Override
            public Object runTask() {
                WebServiceResult<AttendantInformation> webServiceResult = DataCenter.getInfomrationOfPersonRelatedToThisDesk(position);
                return webServiceResult;
            }
        };
        Agent agent = new Agent(task, GET_CURRENT_ATTENDANT_INFORMATION, this, "لطفا منتظر بمانید...");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private Toast negativeFoodAmountToast;

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the stock warning toast if one was kept, so it does not stay on screen after the
        // activity is stopped.
        if (negativeFoodAmountToast != null) {
            negativeFoodAmountToast.cancel();
        }
    }

    /**
     * Stores whether to show the result dialog, then fetches and registers the reservation person
     * using deposit.id. deposit must be set, because the task dereferences it.
     */
    private void fetchReservationPersonInformationAndDisplayIt(int customerId, boolean showDialogAfterFetchInformatin) {
        this.showReservationPersonInformationDialog = showDialogAfterFetchInformatin;
        Task task = new Task() {
            @Override
            public Object runTask() {
                WebServiceResult<AttendantInformation> webServiceResult = DataCenter.fetchReservationPersonInformationAndSubmit(customerId, deposit.id, position.getId());
                return webServiceResult;
            }
        };
        Agent agent = new Agent(task, FETCH_AND_SUBMIT_RESERVATION_PERSON, this, "لطفا منتظر بمانید...");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class PersonButtonClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // With a deposit, the reservation person is fetched again and shown. Without an
            // attendant, the user is asked for a mobile number. Otherwise the change-person dialog
            // opens.
            if (deposit != null) {
                fetchReservationPersonInformationAndDisplayIt(deposit.customerId, true);
            } else if (currenAttendant == null) {
                ToastUtils.showMagicShortToast(OrderNewActivity.this.getApplicationContext(), "هنوز فردی ثبت نشده است", ToastUtils.MagicToastType.Info);
                askForCurrentAttendantMobileNumber();
            } else {
                showChangePersonDialog(currenAttendant);
            }
        }
    }

    private class RemovePersonButtonClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (currenAttendant == null) {
                ToastUtils.showMagicShortToast(OrderNewActivity.this.getApplicationContext(), "هنوز فردی ثبت نشده است", ToastUtils.MagicToastType.Info);
            } else {
                showRemovePersonDialog(currenAttendant);
            }
        }
    }

    /**
     * Shows the person buttons only when attendant tracking is on. The details icon reads
     * account_plus_outline when nobody is seated, and account_outline for a reservation or a
     * seated attendant. The remove button appears only for a seated attendant without a deposit,
     * and turns INVISIBLE (keeping its space) once factorNo is above 0.
     */
    void updateVisibilityOfPersonButtons() {
        if (imageViewPersonDetails != null) {
            if (!GlobalValues.SHOULD_ASK_DESK_ATTENDANT) {//grids only
                imageViewPersonDetails.setVisibility(View.GONE);
                viewPersonButton.setVisibility(View.GONE);
            } else {
                if (deposit != null) {//reservation
                    imageViewPersonDetails.setVisibility(View.VISIBLE);
                    viewPersonButton.setVisibility(View.VISIBLE);
                    imageViewPersonDetails.setImageResource(R.drawable.account_outline);
                } else {
                    if (currenAttendant == null) {
                        imageViewPersonDetails.setVisibility(View.VISIBLE);
                        viewPersonButton.setVisibility(View.VISIBLE);
                        imageViewPersonDetails.setImageResource(R.drawable.account_plus_outline);
                    } else {
                        imageViewPersonDetails.setVisibility(View.VISIBLE);
                        imageViewPersonDetails.setImageResource(R.drawable.account_outline);
                        viewPersonButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        if (imageViewPersonRemove != null) {
            //it should hide only when the factor no is set
            imageViewPersonRemove.setImageResource(R.drawable.account_minus_outline);
            if (!GlobalValues.SHOULD_ASK_DESK_ATTENDANT) {//grids only
                imageViewPersonRemove.setVisibility(View.GONE);
                viewPersonRemoveButton.setVisibility(View.GONE);
            } else {
                if (deposit != null) {//reservation
                    imageViewPersonRemove.setVisibility(View.GONE);
                    viewPersonRemoveButton.setVisibility(View.GONE);
                } else {
                    if (currenAttendant == null) {
                        imageViewPersonRemove.setVisibility(View.GONE);
                        viewPersonRemoveButton.setVisibility(View.GONE);
                    } else {
                        if (factorNo > 0) {
                            imageViewPersonRemove.setVisibility(View.INVISIBLE);
                            viewPersonRemoveButton.setVisibility(View.INVISIBLE);
                        } else {
                            imageViewPersonRemove.setVisibility(View.VISIBLE);
                            viewPersonRemoveButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Also restyles the button; the click handler reads the flag through isPositionButtonEnabled.
     */
    void makePositionButtonEnabled() {
        positionButtonIsEnabled = true;
        updateTheButtonLookAccordingToButtonStatus();
    }

    void makePositionButtonDisabled() {
        positionButtonIsEnabled = false;
        updateTheButtonLookAccordingToButtonStatus();
    }

    /**
     * Enabled uses the enabled background, white text and a white icon; disabled uses the disabled
     * background, black text and a different icon. Each view is null-checked, so this can run
     * before the views are found.
     */
    private void updateTheButtonLookAccordingToButtonStatus() {
        if (btnChoosePosition != null) {
            if (isPositionButtonEnabled() == true) {
                if (backgroundChoosePosition != null)
                    backgroundChoosePosition.setBackgroundResource(R.drawable.position_button_background_enabled);
                setPositionButtonColor(R.color.white);
                setPositionImageIcon(R.drawable.ic_table_white);
            } else {
                if (backgroundChoosePosition != null)
                    backgroundChoosePosition.setBackgroundResource(R.drawable.position_button_background_disabled);
                setPositionButtonColor(R.color.text_black);
                setPositionImageIcon(R.drawable.ic_table_positive);
            }
        }
    }

    private void setPositionImageIcon(int drawableResource) {
        if (imageViewPosition != null)
            imageViewPosition.setImageResource(drawableResource);
    }

    private void setPositionButtonTitle(String positionTitle) {
        if (btnChoosePositionTitleTextView != null)
            btnChoosePositionTitleTextView.setText(positionTitle);
    }

    private void setPositionButtonColor(int colorResource) {
        if (btnChoosePositionTitleTextView != null)
            btnChoosePositionTitleTextView.setTextColor(ContextCompat.getColor(this, colorResource));
    }

    boolean isPositionButtonEnabled() {
        return positionButtonIsEnabled;
    }

    /**
     * Gson exclusion strategy that skips any field whose name is in the given list, in every class
     * it serialises; class-level skipping is never used.
     */
    class FieldNameJsonExclustionStrategy implements ExclusionStrategy {

        private String[] fieldNames;
        private Class<?> c;

        public FieldNameJsonExclustionStrategy(String[] fieldNames) throws SecurityException, NoSuchFieldException, ClassNotFoundException {
            this.fieldNames = fieldNames;
        }

        public boolean shouldSkipClass(Class<?> arg0) {
            return false;
        }

        /**
         * Matches by field name only, so a listed name is skipped in every nested class too. A
         * null list skips nothing.
         */
        public boolean shouldSkipField(FieldAttributes f) {

            if (fieldNames != null) {
                for (String skipName : fieldNames) {
                    if (f.getName().equals(skipName)) {
                        return true;
                    }
                }
            }

            return false;
        }

    }

    /**
     * Returns the row stored by the order-list click handler just before FoodCommentActivity is
     * started.
     */
    public OrderHolderModel getHolderModel() {
        return aOrderHolderModel;
    }

    OrderHolderModel aOrderHolderModel;

    public void setaOrderHolderModel(OrderHolderModel aOrderHolderModel) {
        this.aOrderHolderModel = aOrderHolderModel;
    }

    /**
     * Static, so it refers to the latest instance created; several toasts in this class use it as
     * their context.
     */
    public static OrderNewActivity context;
    /**
     * Only the base of the id; each request adds the value of fetchFactorAmountRequests to it.
     */
    public static final String FETCH_FACTOR_AMOUNT = "fetchFactorAmount";
    // Counts the total requests, so that only the reply to the latest one is shown.
    private int fetchFactorAmountRequests = 0;
    public static final String ORDER_SUBMIT = "ORDER_SUBMIT";
    /**
     * jobDone matches this id with startsWith, while most other ids use equals or
     * equalsIgnoreCase.
     */
    public static final String GET_FACTOR_INFORMATION = "getFactor";
    public static final String UPDATE_FACTOR = "UPDATE-FACTOR";
    public static final String GET_CURRENT_ATTENDANT_INFORMATION = "GET-CURRENT-PERSON";
    private static final String FETCH_AND_SUBMIT_RESERVATION_PERSON = "FETCH_AND_SUBMIT_RESERVATION_PERSON ";
    public static final String GET_CURRENT_ATTENDANT_MOBILE_NUMBER = "GET-CURRENT-ATTENDANT-MOBILE-NUMBER";
    private static final String QUERY_PERSON_BY_MOBILE_NUMBER = "QUERY-PERSON-BY-MOBILE-NUMBER";
    private static final String SUBMIT_ATTENDANCE_OF_PERSON = "SUBMIT-ATTENDANCE-OF-PERSON";
    public static final String SUBMIT_ATTENDANT_PRESCENCE = "SUBMIT-ATTENDANT-PRESCENCE";
    public static final String SUBMIT_ATTENDANT_LEAVE = "SUBMIT-ATTENDANT-LEAVE";
    private static final String SUBMIT_CURRENT_ATTENDANT_BY_GIVEN_FAMILY_NAME = "SUBMIT-CURRENT-ATTENDANT-BY-GIVEN-FAMILY-NAME";
    public static final String RETRY_GET_RESERVATION_PERSON = "RETRY-GET-RESERVATION-PERSON";
    private static final String RETRY_GET_CURRENT_ATTENDANT_INFORMATION = "RETRY-GET-CURRENT-PERSON";
    private static final String RETRY_QUERY_PERSON_BY_MOBILE_NUMBER = "RETRY-QUERY-PERSON-BY-MOBILE-NUMBER";
    private static final String RETRY_SUBMIT_ATTENDANT_PRESCENCE = "RETRY-SUBMIT-ATTENDANT-PRESCENCE";
    private static final String DIALOG_SHOW_RESERVATION_ATTENDANT_INFORMATION = "DIALOG-SHOW-RESERVATION-INFRMATION";
    public static final String EXIT_REQUEST_ID = "EXIT";
    private static final String RETRY_UPDATE_REQUEST = "RETRY-UPDATE";
    /**
     * Same string as EXIT_REQUEST_ID, so the exit dialog's answer is caught by the
     * EXIT_REQUEST_IDENTIFIER branch of jobDone.
     */
    private static final String EXIT_REQUEST_IDENTIFIER = EXIT_REQUEST_ID;
    private static final String CHANGE_CURRENT_ATTENDANT = "CHANGE-CURRENT-ATTENDANT";
    private static final String REMOVE_CURRENT_ATTENDANT = "REMOVE-CURRENT-ATTENDANT";
    private static final String RETRY_SUBMIT_ATTENDANT_LEAVE = "RETRY-SUBMIT-ATTENDANT-LEAVE";
    public static final String UPDATE_FOOD_MODEL = "UPDATE_FOOD_MODEL";
    public static final String RELOCATE_ATTENDANT = "RELOCATE_ATTENDANT";

    /**
     * Index of the order row tapped for comment editing, stored next to aOrderHolderModel.
     */
    int OrderPOsition;

    /**
     * Serialises orderHolderList with Gson, leaving out foodCategory and isSelected, so that
     * selecting a row does not count as a change in the exit check.
     */
    String getOrdersJsonString(){
        String returnValue="[]";
        try {

            Gson gson = new GsonBuilder().setExclusionStrategies(new FieldNameJsonExclustionStrategy(new String[]{"foodCategory","isSelected"})).create();
            String CustomerOrderListJson = gson.toJson(orderHolderList);
            return  CustomerOrderListJson;
        } catch (NoSuchFieldException e) {
            // The strategy's constructor declares these checked exceptions; here they are rethrown
            // unchecked rather than swallowed.
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            // Any other failure returns "[]", the same value reloadPage first stores in
            // orderAtStart.
            return returnValue;
        }
    }
}
