/*
 * Main screen after login: it lists the seating positions grouped by category in an expandable
 * list, and offers an action menu for each one built from the position's status and the user's
 * permissions. A pick in any menu or yes/no dialog comes back through jobDone under the dialog's
 * reporter id, and jobDone dispatches it. The actions are ordering, editing, linking, unlinking,
 * settlement, relocation, deleting, choosing a person and printing. Server calls are wrapped in
 * Task objects run by Agent on the thread-pool executor under their own reporter ids, and jobDone
 * also handles those ids. The fields positionId, positionTitle, factorModel and dataContainerMenu
 * carry the chosen position from one callback to the next. A timer started in onCreate
 * re-validates the session and refreshes the inbox count every 30 minutes.
 */
package com.dalbelix.saffron;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.ui.ScanningActivity;
import com.mazenrashed.printooth.utilities.Printing;
import com.mazenrashed.printooth.utilities.PrintingCallback;
import com.dalbelix.saffron.adapter.CategorizedMenuAdapter;
import com.dalbelix.saffron.adapter.OrderFoodListAdapter;
import com.dalbelix.saffron.component.menu.MenuDialog;
import com.dalbelix.saffron.component.question.TwoWayQuestionDialog;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.model.CategorizedMenuModel;
import com.dalbelix.saffron.model.FactorModel;
import com.dalbelix.saffron.model.FoodModel;
import com.dalbelix.saffron.model.IdName;
import com.dalbelix.saffron.model.MenuModel;
import com.dalbelix.saffron.model.OrderHolderModel;
import com.dalbelix.saffron.model.PositionModel;
import com.dalbelix.saffron.utils.PosUtils;
import com.dalbelix.saffron.utils.PreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import leo.utils.MainApplication;
import leo.utils.SafeBox;
import leo.utils.StringUtils;
import leo.utils.agent.Agent;
import leo.utils.task.Task;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Serves as the CEO for its dialogs and agents by supplying the main-thread handler, the context
 * and jobDone. It also listens for pull-to-refresh and receives Printooth printing callbacks.
 */
public class MainActivity extends AppCompatActivity implements CEO, SwipeRefreshLayout.OnRefreshListener, ListCallback, PrintingCallback {
    private static final String TAG = "MainActivity";
    private static LayoutInflater inflater;
    private UpdateInbox inboxUpdater;
    private FactorModel factorModel;
    private ExpandableListView lstMenu;
    /**
     * Id of the position being handled. The deposit-list task sets it on a worker thread, and the
     * settlement and print paths set it on the UI thread. The GetDepositList and getFactor
     * branches of jobDone read it.
     */
    private String positionId = null;
    private String categoryId = null;
    private Button btnInbox;
    private Button btnExit;
    private Button btnUnlink;
    private Button btnOrder;
    /**
     * Background colour of the inbox button when that background is a ColorDrawable, otherwise 0.
     */
    private int color = 0;
    /**
     * Set to the position id on every pick from a position's action menu.
     */
    public String positionIdSelected;
    /**
     * Set when a new-order pick finds the position's status changed on the server. The
     * GetDepositList result that is already in flight is then dropped once and the flag is
     * cleared, so no order screen opens for the outdated status.
     */
    private boolean isPositionUpdating = false;
    /**
     * Bound to the main looper so the timer thread can post runScheduleTasks onto the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private OrderFoodListAdapter ofla;
    /**
     * When this is 1, the choose-person menu item shows the name cached in DataCenter.cpn_idName
     * for positions that carry no person of their own.
     */
    public int showSelectedPerson;
    /**
     * Refreshed in every onResume. It blocks card settlement and printing.
     */
    private boolean lowBattery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Forces a left-to-right layout on API 17 and later by applying an English locale's
        // direction to the resource configuration before the content view is inflated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration config = getResources().getConfiguration();
            config.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        // The static reference is set first, because toasts in jobDone and onError and the battery
        // query in onResume go through MainActivity.context.
        context = this;
        // A Printing instance exists only when Printooth already has a paired printer, and only
        // then is this activity registered for its callbacks.
        if (Printooth.INSTANCE.hasPairedPrinter()) {
            printing = Printooth.INSTANCE.printer();
        }
        if (printing != null) {
            printing.setPrintingCallback(this);
        }
        DataCenter.activity = this;
        setContentView(R.layout.activity_main);
        saveLogo();
        srl = (SwipeRefreshLayout) findViewById(R.id.srlInsuranceList);
        srl.setOnRefreshListener(this);
        btnInbox = (Button) findViewById(R.id.btnInbox);
        lstMenu = (ExpandableListView) findViewById(R.id.lstMenu);
        color = 0;
        Drawable background = btnInbox.getBackground();
        if (background instanceof ColorDrawable)
            color = ((ColorDrawable) background).getColor();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Constructing UpdateInbox schedules it at once, so the 30-minute cycle starts here.
        inboxUpdater = new UpdateInbox(this);
        Log.d(TAG, "onCreate: get sub");
        SharedPreferences app = MainApplication.gContext.getSharedPreferences("app", 0);
        // Printer mode from the "app" preferences. -1 means none chosen; 0 uses the POS print
        // screen and card payment; 1 uses Bluetooth and the web print screen; 2 prints through
        // DataCenter.cashBoxPrint. It is read only here, and the getFactor branch reads it again
        // for itself.
        printer = app.getInt("Printer", -1);
        DataCenter.updateAddItemType();
    }

    /**
     * The stored MD5 of the current logo is passed to DataCenter.getLogo, and the result is
     * handled by its length. More than 20 characters is taken as a new base64 logo, which is
     * hashed, stored, decoded and written to disk. Anything shorter leaves the saved logo as it
     * is. On the first run the stored hash is the empty default.
     */
    private void saveLogo() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        String logoMD5 = preferences.getString("logo_MD5", "");
        Log.d(TAG, "onCreate: logoMd5=" + logoMD5);
        String logo = DataCenter.getLogo(logoMD5);

        // The stored hash is replaced before decoding, so the next launch sends the new hash even
        // if decoding or writing then fails.
        if (logo.length() > 20) {
            String logoMd5 = getMD5EncryptedString(logo);
            preferences.edit().putString("logo_MD5", logoMd5).apply();
            Bitmap image = getBitampFromBase64(logo.getBytes());
            saveToMemory(image);
        } else Log.d(TAG, "onCreate: logo not changed");
        Log.d(TAG, "onCreate: base64-MD5=" + getMD5EncryptedString(logo));
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to savedImage/logo.jpg under the app's files
     * directory, deleting any earlier file first. Failures, including a null bitmap from a failed
     * decode, are only printed.
     */
    public void saveToMemory(Bitmap bitmap) {
        File path = new File(getFilesDir().getPath() + "/savedImage/");
        path.mkdirs();
        Random generator = new Random();
        File file = new File(path, "logo.jpg");
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the base64 bytes with default flags and then builds the image. BitmapFactory returns
     * null when the bytes are not a supported image.
     */
    private Bitmap getBitampFromBase64(byte[] base64) {
        byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * digits.
     */
    public static String getMD5EncryptedString(String encTarget){
        MessageDigest mdEnc = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        }
        mdEnc.update(encTarget.getBytes());
        // The signum 1 makes the digest a non-negative number, but toString(16) drops leading zero
        // digits.
        String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
        // Restores the dropped zeros. A digest beginning with byte 0x0a gives a 31-character
        // string starting "a", which becomes "0a…" at 32 characters.
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }

    /**
     * Opens a yes/no dialog with reporter id "unlink". On a "1" answer, jobDone calls
     * unlinkPositions.
     */
    public void btnUnlinkAllLinked_OnClick(View view) {
        new TwoWayQuestionDialog(this, "آیا میخواهید کلیه ادغام ها حذف شوند؟", "بله", "خیر", "unlink").show();
    }

    public void btnExit_OnClick(View view) {
        logoff();
    }

    /**
     * Logs the user out with no confirmation, after showing the server's message. It stops the
     * inbox timer, clears the login flag, opens LoginActivity and finishes this screen, the same
     * steps as the confirmed EXIT branch of jobDone.
     */
    public void forceLogoff(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        inboxUpdater.stop();
        Intent intent = new Intent(this, LoginActivity.class);
        DataCenter.isLoggedIn = false;
        startActivity(intent);
        finish();
    }

    /**
     * Opens the logout confirmation with reporter id "EXIT", which jobDone handles.
     */
    public void logoff() {
        new TwoWayQuestionDialog(this, "آیا مایل به خروج از حساب کاربری خود هستید؟", "بلی", "خیر", "EXIT").show();
    }

    public void btnInbox_OnClick(View view) {
        Intent intent = new Intent(this, InboxActivity.class);
        startActivity(intent);
    }

    /**
     * A null or zero count shows the bare label. Any other count is appended in parentheses, so 3
     * becomes the label followed by " (3)".
     */
    private void updateInboxTitle(Integer count) {
        if (count == null || count == 0)
            btnInbox.setText("پیام");
        else
            btnInbox.setText("پیام" + " (" + count + ")");
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Runs on its own Timer thread and never touches views directly. Each tick either posts the
     * scheduled work to the activity's main-thread handler or cancels the timer.
     */
    private static class UpdateInbox extends TimerTask {
        MainActivity activity;
        Timer timer;

        public UpdateInbox(MainActivity activity) {
            this.activity = activity;
            // The timer is a daemon. The first run comes after 30 × 60 × 1000 = 1,800,000 ms, and
            // it repeats at that fixed rate.
            timer = new Timer(true);
            timer.scheduleAtFixedRate(this, 30 * 60 * 1000, 30 * 60 * 1000);
        }

        public void stop() {
            timer.cancel();
        }

        @Override
        public void run() {
            try {
                // Once the login flag is false, the next tick cancels the timer, so a timer left
                // from a finished screen stops by itself.
                if (DataCenter.isLoggedIn) {
                    activity.handler.post(() -> activity.runScheduleTasks());
                } else {
                    stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the cache of person picks keyed by position id means names chosen before
        // leaving the screen are not shown again after returning.
        DataCenter.cpn_idName = new HashMap<>();
        updatePositions();
        updateInbox();
        // Registering a null receiver for the sticky battery broadcast returns the last battery
        // intent without keeping any receiver.
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = MainActivity.context.registerReceiver(null, ifilter);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // A level below 20 counts as low, and so does a missing extra, which comes back as -1.
        if (level < 20) lowBattery = true;
        else lowBattery = false;
        Log.d(TAG, "onResume: battery=" + level);
    }

    /**
     * The task returns null on success or an error message when PositionModel.update throws. The
     * UPDATE-POSITION branch of jobDone rebuilds the list.
     */
    public void updatePositions() {
        Task task = new Task() {
            @Override
            public Object runTask() {
                try {
                    PositionModel.update();
                } catch (Exception e) {
                    e.printStackTrace();
                    return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                }
                return null;
            }
        };
        // The Agent is given this activity and a progress message. jobDone handles its reporter id
        // "UPDATE-POSITION".
        new Agent(task, "UPDATE-POSITION", this, "در حال بروز رسانی...").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Removes every link through a synchronous DataCenter call on the calling thread, shows its
     * reply and then reloads the positions.
     */
    private void unlinkPositions() {
        Toast.makeText(this, DataCenter.unlinkAllLinked(), Toast.LENGTH_SHORT).show();
        updatePositions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 comes from the link selector started by menu pick "2", 3 from the
        // relocation selector started by pick "5", and 115 from the Bluetooth printer scan. For 1
        // and 3 only a non-null intent is required, and the result code is not checked.
        if (requestCode == 1) {
            if (intent != null) {
                final String positionId = intent.getExtras().getString(SaffaronConstants.ActivityKeys.POSITION_ID);
                final String sourcePositionId = intent.getExtras().getString(SaffaronConstants.ActivityKeys.SOURCE_POSITION_ID);
                Task task = new Task() {
                    @Override
                    public Object runTask() {
                        try {
                            return DataCenter.link2Position(sourcePositionId, positionId);
                        } catch (Exception e) {
                            return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                        }
                    }
                };
                // The reply from link2Position, or the error text, is shown by the link2Position
                // branch of jobDone.
                new Agent(task, "link2Position", this, "در حال انجام عملیات").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else if (requestCode == 2) {

        } else if (requestCode == 3) {
            if (intent != null) {
                String positionId = intent.getExtras().getString(SaffaronConstants.ActivityKeys.POSITION_ID);
                String sourcePositionId = intent.getExtras().getString(SaffaronConstants.ActivityKeys.SOURCE_POSITION_ID);
                // Relocation runs synchronously on the UI thread, and its reply is shown as a
                // toast.
                String result = DataCenter.relocation(sourcePositionId, positionId);
                Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == 115 && resultCode == RESULT_OK) {
            Log.d(TAG, "onActivityResult: printer successfully added");
        }
    }

    /**
     * Runs on the UI thread through the handler. A non-null message from validateMe forces logout,
     * and the inbox count is refreshed in either case.
     */
    public void runScheduleTasks() {
        String message = DataCenter.validateMe();
        if (message != null) forceLogoff(message);
        updateInbox();
    }

    public void updateInbox() {
        // The unread count is fetched synchronously on the calling thread, either the UI thread or
        // the timer's posted callback.
        Integer count = DataCenter.getUnreadMessageCount();
        updateInboxTitle(count);
    }

    /**
     * Back asks for logout confirmation instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        logoff();
    }

    /**
     * Builds one group per position category with one row per position, and sets a click listener
     * on each group. The listener builds that position's action menu when a row is tapped. The
     * MenuModel ids used are "0" new order, "1" edit, "2" link, "3" unlink, "4" settlement, "5"
     * relocation, "6" delete, "7" choose person, "8" print, and "-1" for info rows. The
     * MENU-LOCATION branch of jobDone handles them.
     */
    public void showMenu() {
        try {
            ArrayList<CategorizedMenuModel.CategorizedItems> items = new ArrayList<>();
            for (PositionModel.PositionCategory category : PositionModel.getPositionCategoryList()) {
                ArrayList<CategorizedMenuModel.Item> positionItems = new ArrayList<>();
                for (PositionModel.Position position : PositionModel.getPositionList(category.getId())) {
                    // Multi-line statuses are flattened for the subtitle, so "A\nB" shows as "A /
                    // B". The Position object travels as the row's data.
                    CategorizedMenuModel.Item positionItem = new CategorizedMenuModel.Item(position.getTitle(), position.getStatus().replace("\n", " / "), getResources().getDrawable(R.mipmap.seat_place_icon), position, false);
                    // Rows take a status colour only when PositionModel maps the status to one.
                    String color = PositionModel.getColor(position.getStatus());
                    if (color != null) positionItem.setColor(color);
                    positionItems.add(positionItem);
                }
                items.add(new CategorizedMenuModel.CategorizedItems(category.getName(), positionItems, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Log.d(TAG, "onItemClick");
                        ArrayList<MenuModel> menuItems = new ArrayList<>();
                        Object data = parent.getItemAtPosition(position);
                        final PositionModel.Position position1 = (PositionModel.Position) ((CategorizedMenuModel.Item) data).getData();
                        // The status row has id "-1", which keeps the menu open when tapped.
                        menuItems.add(new MenuModel("وضعیت", position1.getStatus(), null, "-1", null, position1));
                        // The print item has the reverse of the new-order condition below. With a
                        // printer configured and print permission, a position shows exactly one of
                        // print and new order.
                        if (printer != -1 && DataCenter.hasPermission("print") && (!PositionModel.isValidToOrder(position1.getStatus()) || !DataCenter.hasPermission("add")))
                            menuItems.add(new MenuModel("چاپ فاکتور", null, "#BDBDBD", "8", null, position1));
                        if (PositionModel.isValidToOrder(position1.getStatus()) && DataCenter.hasPermission("add"))
                            menuItems.add(new MenuModel("سفارش", null, "#BDBDBD", "0", null, position1));
                        if (PositionModel.isValidToEdit(position1.getStatus()) && DataCenter.hasPermission("edit"))
                            menuItems.add(new MenuModel("ویرایش", null, "#BDBDBD", "1", null, position1));
                        if (PositionModel.isValidToLink(position1.getStatus()) && !PositionModel.isEdgham(position1.getStatus()))
                            menuItems.add(new MenuModel("ادغام", null, "#BDBDBD", "2", null, position1));
                        if (PositionModel.isEdgham(position1.getStatus()))
                            menuItems.add(new MenuModel("حذف ادغام", null, "#BDBDBD", "3", null, position1));
                        // A position with a deposit shows its person as an info row. Otherwise,
                        // person choice is offered only outside the isSaffron login and when the
                        // position cannot take a new order.
                        if (position1.getDepositCost() > 0)
                            menuItems.add(new MenuModel("شخص", position1.SFC_CPN_Name, null, "-1", null, position1, position1.SFC_CPN_Name));
                        else if (!DataCenter.loginModel.isSaffron && !PositionModel.isValidToOrder(position1.getStatus()) && position1.getDepositCost() <= 0) {
                            // The person already attached to the position is shown and also cached
                            // in cpn_idName, so later menus can show it.
                            if (position1.SFC_CPN_ID != 0 && position1.SFC_CPN_Name != null) {
                                Log.d("MainAct", "onItemClick: is edgham" + PositionModel.isEdgham(position1.getStatus()));
                                menuItems.add(new MenuModel("انتخاب شخص", null, "#BDBDBD", "7", null, position1, position1.SFC_CPN_Name));
                                DataCenter.cpn_idName.put(position1.getId(), new IdName(position1.SFC_CPN_ID, position1.SFC_CPN_Name));
                                Log.d("MainAct", "onItemClick: deposite cost=" + position1.getDepositCost());
                                Log.d(TAG, "person: " + position1.SFC_CPN_Name);
                            } else {
                                Log.d("MainAct", "onItemClick: is edgham" + PositionModel.isEdgham(position1.getStatus()));
                                // Positions in the linked state get no person item. Others show
                                // the cached name only when showSelectedPerson is 1.
                                if (!PositionModel.isEdgham(position1.getStatus())) {
                                    if (DataCenter.cpn_idName.get(position1.getId()) != null && MainActivity.this.showSelectedPerson == 1) {
                                        menuItems.add(new MenuModel("انتخاب شخص", null, "#BDBDBD", "7", null, position1, DataCenter.cpn_idName.get(position1.getId()).name));
                                    } else {
                                        menuItems.add(new MenuModel("انتخاب شخص", null, "#BDBDBD", "7", null, position1));
                                    }
                                }
                            }
                        }
                        if (PositionModel.isValidToRelease(position1.getStatus()) && DataCenter.hasPermission("settlement"))
                            menuItems.add(new MenuModel("تسویه", null, "#BDBDBD", "4", null, position1));
                        if (PositionModel.isValidToRelocation(position1.getStatus()))
                            menuItems.add(new MenuModel("جابجایی", null, "#BDBDBD", "5", null, position1));
                        if (PositionModel.isValidToDelete(position1.getStatus()) && DataCenter.hasPermission("delete"))
                            menuItems.add(new MenuModel("حذف سفارش", null, "#BDBDBD", "6", null, position1));
                        // Picks return to jobDone under reporter id "MENU-LOCATION", with the
                        // position as dataContainer and the dialog as source.
                        MenuDialog dialog = new MenuDialog(MainActivity.this, position1.getTitle(), menuItems, "MENU-LOCATION");
                        dialog.show();
                    }
                }));
            }
            adapter = new CategorizedMenuAdapter(items, this, false);
            lstMenu.setAdapter(adapter);
            for (CategorizedMenuModel.CategorizedItems i : items) {
                Log.d("MainAct", "showMenu: " + i.getTitle());
            }
            // With a single category its group opens at once.
            if (items.size() < 2) lstMenu.expandGroup(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Integer index;
    /**
     * Position from the last action-menu pick. The GetDepositList branch opens a new order for it.
     */
    Object dataContainerMenu;
    /**
     * Position title passed to the payment and print screens.
     */
    private String positionTitle;
    private int printer;
    private Printing printing;


    /**
     * Every branch is a separate if, so one call can run more than one. A MENU-LOCATION "0" runs
     * both the deposit-list branch and the general MENU-LOCATION branch, in that order.
     */
    @Override
    public void jobDone(final String reporterId, String result, final Object dataContainer, Object source) {

        if (reporterId.startsWith("UPDATE-POSITION")) {
            showMenu();
        }
        // dataContainer should be a JSON array text. An error message from the task fails to parse
        // and ends in the error toast. A non-empty list opens DepositListActivity, and an empty
        // one opens a new, editable order for dataContainerMenu.
        if (reporterId.startsWith("GetDepositList")) {
            try {
                JSONArray list = new JSONArray(dataContainer.toString());
                Log.d(TAG, "jobDone: isPositionUpdating=" + isPositionUpdating);
                // This branch is skipped once after a stale-status refresh, and the flag is then
                // reset.
                if (!isPositionUpdating) {
                    if (list.length() > 0) {
                        Intent intent = new Intent(this, DepositListActivity.class);
                        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, positionId);
                        startActivity(intent);
                    } else {
                        PositionModel.Position position = (PositionModel.Position) dataContainerMenu;
                        Intent intent = new Intent(this, OrderNewActivity.class);
                        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, position.getId());
                        intent.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, position.getPositionCategory().getId());
                        intent.putExtra(SaffaronConstants.ActivityKeys.IS_EDIT, false);
                        intent.putExtra(SaffaronConstants.ActivityKeys.IS_EDITABLE, true);
                        startActivity(intent);
                    }
                } else isPositionUpdating = false;
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(MainActivity.this, getString(R.string.error_data), Toast.LENGTH_SHORT).show();
            }
        }
        // The delete confirmation's reporter id is "DO-" plus the position id, and result "1" is
        // the confirming answer, as in the EXIT and unlink branches.
        if (reporterId.startsWith("DO-") && result.equals("1")) {
            Task task = new Task() {
                @Override
                public Object runTask() {
                    try {
                        // substring(3) drops the "DO-" prefix, so "DO-12" deletes position "12".
                        return DataCenter.deleteOrder(reporterId.substring(3));
                    } catch (Exception e) {
                        return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                    }
                }
            };
            new Agent(task, "deleteOrder", this, "در حال انجام عملیات").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // The reply of a delete is shown and the list reloaded. An unlink only reloads. A link
        // only shows its reply.
        if (reporterId != null) {
            if (reporterId.equals("deleteOrder")) {
                Toast.makeText(this, dataContainer.toString(), Toast.LENGTH_SHORT).show();
                updatePositions();
            } else if (reporterId.equals("unlinkLinked"))
                updatePositions();
            else if (reporterId.equals("link2Position"))
                Toast.makeText(this, dataContainer.toString(), Toast.LENGTH_SHORT).show();
        }
        if (reporterId.equals("EXIT") && result.equals("1")) {
            inboxUpdater.stop();
            Intent intent = new Intent(this, LoginActivity.class);
            DataCenter.isLoggedIn = false;
            startActivity(intent);
            MainActivity.this.finish();
        }
        if (reporterId.equals("unlink") && result.equals("1")) {
            unlinkPositions();
        }
        // result is the id of the picked settlement row. "-1" is the amount header, which opens
        // the order read-only. Any other value is a settlement type id.
        if (reporterId.equals("SETTLEMENT-TYPE")) {
            Log.d(TAG, "jobDone: settle=" + result);
            Log.d(TAG, "jobDone: printer=" + result);
            PositionModel.Position position = (PositionModel.Position) dataContainer;
            // The chosen position id is stored in DataCenter for the following steps.
            DataCenter.position = position.getId();
            MenuDialog dialog = (MenuDialog) source;
            if (result.equals("-1")) {
                showOrderDetails(position, false);
            } else {
                // In printer mode 0, every type except 1 is paid by card on the device. Type 1 and
                // all other printer modes go to the server settlement below.
                if (printer == 0 && !result.equals("1")) {
                    // Card payment is refused while the battery is low.
                    if (lowBattery){
                        Toast.makeText(MainActivity.context, "شارژ دستگاه کمتر از حد مجاز است،امکان تسویه حساب وجود ندارد", Toast.LENGTH_SHORT).show();
                    return;
                    }
                    // factorModel must be loaded before payWithCard, which wraps it into the
                    // payment and reads its SfcNo.
                    factorModel = DataCenter.getSubFactor(position.getId());
                    JSONObject orderform = DataCenter.getOrder(position.getId());
                    // With no order reply, no payment starts.
                    if (orderform == null) return;
                    String order = null;
                    try {
                        order = orderform.getString("Result");
                        Log.d(TAG, "showOrderDetails: orderform=" + orderform.getString("Result"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JSONObject orderList = null;
                    try {
                        if (order != null) orderList = new JSONObject(order);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // If the Result text or its fields do not parse, customerCount stays null and
                    // the order list stays empty.
                    List<OrderHolderModel> order1 = new ArrayList<>();
                    Integer customerCount = null;
                    if (orderList != null) {
                        try {
                            customerCount = orderList.getInt("CustomerCount");
                            order1 = DataCenter.parsOrder(orderList.getJSONArray("Order"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // positionTitle must be set before payWithCard passes it on.
                    positionId = position.getId();
                    positionTitle = position.getTitle();
                    ofla = new OrderFoodListAdapter(order1, this, "-1");
                    // The amount is turned into a plain string without trailing zeros, so 1500.0
                    // becomes "1500".
                    payWithCard(new BigDecimal(String.valueOf(DataCenter.calculateFactorAmount(ofla.getDataList(), false, position != null ? position.getId() : null, customerCount))).stripTrailingZeros().toPlainString(), position.getId());
                } else {
                    // The settlement dialog is closed and the type id is sent as an integer with
                    // the position id. PAYMENT-RESULT shows the reply and reloads.
                    Log.d(TAG, "jobDone: pay withot android pos bank=" + result);
                    dialog.dismiss();
                    Task task = new Task() {
                        @Override
                        public Object runTask() {
                            return DataCenter.settlement(((PositionModel.Position) dataContainer).getId(), Integer.valueOf(result));
                        }
                    };
                    new Agent(task, "PAYMENT-RESULT", this, "لطفا منتظر بمانید...").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
        if (reporterId.equals("PAYMENT-RESULT")) {
            Toast.makeText(this, dataContainer.toString(), Toast.LENGTH_SHORT).show();
            updatePositions();
        }

        // A new-order pick first asks for the position's deposit list. The general MENU-LOCATION
        // branch below may still find the status stale and mark this result to be dropped.
        if (reporterId.equals("MENU-LOCATION") && result.equals("0")) {
            dataContainerMenu = dataContainer;
            Task task = new Task() {
                @Override
                public Object runTask() {
                    try {
                        Log.d(TAG, "runTask: ");
                        // positionId is assigned here on the worker thread.
                        positionId = ((PositionModel.Position) dataContainer).getId();
                        return DataCenter.getGetDepositList("", ((PositionModel.Position) dataContainer).getId());
                    } catch (Exception e) {
                        return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                    }
                }
            };
            new Agent(task, "GetDepositList", this, "در حال برقراری ارتباط...").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Handles every action-menu pick.
        if (reporterId.equals("MENU-LOCATION")) {
            dataContainerMenu = dataContainer;
            MenuDialog dialog = (MenuDialog) source;
            // Info rows ("-1") leave the menu open, and every other pick closes it.
            if (!result.equals("-1"))
                dialog.dismiss();
            final PositionModel.Position position = (PositionModel.Position) dataContainer;
            positionIdSelected = position.getId();
            // The server's current status is fetched synchronously and compared with the status
            // captured when the menu was built. On a mismatch the list is reloaded and the pick is
            // abandoned.
            if (!DataCenter.getPositionStatus(position.getId()).equals(position.getStatus())) {
                dialog.dismiss();
                updatePositions();
                // True only for a new-order pick, whose deposit-list request is already running.
                isPositionUpdating = result.equals("0");
                Toast.makeText(this, "وضعیت مکانها تغییر کرده است. وضعیت بروز رسانی شد.", Toast.LENGTH_SHORT).show();
                return;
            }
            if (result.equals("0")) {//new order
                FoodModel.update(this, 1, position.getId());
                dialog.dismiss();
            } else if (result.equals("1")) {//edit order
                showOrderDetails(position, true);
            } else if (result.equals("2")) {//edgham
                // The link target is chosen in PositionSelectorActivity, and its reply arrives in
                // onActivityResult under request code 1.
                Intent intent = new Intent(this, PositionSelectorActivity.class);
                intent.putExtra(SaffaronConstants.ActivityKeys.SOURCE_POSITION_ID, position.getId());
                // The relocation selector receives the same condition string.
                intent.putExtra(SaffaronConstants.ActivityKeys.SPECIAL_CONDITION, "آزاد,*ادغام شده*");
                startActivityForResult(intent, 1);
            } else if (result.equals("3")) {//unlink
                Task task = new Task() {
                    @Override
                    public Object runTask() {
                        try {
                            DataCenter.unlinkLinked(position.getId());
                        } catch (Exception e) {
                            return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                        }
                        return null;
                    }
                };
                new Agent(task, "unlinkLinked", this, "در حال انجام عملیات").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (result.equals("4")) {//settlement
                // Settlement first needs the order total. A null total cancels the settlement
                // menu.
                final BigDecimal amount = DataCenter.getOrderSum(position.getId(), false);
                if (amount == null) return;
                SharedPreferences app = MainApplication.gContext.getSharedPreferences("app", 0);
                // The default bank id from preferences limits which settlement types are listed.
                int defaultBank = PreferencesUtils.readBankIDFromPreferences();
                ArrayList<MenuModel> menuItems = new ArrayList<>();
                menuItems.add(new MenuModel("مبلغ صورت حساب: " + StringUtils.formatSimpleMoney(amount.toPlainString()), "مشاهده جزئیات فاکتور", "#ffffff", "-1", null, position));
                for (String key : DataCenter.getSettlementType().keySet()) {
                    int id = DataCenter.getSettlementType().get(key);
                    Log.d(TAG, "jobDone: settle id=" + id);
                    Log.d(TAG, "jobDone: settle bank id=" + defaultBank);
                    // A type is listed when it equals the default bank id or is type 1, and every
                    // type is listed when the default is -12. With default 3 and types {1, 3, 5},
                    // types 1 and 3 appear.
                    if (defaultBank == id || id == 1) {
                        menuItems.add(new MenuModel(key, null, "#BDBDBD", DataCenter.getSettlementType().get(key).toString(), null, position));
                        Log.d(TAG, "jobDone:settle add " + key);
                    } else if (defaultBank == -12) {
                        menuItems.add(new MenuModel(key, null, "#BDBDBD", DataCenter.getSettlementType().get(key).toString(), null, position));
                        Log.d(TAG, "jobDone:settle add " + key);
                    }
                }
                // The settlement menu opens with the amount row (id "-1") first, and its picks
                // return under "SETTLEMENT-TYPE".
                MenuDialog menuDialog = new MenuDialog(this, "نحوه تسویه حساب", menuItems, "SETTLEMENT-TYPE");
                menuDialog.show();
            } else if (result.equals("5")) {//relocation
                Intent intent = new Intent(this, PositionSelectorActivity.class);
                intent.putExtra(SaffaronConstants.ActivityKeys.SOURCE_POSITION_ID, position.getId());
                intent.putExtra(SaffaronConstants.ActivityKeys.SPECIAL_CONDITION, "آزاد,*ادغام شده*");
                startActivityForResult(intent, 3);
            } else if (result.equals("6")) {//delete order
                // The confirmation carries the position id in its reporter id, and the "DO-"
                // branch parses it back.
                new TwoWayQuestionDialog(this, "آیا مایل به حذف سفارش هستید؟", "بلی", "خیر", "DO-" + position.getId()).show();
            } else if (result.equals("7")) {
                // A position with both an SRE id and a deposit shows its SEF_Desc text instead of
                // opening the person list.
                if (position.SFC_SRE_ID > 0 && position.getDepositCost() > 0)
                    Toast.makeText(this, position.SEF_Desc, Toast.LENGTH_SHORT).show();
                else
                    startActivity(new Intent(this, PersonListActivity.class));

            } else if (result.equals("8")) {
                // In mode 2 the print is requested synchronously on the UI thread, and the reply's
                // "Description" is shown. A reply that does not parse is only printed.
                if (printer == 2) {
                    positionId = position.getId();
                    String res = DataCenter.cashBoxPrint(positionId);
                    String desc = null;
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        desc = jsonObject.getString("Description");
                        Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.d(TAG, "jobDone: print result=" + res);
                } else {
                    // Bluetooth is checked only in mode 1. It needs an adapter and a paired
                    // printer, and an unpaired printer opens the scanner with request code 115.
                    BluetoothAdapter btPrinterAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (printer == 1 && btPrinterAdapter == null) {
                        Toast.makeText(context, "لطفا تنظیمات بلوتوث خود را بررسی کنید", Toast.LENGTH_SHORT).show();
                    } else {
                        if (printer == 1 && !Printooth.INSTANCE.hasPairedPrinter()) {
                            Toast.makeText(context, "لطفا ابتدا پرینتر را متصل کنید", Toast.LENGTH_SHORT).show();
                            startActivityForResult(new Intent(this, ScanningActivity.class), 115);
                        } else {
                            // Printing is refused while the battery is low.
                            if (lowBattery){
                                Toast.makeText(context, "شارژ دستگاه کمتر از حد مجاز است،امکان چاپ وجود ندارد", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            positionId = position.getId();
                            positionTitle = position.getTitle();
                            Log.d(TAG, "jobDone: position id=" + positionId);
                            // The factor is fetched on a worker thread, and the getFactor branch
                            // opens the print screen for it.
                            Task task = new Task() {
                                @Override
                                public Object runTask() {
                                    try {
                                        return DataCenter.getSubFactor(positionId);
                                    } catch (Exception e) {
                                        return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                                    }
                                }
                            };
                            new Agent(task, "getFactor", this, "در حال دریافت اطلاعات...").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }
        }

        // A String result is the task's error message.
        if (reporterId.startsWith("getFactor")) {
            if (dataContainer instanceof String) {
                Toast.makeText(context, dataContainer.toString(), Toast.LENGTH_SHORT).show();
                return;
            }
            factorModel = (FactorModel) dataContainer;
            if (factorModel != null) {
                Intent intent = new Intent();
                intent.putExtra("factorModel", Parcels.wrap(factorModel));
                intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_TITLE, positionTitle);
                intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, positionId);
                SharedPreferences app = MainApplication.gContext.getSharedPreferences("app", 0);
                // The printer mode is read again from preferences here. Mode 0 opens
                // PosPrintActivity, mode 1 opens WebPrintActivity, and other modes open nothing.
                int printer = app.getInt("Printer", -1);
                if (printer != -1) {
                    switch (printer) {
                        case 0:
                            try {
                                intent.setClass(this, PosPrintActivity.class);
                                startActivity(intent);
                            } catch (Exception e) {
                                Log.d(TAG, "jobDone: error=" + e.getMessage());
                                e.printStackTrace();
                            }
                            break;
                        case 1:
                            intent.setClass(this, WebPrintActivity.class);
                            startActivity(intent);
                            break;
                    }
                } else {
                    Toast.makeText(context, "لطفا ابتدا در قسمت تنظیمات پرینتر خود را انتخاب کنبد", Toast.LENGTH_SHORT).show();

                }
            } else {
                Toast.makeText(context, "اطلاعاتی جهت چاپ وجود ندارد", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts a card payment through PosUtils with the already formatted amount. factorModel and
     * positionTitle must be set first, as the SETTLEMENT-TYPE branch does.
     */
    private void payWithCard(String amount, String id) {
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("factorModel", Parcels.wrap(factorModel));
        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_TITLE, positionTitle);
        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, id);
        new HashMap<>();
        int i = new Random().nextInt(1000);
        if (factorModel.getSfcNo() != 0) i = factorModel.getSfcNo();
        PosUtils.startPayment(MainActivity.this, amount, factorModel, positionTitle, id, false);
    }

    @Override
    public void connectingWithPrinter() {

    }

    @Override
    public void connectionFailed(@NotNull String error) {

    }

    /**
     * Printooth error callback: the user sees a retry message, and the library's message goes to
     * the log.
     */
    @Override
    public void onError(String s) {
        Toast.makeText(context, "مشکلی در چاپ بوجود آمده ، مجددا تلاش کنید", Toast.LENGTH_SHORT).show();
        Log.d(TAG, "onError: msg=" + s);
    }

    @Override
    public void onMessage(String s) {

    }

    @Override
    public void printingOrderSentSuccessfully() {
        Log.d(TAG, "printingOrderSentSuccessfully");

    }


    /**
     * The order is fetched synchronously, and it opens only when ErrorCode is "1". Any other code,
     * including a missing one, shows the Description text instead. The order lines, customer
     * count, FctNO and LastEditedTime come from the JSON in Result.
     */
    private void showOrderDetails(final PositionModel.Position position, boolean isEditable) {
        JSONObject orderform = DataCenter.getOrder(position.getId());
        if (orderform == null) return;
        Log.d(TAG, "showOrderDetails: result=" + orderform);
        String order = "", errorCode = "", description = "";
        try {
            errorCode = orderform.getString("ErrorCode");
            description = orderform.getString("Description");
            order = orderform.getString("Result");

            Log.d(TAG, "showOrderDetails: orderform=" + orderform.getString("Result"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject orderList = null;
        try {
            orderList = new JSONObject(order);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (errorCode.equals("1")) {

            // orderList is null if Result did not parse while ErrorCode is "1".
            Log.d(TAG, "showOrderDetails: edit=" + orderList);
            List<OrderHolderModel> order1 = new ArrayList<>();

            String lastEditedTime = "";
            Integer customerCount = null;
            String fctNo = "";
            if (orderList != null) {
                try {
                    customerCount = orderList.getInt("CustomerCount");
                    fctNo = orderList.getString("FctNO");
                    lastEditedTime = orderList.getString("LastEditedTime");
                    order1 = DataCenter.parsOrder(orderList.getJSONArray("Order"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Intent intent;
            // Editing opens OrderNewActivity and viewing opens OrderActivity, and IS_EDIT is true
            // for both.
            if (isEditable) intent = new Intent(this, OrderNewActivity.class);
            else intent = new Intent(this, OrderActivity.class);
            // The order list is stored in SafeBox, and the intent carries only the returned key.
            String orderKey = SafeBox.put(order1);
            intent.putExtra(SaffaronConstants.ActivityKeys.ORDER_KEY, orderKey);
            intent.putExtra(SaffaronConstants.ActivityKeys.CUSTOMER_COUNT, customerCount);
            intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, position.getId());
            intent.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, position.getPositionCategory().getId());
            intent.putExtra(SaffaronConstants.ActivityKeys.ORDER_ID, fctNo);
            intent.putExtra(SaffaronConstants.ActivityKeys.IS_EDIT, true);
            intent.putExtra(SaffaronConstants.ActivityKeys.LAST_EDITED_TIME, lastEditedTime);
            intent.putExtra(SaffaronConstants.ActivityKeys.IS_EDITABLE, isEditable);
            startActivity(intent);
        } else {
            Toast.makeText(context, description, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public Context getContext() {
        return this;
    }

    private CategorizedMenuAdapter adapter;
    private SwipeRefreshLayout srl;
    public static MainActivity context;

    /**
     * Clears the person cache and starts both updates. The spinner is stopped at once, not when
     * the reload finishes.
     */
    @Override
    public void onRefresh() {
        DataCenter.cpn_idName = new HashMap<>();
        updatePositions();
        updateInbox();
        srl.setRefreshing(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The person cache is cleared when the screen is destroyed.
        DataCenter.cpn_idName = new HashMap<>();
    }

    @Override
    public void callback(String reporterId, String result) {

    }

    @Override
    public void callback(String reporterId, IdName idName) {
    }
}
