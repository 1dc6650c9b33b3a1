/*
 * Builds or edits one order for one seating position, showing its food lines in a list along with
 * the customer count and a running total. Intent extras set the mode: reloadPage reads the
 * position, the edit flag, the stored order and the editability, then attaches the adapter and
 * sets up the buttons. Foods, line edits and the position are chosen in other activities, and
 * their results come back through onActivityResult under request codes 0, 1 and 2. Menu, picker
 * and save callbacks arrive in jobDone by tag. Each change ends in update, which asks DataCenter
 * for the total.
 */
package com.dalbelix.saffron;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbelix.saffron.adapter.OrderFoodListAdapter;
import com.dalbelix.saffron.component.menu.MenuDialog;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.dialog.FoodCommentDialog;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.model.CommentModel;
import com.dalbelix.saffron.model.FoodModel;
import com.dalbelix.saffron.model.MenuModel;
import com.dalbelix.saffron.model.OrderHolderModel;
import com.dalbelix.saffron.model.PositionModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import leo.utils.SafeBox;
import leo.utils.StringUtils;
import leo.utils.agent.Agent;
import leo.utils.task.Task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the callback target to Agent and MenuDialog, and jobDone tells their callbacks
 * apart by tag.
 */
public class OrderActivity extends AppCompatActivity implements CEO {

    private TextView                txtTotalAmount;
    private TextView                txtPosition;
    private TextView                txtCustomerCount;
    private Button                  btnAddFood;
    private Button                  btnConfirm;
    private Button                  btnInc;
    private Button                  btnDec;
    private Button                  btnChoosePosition;
    private ListView                lstOrder;

    private TextView                txtOrderId;

    /**
     * The adapter over the current order lines. Its data list is what gets totalled, saved and
     * sent to the food selector, and reloadPage replaces the adapter in edit mode.
     */
    private OrderFoodListAdapter    ofla;

    private static LayoutInflater   inflater = null;
    private List<OrderHolderModel>  orderHolderList = new ArrayList<>();
    /**
     * Holds the last total computed by update and is sent as-is to persistOrder, so it must be
     * recomputed after any change to the lines, the count or the position.
     */
    private BigDecimal              totalAmount = BigDecimal.ZERO;
    /**
     * Null until a position is given in the extras or picked. Confirm refuses to save while it is
     * null, and the selectors receive "-1" in place of an id.
     */
    private PositionModel.Position  position = null;
    /**
     * Starts at 1, and btnDec keeps it at 1 or more.
     */
    private Integer                 customerCount = 1;
    /**
     * True when the screen opens on an existing order. Its negation is passed to the total
     * calculation, and it skips the customer count format check in confirm.
     */
    private Boolean                 isEdit = false;
    /**
     * Read from the extras in edit mode and sent back with persistOrder on save.
     */
    private String                  lastEditedTime = "";
    /**
     * Bound to the main looper, so work posted through getHandler runs on the UI thread.
     */
    Handler                         handler = new Handler(Looper.getMainLooper());

    /**
     * Has three states. Null means no rule was given, and only an explicit false makes the screen
     * read-only.
     */
    Boolean isEditable = null;
    /**
     * The priced comment options, loaded once in onCreate and handed to each FoodCommentDialog.
     */
    List<CommentModel> commentModelList;

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 17 and above, gives the configuration an English locale for layout direction, so
        // the layout direction follows it rather than the device language.
        if (Build.VERSION.SDK_INT >= 17) {
            Configuration config = getResources().getConfiguration();
            config.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        setContentView(R.layout.activity_order);
        txtTotalAmount      = (TextView)findViewById(R.id.txtTotalAmount);
        txtPosition         = (TextView)findViewById(R.id.txtPosition);
        txtCustomerCount    = (TextView)findViewById(R.id.txtCustomerCount);
        txtOrderId          = (TextView)findViewById(R.id.txtOrderId);
        btnAddFood          = (Button)  findViewById(R.id.btnAdd);
        btnConfirm          = (Button)  findViewById(R.id.btnConfirm);
        btnInc              = (Button)  findViewById(R.id.btnInc);
        btnDec              = (Button)  findViewById(R.id.btnDec);
        btnChoosePosition   = (Button)  findViewById(R.id.btnChoosePosition);
        // A placeholder adapter with position id "-1" for a new order. reloadPage swaps in one
        // bound to the real position when editing.
        ofla                = new OrderFoodListAdapter(orderHolderList,OrderActivity.this,"-1");

        commentModelList = DataCenter.getPricedComments();

        reloadPage();
    }

    /**
     * Refreshes the rows and the total only when comment costs are enabled, because only then do
     * comments affect prices.
     */
    public void updateOrderList() {

        if (DataCenter.isCommentCostEnable) {

            ofla.updateItems();
            update(); // بروزرسانی مجموع مبلغ
        }
    }


    private void reloadPage(){
        // updateFactor runs this again after rewriting the intent extras, so every value here must
        // come from getIntent and the steps must be safe to repeat.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // The returned position is used at once for the label, so callers must supply both the
            // position id and the category id.
            position = PositionModel.getPosition(extras.getString(SaffaronConstants.ActivityKeys.POSITION_ID), extras.getString(SaffaronConstants.ActivityKeys.CATEGORY_ID));
            txtPosition.setText(position.getPositionCategory().getName() + " / " + position.getTitle());
            isEdit = extras.getBoolean(SaffaronConstants.ActivityKeys.IS_EDIT);
            if (isEdit){
                // The order list travels through SafeBox under a key rather than inside the
                // bundle. The adapter is rebuilt around it with the real position id.
                orderHolderList     = (List<OrderHolderModel>)SafeBox.get(extras.getString(SaffaronConstants.ActivityKeys.ORDER_KEY));
                ofla                = new OrderFoodListAdapter(orderHolderList,OrderActivity.this,position.getId());
                customerCount       = extras.getInt(SaffaronConstants.ActivityKeys.CUSTOMER_COUNT);
                txtOrderId.setText("شماره فاکتور : " + extras.getString(SaffaronConstants.ActivityKeys.ORDER_ID));
                // An existing order keeps its position, so the option to choose another one is
                // hidden.
                btnChoosePosition.setVisibility(View.GONE);
                lastEditedTime      = extras.getString(SaffaronConstants.ActivityKeys.LAST_EDITED_TIME);
            }
            // A null stored by updateFactor keeps the current editability.
            if (!extras.containsKey(SaffaronConstants.ActivityKeys.IS_EDITABLE) || extras.get(SaffaronConstants.ActivityKeys.IS_EDITABLE) != null) {
                isEditable = extras.getBoolean(SaffaronConstants.ActivityKeys.IS_EDITABLE);
            }
        }

        // The adapter is attached only after the extras are read, so edit mode shows the stored
        // lines instead of the empty placeholder.
        lstOrder     = (ListView)findViewById(R.id.lstOrder);
        lstOrder.setAdapter(ofla);

        // Read-only mode hides the editing buttons and sets no row click listener. confirm_OnClick
        // later detects this mode from the hidden add button.
        if (isEditable != null && isEditable == false){
            btnAddFood.setVisibility(View.GONE);
            btnInc.setVisibility(View.GONE);
            btnDec.setVisibility(View.GONE);
            btnChoosePosition.setVisibility(View.GONE);
        }else{
            lstOrder.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, final View view, final int position, long id) {
                    // Each menu entry carries the clicked row index as its last argument and an id
                    // of "0", "1" or "2". jobDone receives the index as result and the id as tag2.
                    ArrayList<MenuModel> menu = new ArrayList<>();
                    menu.add(new MenuModel("ویرایش",null,"#BDBDBD","0",null,position));
                    menu.add(new MenuModel("توضیحات",null,"#BDBDBD","1",null,position));
                    menu.add(new MenuModel("حذف",null,"#BDBDBD","2",null,position));
                    new MenuDialog(OrderActivity.this,null,menu,"MENU-FOOD").show();
                }
            });
        }

        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        txtCustomerCount.setText("" + customerCount);
        // A new order has no invoice number yet, so the label is hidden while its text is blank.
        if (txtOrderId.getText().toString().trim().equals("")) {
            txtOrderId.setVisibility(View.GONE);
        }
        update();
    }

    public void addButton_OnClick(View view){
        Intent i = new Intent(OrderActivity.this,FoodSelectorActivity.class);
        i.putExtra(SaffaronConstants.ActivityKeys.ORDER, SafeBox.put(ofla.getDataList()));
        i.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, (position != null ? position.getId() : "-1"));
        startActivityForResult(i, 0);
    }

    public void selectPosition_OnClick(View view) {
        startActivityForResult(new Intent(OrderActivity.this, PositionSelectorActivity.class), 2);
    }

    public void confirm_OnClick(View view) {
        // In read-only mode there is nothing to save, so confirm simply closes the screen.
        if (btnAddFood.getVisibility() == View.GONE) {
            finish();
            return;
        }
        // Checks the displayed, formatted total, so it relies on update having run after the last
        // change.
        if (txtTotalAmount.getText().toString().equals("0")) {
            Toast.makeText(OrderActivity.this, "مبلغ فاکتور نمیتواند صفر باشد", Toast.LENGTH_SHORT).show();
            return;
        }
        if (position == null) {
            Toast.makeText(OrderActivity.this, "لطفا مکان سفارش را انتخاب کنید", Toast.LENGTH_SHORT).show();
            return;
        }

        if (ofla.getCount() == 0) {
            Toast.makeText(OrderActivity.this, "لطفا سفارش مشتری را وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only new orders are checked, and blank text passes. For example "12" passes, while "0"
        // and "05" fail because the first digit must be 1 to 9.
        if (!isEdit && (txtCustomerCount.getText() != null && !txtCustomerCount.getText().toString().trim().equals("") && !txtCustomerCount.getText().toString().matches("^[1-9]\\d*$"))) {
            Toast.makeText(OrderActivity.this, "لطفا تعداد مشتریان را به صورت صحیح و عددی وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }

        // Saves on a pool thread behind a waiting message, and jobDone handles the outcome under
        // the "ORDER" tag.
        Task task = new Task() {
            @Override
            public Object runTask() {
                return DataCenter.persistOrder(position, ofla.getDataList(), customerCount, isEdit, totalAmount, lastEditedTime);
            }
        };
        new Agent(task, "ORDER", this, "لطفا منتظر بمانید...").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 0 adds one line from the food selector. A null data means the selector closed
        // without a choice.
        if (requestCode == 0) {
            if (data != null) {
                String foodId = data.getExtras().getString(SaffaronConstants.ActivityKeys.FOOD_ID);
                String categoryId = data.getExtras().getString(SaffaronConstants.ActivityKeys.CATEGORY_ID);
                Integer count = data.getExtras().getInt(SaffaronConstants.ActivityKeys.COUNT);
                ofla.addItem(new OrderHolderModel(
                        FoodModel.getFood(foodId, categoryId)
                        , count
                ));
                // When the selector asks for another item, it reopens at once with the updated
                // list, so several foods can be added one after another.
                if (Boolean.valueOf(data.getExtras().getBoolean(SaffaronConstants.ActivityKeys.ADD_NEW))) {
                    Intent i = new Intent(this, FoodSelectorActivity.class);
                    i.putExtra(SaffaronConstants.ActivityKeys.ORDER, SafeBox.put(ofla.getDataList()));
                    i.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, (position != null ? position.getId() : "-1"));
                    startActivityForResult(i, 0);
                }
            }
        }  else if (requestCode == 1) {
            if (data != null) {
                String foodId = data.getExtras().getString(SaffaronConstants.ActivityKeys.FOOD_ID);
                String categoryId = data.getExtras().getString(SaffaronConstants.ActivityKeys.CATEGORY_ID);
                Integer count = data.getExtras().getInt(SaffaronConstants.ActivityKeys.COUNT);
                Integer index = data.getExtras().getInt(SaffaronConstants.ActivityKeys.INDEX);

                // Refuses an edit that would make the food stock negative. The early return also
                // skips the final update.
                if(!DataCenter.canUserOrder((position != null ? position.getId() : "-1"), count, foodId)) {
                    Toast.makeText(OrderActivity.this, "مجاز به انجام عملیات نیستید بعلت منفی شدن موجودی غذا", Toast.LENGTH_SHORT).show();
                    return;
                }

                ofla.editItem(new OrderHolderModel(
                                FoodModel.getFood(foodId, categoryId)
                                , count)
                        , index);

                if (Boolean.valueOf(data.getExtras().getBoolean(SaffaronConstants.ActivityKeys.ADD_NEW))) {
                    Intent i = new Intent(this, FoodSelectorActivity.class);
                    i.putExtra(SaffaronConstants.ActivityKeys.ORDER, SafeBox.put(ofla.getDataList()));
                    i.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, (position != null ? position.getId() : "-1"));
                    startActivityForResult(i, 0);
                }
            }
        } else if (requestCode == 2){
            // Code 2 replaces the position and relabels it. The total is recomputed below because
            // the calculation takes the position id.
            if (data != null) {
                String positionId       = data.getExtras().getString(SaffaronConstants.ActivityKeys.POSITION_ID);
                String categoryId       = data.getExtras().getString(SaffaronConstants.ActivityKeys.CATEGORY_ID);
                Integer index           = data.getExtras().getInt(SaffaronConstants.ActivityKeys.INDEX);
                position                = PositionModel.getPosition(positionId, categoryId);
                txtPosition.setText(position.getPositionCategory().getName() + " / " + position.getTitle());
            }
        }
        // Runs for every request code, including results with null data, so the total follows the
        // current lines.
        update();
    }

    public void btnInc_OnClick(View view){
        customerCount++;
        txtCustomerCount.setText("" + customerCount);
        update();
    }
    public void btnDec_OnClick(View view){
        // Keeps the count at 1 or more: 2 becomes 1, and 1 stays 1.
        if(customerCount >= 2)
            customerCount--;
        txtCustomerCount.setText("" + customerCount);
        update();
    }

    /**
     * Recomputes the total from the adapter's lines, the new-order flag, the position id (or null)
     * and the customer count. The result is kept for persistOrder and shown formatted.
     */
    public void update(){
        List<OrderHolderModel> list = ofla.getDataList();
        totalAmount = DataCenter.calculateFactorAmount(list,!isEdit, (position == null ? null : position.getId()), customerCount);

        txtTotalAmount.setText(StringUtils.formatSimpleMoney(totalAmount.toPlainString()));
    }

    @Override
    public void jobDone(String tag, String tag2, Object  result, Object  source) {
        // The picked count arrives as text in tag2 and is parsed into customerCount.
        if (tag.equals("CUSTOMER_COUNT_PICKER")) {
            customerCount = Integer.valueOf(tag2);
            txtCustomerCount.setText(customerCount.toString());
        } else if (tag.equals("ORDER")) {
            // A null result means the save succeeded, so the screen closes. Any other result is a
            // status word or a message to show.
            if (result == null) {
                Toast.makeText(OrderActivity.this, (isEdit ? "سفارش با موفقیت ویرایش شد" :"سفارش با موفقیت ثبت شد"), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // "UPDATE" recomputes the total and informs the user, while "UPDATE-FACTOR"
                // reloads the whole order for this position.
                if (result.toString().equalsIgnoreCase("UPDATE")) {
                    update();
                    Toast.makeText(OrderActivity.this, "مغایرت مبلغ فاکتور با سرور، مبلغ فاکتور بروزرسانی شد.", Toast.LENGTH_SHORT).show();
                }else if (result.toString().equalsIgnoreCase("UPDATE-FACTOR")) {
                    updateFactor(position);
                } else {
                    Toast.makeText(OrderActivity.this, result.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (tag.equals("MENU-FOOD")) {
            ((MenuDialog)source).dismiss();
            // The row index set up by reloadPage's click listener. tag2 holds the menu entry id.
            Integer index = (Integer)result;
            // Edit opens the selector with the row's food, category, count and index under request
            // code 1, so onActivityResult can replace that row.
            if (tag2.equals("0")) {
                Intent j = new Intent(this, FoodSelectorActivity.class);
                j.putExtra(SaffaronConstants.ActivityKeys.ORDER, SafeBox.put(ofla.getDataList()));
                j.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, (position != null ? position.getId() : "-1"));
                j.putExtra(SaffaronConstants.ActivityKeys.FOOD_ID, orderHolderList.get(index).getFood().getId());
                j.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, orderHolderList.get(index).getFood().getFoodCategory().getId());
                j.putExtra(SaffaronConstants.ActivityKeys.COUNT, orderHolderList.get(index).getCount());
                j.putExtra(SaffaronConstants.ActivityKeys.IS_EDIT, isEdit);
                j.putExtra(SaffaronConstants.ActivityKeys.INDEX, index);
                startActivityForResult(j, 1);
            } else if (tag2.equals("1")) {
                FoodCommentDialog foodCommentDialog = new FoodCommentDialog(
                        this,
                        orderHolderList.get(index),
                        commentModelList
                );
                foodCommentDialog.show();
            }else if (tag2.equals("2")) {
                // Delete removes the row and recomputes the total at once.
                ofla.deleteItem(index);
                update();
            }
        }
    }

    /**
     * Fetches the order stored for this position, writes its fields into this activity's own
     * intent and runs reloadPage again, so the screen rebuilds in edit mode from that data. If the
     * order is missing, or a field is absent and parsing throws, the values not yet read keep
     * their defaults: an empty list, a null count and empty strings.
     */
    private void updateFactor(PositionModel.Position position) {
        JSONObject orderJsonObj = DataCenter.getOrder(position.getId());
        Integer customerCount = null;
        String fctNo = "";
        String lastEditedTime = "";
        List<OrderHolderModel> orderHolderList = new ArrayList<>();
        try {
            if (orderJsonObj != null ) {
                customerCount = orderJsonObj.getInt("CustomerCount");
                fctNo = orderJsonObj.getString("FctNO");
                lastEditedTime = orderJsonObj.getString("LastEditedTime");

                orderHolderList = DataCenter.parsOrder(orderJsonObj.getJSONArray("Order"));
            }
        } catch (JSONException e1) {e1.printStackTrace();}
        // The activity's own intent is changed in place, so reloadPage, which reads getIntent
        // extras, sees the new values.
        Intent intent = getIntent();
        intent.putExtra(SaffaronConstants.ActivityKeys.ORDER_KEY, SafeBox.put(orderHolderList));
        intent.putExtra(SaffaronConstants.ActivityKeys.CUSTOMER_COUNT, customerCount);
        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, position.getId());
        intent.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, position.getPositionCategory().getId());
        intent.putExtra(SaffaronConstants.ActivityKeys.ORDER_ID, fctNo);
        intent.putExtra(SaffaronConstants.ActivityKeys.IS_EDIT, true);
        intent.putExtra(SaffaronConstants.ActivityKeys.LAST_EDITED_TIME, lastEditedTime);
        // Passing the current editability keeps a read-only screen read-only across the reload,
        // and the check in reloadPage handles a null value.
        intent.putExtra(SaffaronConstants.ActivityKeys.IS_EDITABLE, isEditable);

        reloadPage();
        Toast.makeText(OrderActivity.this, "مغایرت مبلغ فاکتور با سرور، مبلغ فاکتور بروزرسانی شد.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public Context getContext() {
        // Returns the activity itself as the context for CEO callers.
        return this;
    }
}
