/*
 * Shows a searchable list of reservation deposits for one position, lets the user pick one, and
 * then opens the order screen. onCreate reads the position id from the intent and wires up the
 * search box, pull-to-refresh and the two buttons. It then calls getData, which runs
 * DataCenter.getGetDepositList in an Agent on the thread pool. Replies come back to jobDone, which
 * parses the JSON into the static list that DepositAdapter draws. Confirm either shows the upgrade
 * dialog when loginModel.isSaffron is set, or sends DataCenter.assignReservationPersonToFactor for
 * DataCenter.SRE_ID and goes on to goToOrder when the reply's ErrorCode is 1. The chosen deposit
 * is kept both in selectedDiposit and in the shared DataCenter.SRE_ID.
 */
package com.dalbelix.saffron.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.dalbelix.saffron.utils.FireBaseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import leo.utils.agent.Agent;
import leo.utils.task.Task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed as the CEO to every Agent and to the upgrade dialog; jobDone tells their replies apart by
 * the request name each one was created with.
 */
public class DepositListActivity extends Activity implements CEO {

    public static String type;
    public static IdName selected;
    /**
     * Raised before each list request and appended to GET_DEPOSIT_LIST, so requests are named
     * GetDepositList1, GetDepositList2 and so on. Because it is static, it keeps counting across
     * instances of this activity.
     */
    public static int GET_DEPOSIT_LIST_COUNTER = 0;
    public static final String GET_DEPOSIT_LIST = "GetDepositList";
    public static final String ASSIGN_RESERVATION_PERSON_TO_FACTOR = "assignReservationPersonToFactor";
    public static ListCallback listCallback;
    ListView listView;
    /**
     * Static, and the very List object DepositAdapter was built on, so it is cleared and refilled
     * in place rather than replaced; replacing it would leave the adapter drawing the old list.
     */
    public static List<Deposit> list = new ArrayList<Deposit>();
    /**
     * The last search text, kept so that pull-to-refresh repeats the same query.
     */
    String quryStr = "";
    EditText nameEdt;
    /**
     * Main-thread handler handed out through getHandler.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    DepositAdapter adapter;
    private String positionId;
    boolean isInit;
    /**
     * Set only by a row tap; without it, confirm falls back to the first row.
     */
    private boolean isAnyItemSelected;
    private Deposit selectedDiposit;
    TextView textViewUpgradeToAccouting;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run before setContentView, or the window feature request is refused.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        FireBaseUtils.logActivityName(getClass().getSimpleName());
        // setLayoutDirection exists only from API 17; forcing an English locale direction keeps
        // the layout left-to-right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration config = getResources().getConfiguration();
            config.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        setContentView(R.layout.deposit_list_activity);
        // The static list may still hold rows from an earlier instance, so it is emptied before
        // the adapter is attached.
        list.clear();
        listView = findViewById(R.id.listview);
        nameEdt = findViewById(R.id.name_edt);
        textViewUpgradeToAccouting = findViewById(R.id.textViewUpgradeToAccouting);
        if (DataCenter.loginModel.isSaffron)
            textViewUpgradeToAccouting.setVisibility(View.VISIBLE);
        else
            textViewUpgradeToAccouting.setVisibility(View.GONE);
        Bundle extras = getIntent().getExtras();
        // Needs the launching intent to carry extras, since getExtras() is dereferenced directly;
        // the "" prefix turns a missing key into the text "null" instead of null.
        positionId = "" + extras.getString(SaffaronConstants.ActivityKeys.POSITION_ID);
        nameEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke starts a new request; the request counter makes sure only the
                // newest reply fills the list.
                getData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.btnConfirm).setOnClickListener(v -> {

            Task task;
            Agent agent;
            // Saffron logins may not use reservations here, so they get the upgrade notice instead
            // of an assignment.
            if (DataCenter.loginModel.isSaffron) {
                showYouShouldUseAccountingSoftwareForThis();
            } else

            {
                // without an explicit choice the first deposit is used
                if (!isAnyItemSelected) {
                    // With an empty list nothing is chosen, and DataCenter.SRE_ID keeps whatever
                    // value it held before.
                    if (list.size() > 0) {
                        list.get(0).isSelected = true;
                        DataCenter.SRE_ID = list.get(0).id;
                        selectedDiposit = list.get(0);
                    }
                }
                // Runs off the main thread. On failure it returns a fixed message string instead
                // of JSON; jobDone's JSON parse then fails and shows that text as a toast.
                task = new Task() {
                    @Override
                    public Object runTask() {
                        try {
                            Log.d("DepositAct", "runTask: sreId=" + DataCenter.SRE_ID);
                            return DataCenter.assignReservationPersonToFactor(DataCenter.SRE_ID);
                        } catch (Exception e) {
                            FireBaseUtils.reportNonFatalCrash(e);
                            return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                        }
                    }
                };
                // The request name has no counter suffix; jobDone matches it with startsWith.
                agent = new Agent(task, ASSIGN_RESERVATION_PERSON_TO_FACTOR, this, "در حال برقراری ارتباط...", false);

                agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(view -> {

            // Cancel goes on to ordering with no reservation attached.
            ignoreReservationAndProceed();
        });
        listView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        // Static, so it is reset here so a pick from an earlier instance is not carried over.
        selected = null;
        Typeface font = Typeface.createFromAsset(getAssets(), "vazir.ttf");
        adapter = new DepositAdapter(this);
        listView.setAdapter(adapter);
        // Clears every flag first so that exactly one row is highlighted, records the row in both
        // selectedDiposit and DataCenter.SRE_ID, then redraws.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            for (Deposit deposit : DepositListActivity.list) {
                deposit.isSelected = false;
            }
            selectedDiposit = list.get(position);
            DepositListActivity.list.get(position).isSelected = true;
            DataCenter.SRE_ID = DepositListActivity.list.get(position).id;
            adapter.notifyDataSetChanged();
            isAnyItemSelected = true;
        });
        SwipeRefreshLayout swiperefreshlayout = findViewById(R.id.refresh);
        swiperefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SwipeRefreshLayout swiperefreshlayout = findViewById(R.id.refresh);
                // The spinner is stopped at once; the reload runs through the Agent instead.
                swiperefreshlayout.setRefreshing(false);
                getData(quryStr);
            }
        });
        // First load uses an empty query.
        getData("");
    }

    /**
     * An SRE_ID of -1 marks "no reservation". With selectedDiposit null, goToOrder adds no deposit
     * extras.
     */
    private void ignoreReservationAndProceed() {
        DataCenter.SRE_ID = -1;
        selectedDiposit = null;
        goToOrder();
    }

    private static final String SHOW_UPGRADE_DIALOG = "SHOW_UPGRADE_DIALOG";

    /**
     * The dialog carries SHOW_UPGRADE_DIALOG as its request name; jobDone handles its answer under
     * that name, and delivery code "1" carries on without a reservation.
     */
    private void showYouShouldUseAccountingSoftwareForThis() {

        TwoWayQuestionDialog dialog = new TwoWayQuestionDialog(this, "نرم افزار شما امکان استفاده از قابلیتهای پیشرفته رزرواسیون را ندارد. برای استفاده از این قابلیت شما باید نرم افزار فعلی خود را به نسخه حسابداری رستورانی ارتقاء دهید", "متوجه شدم", "", true, SHOW_UPGRADE_DIALOG);
        dialog.setOnCancelListener(dialog1 -> {

        });
        dialog.setOnDismissListener(dialog1 -> {

        });
        dialog.show();
    }

    /**
     * Stores the query for refresh, then fetches the deposits for positionId filtered by it.
     */
    public void getData(String quryStr) {
        this.quryStr = quryStr;

        Task task = new Task() {
            @Override
            public Object runTask() {
                try {
                    Log.d("DepositAct", "runTask: positionId" + positionId);
                    return DataCenter.getGetDepositList(quryStr, positionId);
                } catch (Exception e) {
                    FireBaseUtils.reportNonFatalCrash(e);
                    return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                }
            }
        };

        // a unique request name per call
        GET_DEPOSIT_LIST_COUNTER++;
        // jobDone shows only the reply to the latest numbered request.
        Agent agent = new Agent(task, GET_DEPOSIT_LIST + GET_DEPOSIT_LIST_COUNTER, this, "در حال برقراری ارتباط...", false);
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Expects MainActivity.context.dataContainerMenu to be a PositionModel.Position, or the cast
     * throws. Guest count and the deposit object are added only when a deposit was chosen.
     * finish() drops this screen so that Back does not return to it.
     */
    public void goToOrder() {
        PositionModel.Position container = (PositionModel.Position) MainActivity.context.dataContainerMenu;
        Intent i = new Intent(this, OrderNewActivity.class);
        i.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, "" + container.getId());
        i.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, container.getPositionCategory().getId());
        i.putExtra(SaffaronConstants.ActivityKeys.IS_EDIT, false);
        i.putExtra(SaffaronConstants.ActivityKeys.IS_EDITABLE, true);
        if (selectedDiposit != null) {
            i.putExtra(SaffaronConstants.ActivityKeys.SRE_GuestCount, selectedDiposit.guestCount);
            i.putExtra(SaffaronConstants.ActivityKeys.SRE_Object, selectedDiposit);
        }
        startActivity(i);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isInit == false) {
            isInit = true;

        }
    }

    @Override
    public void jobDone(String requestName, String deliveryCode, Object result, Object dataContainer) {
        // List replies carry the counter suffix, so they are matched by prefix.
        if (requestName != null && requestName.startsWith(GET_DEPOSIT_LIST)) {
            // Drops stale replies. For example, typing "ab" sends GetDepositList5 and then
            // GetDepositList6; if the reply to 5 arrives after the counter has reached 6, it is
            // ignored.
            if (!requestName.equals(GET_DEPOSIT_LIST + GET_DEPOSIT_LIST_COUNTER)) {
                return;
            }
            // Cleared before parsing. If an item fails to parse, the rows already added stay in
            // the list and the error toast is shown.
            list.clear();
            try {
                JSONArray jsonArray = new JSONArray(result.toString());

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Deposit deposit = new Deposit();
                    // The server sends SRE_ID as a string, so it is parsed to an int; a
                    // non-numeric value ends up in the catch below.
                    deposit.id = Integer.parseInt(jsonObject.getString("SRE_ID"));
                    deposit.name = jsonObject.getString("SRE_Name");
                    deposit.money = jsonObject.getDouble("SRE_PreMoney");
                    deposit.description = jsonObject.getString("description");
                    deposit.guestCount = jsonObject.getInt("SRE_GuestCount");
                    // Stays -1 when SRE_CPN_ID is missing or not an int, because the inner catch
                    // swallows that one failure.
                    deposit.customerId = -1;
                    try {
                        deposit.customerId = jsonObject.getInt("SRE_CPN_ID");
                    } catch (JSONException e) {
                        //no customer id
                    }

                    list.add(deposit);
                }
            } catch (Exception e) {
                FireBaseUtils.reportNonFatalCrash(e);
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.error_data), Toast.LENGTH_SHORT).show();
            }
            // Setting the same adapter again makes the list redraw from the refilled list.
            listView.setAdapter(adapter);

        } else if (requestName != null && requestName.equalsIgnoreCase(SHOW_UPGRADE_DIALOG)) {
            if (deliveryCode != null && deliveryCode.equals("1")) {
                ignoreReservationAndProceed();
            } else if (deliveryCode != null && deliveryCode.equals("2")) {
            }
        } else if (requestName != null && requestName.startsWith(ASSIGN_RESERVATION_PERSON_TO_FACTOR)) {
            Log.d("DepositAct", "jobDone assign: " + result.toString());
            try {
                JSONObject jsonObject = new JSONObject(result.toString());
                // ErrorCode 1 means the assignment succeeded and ordering can start; any other
                // code shows the server's Description text.
                int errorCode = jsonObject.getInt("ErrorCode");
                String description = jsonObject.getString("Description");
                if (errorCode == 1) {
                    goToOrder();
                } else {
                    Toast.makeText(this, description, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                FireBaseUtils.reportNonFatalCrash(e);
                e.printStackTrace();
                // A reply that is not JSON, such as the network error text, is shown as it is.
                Toast.makeText(this, result.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Draws each deposit row from the outer static list, highlighting the one marked isSelected.
     */
    class DepositAdapter extends ArrayAdapter<Deposit> {

        private final Context context;

        public DepositAdapter(Context context) {
            super(context, R.layout.list_row_listactivity, list);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call, and convertView is never reused.
            View rowView = inflater.inflate(R.layout.list_row_listactivity_deposit, parent, false);
            LinearLayout layout = (LinearLayout) rowView
                    .findViewById(R.id.layout);
            TextView title = (TextView) rowView.findViewById(R.id.name);
            TextView money = (TextView) rowView.findViewById(R.id.money);
            TextView description = (TextView) rowView.findViewById(R.id.description);

            // The selected row gets a coloured background with white text; the others get a white
            // background with black text.
            if (list.get(position).isSelected) {
                layout.setBackgroundColor(Color.parseColor("#01abab"));
                title.setTextColor(Color.parseColor("#ffffff"));
                money.setTextColor(Color.parseColor("#ffffff"));
                description.setTextColor(Color.parseColor("#ffffff"));
            } else {
                layout.setBackgroundColor(Color.parseColor("#ffffff"));
                title.setTextColor(Color.parseColor("#000000"));
                money.setTextColor(Color.parseColor("#000000"));
                description.setTextColor(Color.parseColor("#000000"));
            }
            title.setText(list.get(position).name);
            Log.d("", "getView: ");
            // A missing, empty or literal "null" symbol is replaced with a fixed default; the
            // default is written into the shared DataCenter field, so later readers see it too.
            if (DataCenter.currencySymbol==null||DataCenter.currencySymbol.equals("null")||DataCenter.currencySymbol.equals("")) {
                DataCenter.currencySymbol = "ریال";
            }
            // The amount from getMoney and the currency symbol are shown inside square brackets.
            money.setText("[" + list.get(position).getMoney() + " " + DataCenter.currencySymbol + "]");
            description.setText(list.get(position).description);
            Typeface font = Typeface.createFromAsset(getAssets(), "vazir.ttf");
            title.setTypeface(font);
            money.setTypeface(font);
            description.setTypeface(font);
            return rowView;
        }

    }
}
