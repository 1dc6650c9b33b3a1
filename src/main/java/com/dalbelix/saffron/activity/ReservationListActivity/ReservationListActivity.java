/*
 * Shows the reservations (deposits) for one position, lets the user pick one, and then opens the
 * order screen with that reservation or with none. Each server call runs as a Task inside an Agent
 * on the thread pool, and jobDone handles each reply by its reporter id: the deposit-list reply
 * rebuilds the shared static list behind the adapter, and the assign reply opens the order screen
 * or shows the server's message. Search text, pull-to-refresh and the first load all go through
 * getData. The chosen reservation lives in both selectedDiposit and DataCenter.SRE_ID, and every
 * click, confirm, cancel and list reload keeps the two in step. Accounts flagged isSaffron get an
 * upgrade notice instead of the assign call.
 */
package com.dalbelix.saffron.activity.ReservationListActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalbelix.saffron.Helper.FormatHelper;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.activity.MainActivity.MainActivity;
import com.dalbelix.saffron.activity.OrderingActivity.OrderNewActivity;
import com.dalbelix.saffron.activity.interfaces.ListCallback;
import com.dalbelix.saffron.component.question.TwoWayQuestionDialog;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.model.Deposit;
import com.dalbelix.saffron.model.IdName;
import com.dalbelix.saffron.model.PositionModel;
import com.dalbelix.saffron.utils.ErrorLoggingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import leo.utils.agent.Agent;
import leo.utils.task.Task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservationListActivity extends Activity implements CEO {

    /**
     * Reporter id for the assign call; jobDone matches replies to it with startsWith.
     */
    public static final String ASSIGN_RESERVATION_PERSON_TO_FACTOR = "assignReservationPersonToFactor";
    private static final String SHOW_UPGRADE_DIALOG = "SHOW_UPGRADE_DIALOG";
    ArrayAdapterz adapter;
    ListView listView;
    EditText nameEdt;
    /**
     * Static, so it outlives this activity; onCreate resets it to null each time.
     */
    public static IdName selected;
    boolean isInit;
    String quryStr = "";
    /**
     * Static list that backs the adapter directly, so clearing or filling it in jobDone changes
     * what the ListView shows; it is shared by every instance, which is why onCreate clears it.
     */
    public static List<Deposit> list = new ArrayList<Deposit>();
    Handler handler = new Handler(Looper.getMainLooper());
    public static ListCallback listCallback;
    public static String type;
    private String positionId;
    /**
     * The reservation passed to the order screen; null means the order starts without one.
     */
    private Deposit selectedDiposit;
    /**
     * True only after a row tap since the last list reload; the confirm button uses it to decide
     * whether to fall back to the first row.
     */
    private boolean isAnyItemSelected;
    TextView textViewUpgradeToAccouting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Android accepts this only before content is set, so it must stay ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Forces left-to-right layout no matter the device locale; it is applied before
        // setContentView so the inflated layout already uses it.
        Configuration config = getResources().getConfiguration();
        config.setLayoutDirection(new Locale("en"));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        setContentView(R.layout.activity_reservation_list);

        list.clear();
        listView = findViewById(R.id.listview);
        nameEdt = findViewById(R.id.name_edt);
        textViewUpgradeToAccouting = findViewById(R.id.textViewUpgradeToAccouting);
        TextView textViewReservationPageTitle = findViewById(R.id.textViewTitle);
        textViewReservationPageTitle.setTypeface(SaffaronConstants.Font.YekanBakhHeavy);

        // For isSaffron accounts the upgrade hint is visible and confirm opens the upgrade dialog
        // instead of assigning a reservation.
        if (DataCenter.loginModel.isSaffron) {
            textViewUpgradeToAccouting.setVisibility(View.VISIBLE);
        } else {
            textViewUpgradeToAccouting.setVisibility(View.GONE);
        }

        // The empty-string prefix turns a missing extra into the text "null" rather than a null
        // reference, and that value is sent with every list request.
        positionId = "" + getIntent().getExtras().getString(SaffaronConstants.ActivityKeys.POSITION_ID);

        nameEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke starts a new request; the counter in getData makes sure only the
                // latest reply fills the list.
                getData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        TextView btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(v -> {
            if (DataCenter.loginModel.isSaffron) {
                showYouShouldUseAccountingSoftwareForThis();
            } else {

                // with nothing picked, the first reservation is used
                if (!isAnyItemSelected && list.size() > 0) {
                    list.get(0).isSelected = true;
                    DataCenter.SRE_ID = list.get(0).id;
                    selectedDiposit = list.get(0);
                }
                // define task handler
                Task task = new Task() {
                    @Override
                    public Object runTask() {
                        try {
                            Log.d("DepositAct", "runTask: sreId=" + DataCenter.SRE_ID);
                            // The returned value, the server's JSON or the error text below, is
                            // what jobDone parses for this reporter id; DataCenter.SRE_ID is read
                            // on the worker thread at run time.
                            return DataCenter.assignReservationPersonToFactor(DataCenter.SRE_ID);
                        } catch (Exception e) {
                            ErrorLoggingUtils.reportNonFatalCrash(e);
                            return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                        }
                    }
                };
                Agent agent = new Agent(task, ASSIGN_RESERVATION_PERSON_TO_FACTOR, this, "در حال برقراری ارتباط...", false);
                agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        TextView btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setTypeface(SaffaronConstants.Font.YekanBakhBold);
        btnConfirm.setTypeface(SaffaronConstants.Font.YekanBakhBold);
        // Skips the reservation step entirely and opens the order screen with SRE_ID set to -1.
        findViewById(R.id.btnCancel).setOnClickListener(v -> {
            ignoreReservationAndProceed();
        });

        listView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        selected = null;
        Typeface.createFromAsset(getAssets(), "vazir.ttf");

        // Built over the static list itself, not a copy, so later list changes only need a redraw.
        adapter = new ArrayAdapterz(this);
        listView.setAdapter(adapter);

        // All flags are cleared first so exactly one row is highlighted; the id stored in
        // DataCenter.SRE_ID is what the confirm task sends.
        listView.setOnItemClickListener((parent, view, position, id) -> {

            for (Deposit deposit : list) {
                deposit.isSelected = false;
            }
            selectedDiposit = list.get(position);
            list.get(position).isSelected = true;
            DataCenter.SRE_ID = list.get(position).id;
            adapter.notifyDataSetChanged();
            isAnyItemSelected = true;
        });

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        ((SwipeRefreshLayout) findViewById(R.id.refresh)).setRefreshing(false);
                        getData(quryStr);
                    }
                }
        );

        // The first load uses an empty query; getData stores it so refresh repeats it.
        getData("");
    }

    /**
     * -1 marks "no reservation" in DataCenter, and with selectedDiposit null goToOrder adds no
     * reservation extras.
     */
    private void ignoreReservationAndProceed() {
        DataCenter.SRE_ID = -1;
        selectedDiposit = null;
        goToOrder();
    }

    /**
     * Single-button dialog whose answer comes back to jobDone under SHOW_UPGRADE_DIALOG; a result
     * of "1" sends the user on without a reservation.
     */
    private void showYouShouldUseAccountingSoftwareForThis() {
        String title = "نرم افزار شما امکان استفاده از قابلیتهای پیشرفته رزرواسیون را ندارد. برای استفاده از این قابلیت شما باید نرم افزار فعلی خود را به نسخه حسابداری رستورانی ارتقاء دهید";
        boolean singleButton = true;
        TwoWayQuestionDialog twoWayQuestionDialog = new TwoWayQuestionDialog(this, title, "متوجه شدم", "", singleButton, SHOW_UPGRADE_DIALOG);
        twoWayQuestionDialog.setOnCancelListener(dialogInterface -> {

        });
        twoWayQuestionDialog.setOnDismissListener(dialog -> {
        });
        twoWayQuestionDialog.show();
    }

    public void getData(String quryStr) {
        // Kept so pull-to-refresh can repeat the same search.
        this.quryStr = quryStr;

        Task task = new Task() {
            @Override
            public Object runTask() {
                try {
                    Log.d("DepositAct", "runTask: positionId" + positionId);
                    return DataCenter.getGetDepositList(quryStr, positionId);
                } catch (Exception e) {
                    ErrorLoggingUtils.reportNonFatalCrash(e);
                    return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                }
            }
        };
        // each request gets its own reporter id
        GET_DEPOSIT_LIST_COUNTER++;
        // The counter makes each id distinct. jobDone applies only the reply to the latest
        // request, so an older reply that arrives late is ignored.
        Agent agent = new Agent(task, GET_DEPOSIT_LIST + GET_DEPOSIT_LIST_COUNTER, this, "در حال برقراری ارتباط...", false);
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Static, so it is never reset between instances. If it stands at 4, the first load sends
     * GetDepositList5 and typing "a" sends GetDepositList6; when the reply for GetDepositList5
     * arrives, jobDone compares it with GetDepositList6 and drops it.
     */
    public static int GET_DEPOSIT_LIST_COUNTER = 0;
    public static final String GET_DEPOSIT_LIST = "GetDepositList";

    /**
     * The layout given to the constructor is never used for rows, because getView inflates its own
     * row layout each time and ignores convertView.
     */
    class ArrayAdapterz extends ArrayAdapter<Deposit> {
        private final Context context;

        public ArrayAdapterz(Context context) {
            super(context, R.layout.list_row_listactivity, list);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(
                    R.layout.list_row_listactivity_deposit, parent, false);

            LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.layout);
            TextView name = (TextView) rowView.findViewById(R.id.name);
            TextView money = (TextView) rowView.findViewById(R.id.money);
            TextView description = (TextView) rowView.findViewById(R.id.description);
            ImageView accountIcon = rowView.findViewById(R.id.icon_account);
            ImageView clockIcon = rowView.findViewById(R.id.icon_clock);

            // The selected row gets the highlight background and text colors, and every other row
            // gets the inactive set; every row is repainted on each redraw.
            if (list.get(position).isSelected) {
                layout.setBackgroundColor(ReservationListActivity.this.getResources().getColor(R.color.reservation_list_selected_background_color));
                name.setTextColor(ReservationListActivity.this.getResources().getColor(R.color.reservation_list_selected_foreground_text_color));
                money.setTextColor(ReservationListActivity.this.getResources().getColor(R.color.reservation_list_selected_foreground_text_color));
                description.setTextColor(ReservationListActivity.this.getResources().getColor(R.color.reservation_list_selected_foreground_text_color));
            } else {
                layout.setBackgroundColor(ReservationListActivity.this.getResources().getColor(R.color.reservation_list_inactive_color));
                name.setTextColor(ReservationListActivity.this.getResources().getColor(R.color.reservation_list_inactive_foreground_text_color));
                money.setTextColor(ReservationListActivity.this.getResources().getColor(R.color.reservation_list_inactive_foreground_text_color));
                description.setTextColor(ReservationListActivity.this.getResources().getColor(R.color.reservation_list_inactive_foreground_text_color));
            }

            name.setText(FormatHelper.replaceWithPersianCharacters(list.get(position).name));
            Log.d("", "getView: ");
            // Formats the amount as "[amount symbol]", with the symbol taken from DataCenter's
            // current currency.
            money.setText("[" + list.get(position).getMoney() + " " + DataCenter.getCurrentCurrencySymbol().getLabel() + "]");
            description.setText(list.get(position).description);

            name.setTypeface(SaffaronConstants.Font.YekanBakhBoldFaNum);
            money.setTypeface(SaffaronConstants.Font.YekanBakhRegularFaNum);
            description.setTypeface(SaffaronConstants.Font.YekanBakhRegularFaNum);

            return rowView;
        }
    }

    /**
     * Reads the current position from MainActivity.dataContainerMenu. A null value or one of the
     * wrong type is caught below and only printed, so the user stays on this screen. finish()
     * removes this screen so Back does not return here.
     */
    public void goToOrder() {
        try {
            PositionModel.Position position = (PositionModel.Position) MainActivity.dataContainerMenu;
            Intent intent = new Intent(ReservationListActivity.this, OrderNewActivity.class);
            intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, "" + position.getId());
            intent.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, position.getPositionCategory().getId());
            intent.putExtra(SaffaronConstants.ActivityKeys.IS_EDIT, false);
            intent.putExtra(SaffaronConstants.ActivityKeys.IS_EDITABLE, true);
            // putExtra takes the Deposit only as a Serializable or Parcelable, and both
            // reservation extras are left out when nothing is chosen.
            if (selectedDiposit != null) {
                intent.putExtra(SaffaronConstants.ActivityKeys.SRE_GuestCount, selectedDiposit.guestCount);
                intent.putExtra(SaffaronConstants.ActivityKeys.SRE_Object, selectedDiposit);
            }
            startActivity(intent);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onResume() {

        super.onResume();

        if (!isInit) {
            isInit = true;
        }
    }

    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {

        if (reporterId != null && reporterId.startsWith(GET_DEPOSIT_LIST)) {

            // Compares against the current counter value, so only the most recent getData call can
            // change the list.
            if (!reporterId.equals(GET_DEPOSIT_LIST + GET_DEPOSIT_LIST_COUNTER)) {
                return;
            }
            // Selection state is reset before parsing because the old rows and their flags are
            // gone.
            list.clear();
            isAnyItemSelected = false;
            selectedDiposit = null;
            try {
                // When the task failed, dataContainer holds the plain error text, so this throws
                // and the user sees the error_data toast with an empty list.
                JSONArray jsonArray = new JSONArray(dataContainer.toString());

                JSONObject jsonObject;
                Deposit deposit;

                // Rows are added one at a time, so a bad entry keeps the rows before it. If the
                // third object lacks "SRE_Name", two rows are shown along with the error toast.
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);

                    deposit = new Deposit();
                    // The id is read as a string and parsed, and a NumberFormatException falls
                    // into the outer catch like a JSON error.
                    deposit.id = Integer.parseInt(jsonObject.getString("SRE_ID"));
                    deposit.name = jsonObject.getString("SRE_Name");
                    deposit.money = jsonObject.getDouble("SRE_PreMoney");
                    deposit.description = jsonObject.getString("description");
                    deposit.guestCount = jsonObject.getInt("SRE_GuestCount");
                    // -1 stays when SRE_CPN_ID is absent or is not an int.
                    deposit.customerId = -1;
                    try {
                        deposit.customerId = jsonObject.getInt("SRE_CPN_ID");
                    } catch (JSONException ex) {
                        // customer id is optional
                    }
                    list.add(deposit);
                }

            } catch (Exception ex) {
                ErrorLoggingUtils.reportNonFatalCrash(ex);
                ex.printStackTrace();
                Toast.makeText(ReservationListActivity.this, getString(R.string.error_data), Toast.LENGTH_SHORT).show();
            }

            // Setting the same adapter again makes the ListView rebuild every row from the
            // refilled list.
            listView.setAdapter(adapter);
        } else if (reporterId != null && reporterId.equalsIgnoreCase(SHOW_UPGRADE_DIALOG)) {
            // "1" means the single button was pressed, and the user goes on without a reservation;
            // "2" does nothing.
            if (result != null && result.equals("1")) {
                ignoreReservationAndProceed();
            } else if (result != null && result.equals("2")) {
            }

        } else if (reporterId != null && reporterId.startsWith(ASSIGN_RESERVATION_PERSON_TO_FACTOR)) {
            Log.d("DepositAct", "jobDone assign: " + dataContainer.toString());
            try {
                JSONObject json = new JSONObject(dataContainer.toString());
                int errorCode = json.getInt("ErrorCode");
                String description = json.getString("Description");

                // ErrorCode 1 is the only success case and opens the order screen; any other code
                // shows the server's Description and keeps the user here.
                if (errorCode == 1) {
                    goToOrder();
                } else {
                    Toast.makeText(ReservationListActivity.this, description, Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                // A reply that is not JSON, such as the network error text, is shown as it is,
                // and the user remains here.
                ErrorLoggingUtils.reportNonFatalCrash(e);
                e.printStackTrace();
                Toast.makeText(ReservationListActivity.this, dataContainer.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }


}
