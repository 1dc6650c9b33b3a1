/*
 * Searches people by name as the user types, lists the matches, and assigns the tapped person to
 * the position currently selected in `MainActivity`. Both server calls run as a `Task` inside an
 * `Agent` on the thread pool. Their results come back through `jobDone`, which tells them apart by
 * the reporter name passed to the `Agent`. Queries shorter than three characters clear the list
 * instead of calling the server. A back press inside the search box first clears its text and only
 * closes the screen when the box is already empty.
 */
package com.dalbelix.saffron.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.activity.MainActivity.MainActivity;
import com.dalbelix.saffron.activity.interfaces.ListCallback;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.interfaces.EditTextBackPressedListener;
import com.dalbelix.saffron.model.CFABySelectPersonModel;
import com.dalbelix.saffron.model.IdName;
import com.dalbelix.saffron.utils.ErrorLoggingUtils;
import com.dalbelix.saffron.utils.ToastUtils;
import com.dalbelix.saffron.views.CustomSearchEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import leo.utils.agent.Agent;
import leo.utils.task.Task;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonListActivity extends AppCompatActivity implements CEO, EditTextBackPressedListener {
    private static final String TAG = "PersonListActivity";
    /**
     * Reporter name for the search task; `jobDone` matches it with `startsWith`.
     */
    public static final String GET_PERSON_LIST_IN_FACTOR_ASSIGNMENT = "GetPersonListInFactorAssignment";

    public static ListCallback listCallback;
    ListView listView;
    CustomSearchEditText editTextSearchName;
    public static String type;
    /**
     * Static, so it is shared across instances of this activity; `onCreate` clears it so a new
     * screen starts empty.
     */
    public static List<IdName> list = new ArrayList<IdName>();
    ArrayAdapterz aArrayAdapterz;
    boolean isInit;
    /**
     * Reset to null in `onCreate`.
     */
    public static IdName selected;

    /**
     * Last query passed to `getData`, reused by swipe-to-refresh.
     */
    String quryStr = "";
    private TextView textViewTitle;
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this precedes
        // `setContentView`.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Force the layout direction of the "en" locale
        Locale localePersian = new Locale("en");
        Configuration config = getResources().getConfiguration();
        config.setLayoutDirection(localePersian);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        setContentView(R.layout.person_list_activity);
        list.clear();
        //Just logging to test in console
        Log.d(TAG, "onCreate");
        //Getting reference of the listView and search
        listView = (ListView) findViewById(R.id.listview);
        editTextSearchName = (CustomSearchEditText) findViewById(R.id.editTextSearchName);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);

        textViewTitle.setTypeface(SaffaronConstants.Font.YekanBakhHeavy);

        configureEditTextSearch();

        selected = null;
        aArrayAdapterz = new ArrayAdapterz(this, list);
        listView.setAdapter(new ArrayAdapterz(this, list));
        //On Select any object of the listView
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {

                // The tapped person is stored under the current position id before the server
                // call, so the entry stays even if that call fails.
                DataCenter.cpn_idName.put(MainActivity.context.selectedPositionID + "", list.get(i));
                // now server call

                Task task = new Task() {
                    @Override
                    public Object runTask() {
                        try {
                            // The device's `ANDROID_ID` is sent along with the position and person
                            // ids.
                            String temp = Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            // On a network failure this returns a message String instead of a
                            // model. jobDone shows it as a toast and leaves the screen open.
                            return DataCenter.CalculateFactorAmountBySelectPerson(MainActivity.context.selectedPositionID + "", list.get(i).id, temp);
                        } catch (Exception e) {
                            ErrorLoggingUtils.reportNonFatalCrash(e);
                            // Any exception becomes the same message string, which `jobDone` shows
                            // as a toast.
                            return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                        }
                    }
                };
                // The second argument is the reporter name that `jobDone` checks with
                // `startsWith`.
                Agent agent = new Agent(task,
                        "CalculateFactorAmountBySelectPerson",
                        PersonListActivity.this,
                        "در حال برقراری ارتباط...",
                        false);
                // Uses the thread-pool executor instead of `AsyncTask`'s default serial one, so
                // this task does not wait behind pending search tasks.
                agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        // The spinner is hidden at once and the last query is run again; a query that is too short
        // just clears the list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
                swipeRefreshLayout.setRefreshing(false);
                // Refresh data here
                getData(quryStr);
            }
        });
    }

    /**
     * With text present, a back press only erases it. With an empty or missing box, it closes the
     * activity.
     */
    private void handleOnBackPressedWhileEditTextIsFocused() {
        boolean isThereAnythingInTheEditText = false;
        if (null != editTextSearchName) {
            Editable editable = editTextSearchName.getText();
            if (null != editable) {
                isThereAnythingInTheEditText = editable.length() > 0;
            }
            if (isThereAnythingInTheEditText) {
                // simply erase text
                editTextSearchName.setText("");
            }
        }

        if (!isThereAnythingInTheEditText) {
            finish();
        }

        return;
    }

    private void configureEditTextSearch() {

        if (null == editTextSearchName) {
            return;
        }

        editTextSearchName.setThisBackPressedListener(this);

        // Each edit swaps the search icon for a clear icon when there is text, then searches on
        // the trimmed text.
        editTextSearchName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.v(TAG, "OnTextChanged");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                Log.v(TAG, "beforeTextChanged");

            }

            @Override
            public void afterTextChanged(Editable s) {

                Log.v(TAG, "afterTextChanged");

                boolean isClearIconShouldBeShown = false;
                if (null != s) {
                    isClearIconShouldBeShown = s.length() > 0;
                }

                int drawable = isClearIconShouldBeShown ? R.drawable.ic_clear : R.drawable.icon_search;
                editTextSearchName.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
                getData(editTextSearchName.getText().toString().trim());

            }
        });


        editTextSearchName.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // A tap on the left compound drawable clears the text
                    if (event.getRawX() <= (editTextSearchName.getLeft() + editTextSearchName.getCompoundPaddingLeft())) {

                        editTextSearchName.setText("");

                        return true;
                    }

                }
                return false;
            }
        });
    }

    @Override
    public void editTextBackButtonPressed() {
        handleOnBackPressedWhileEditTextIsFocused();
    }

    /**
     * `quryStr` is saved before the length check, so a refresh repeats even a short query. Queries
     * of up to two characters, such as "ab", remove the adapter and return. A query like "abc"
     * starts a search.
     */
    public void getData(String qr) {
        quryStr = qr;
        if (qr.equals("") || qr.length() <= 2) {
            {
                if (listView != null) {
                    listView.setAdapter(null);
                }
            }
            return;
        }
        Task task = new Task() {
            @Override
            public Object runTask() {
                try {
                    // `jobDone` parses whatever comes back with `toString()` as a JSON array.
                    return DataCenter.getPersons(qr);
                } catch (Exception e) {
                    ErrorLoggingUtils.reportNonFatalCrash(e);
                    return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                }
            }
        };
        Agent agent = new Agent(task,
                GET_PERSON_LIST_IN_FACTOR_ASSIGNMENT,
                this,
                "در حال برقراری ارتباط...",
                false);
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each row shows the person's name in the "vazir.ttf" font from assets.
     */
    class ArrayAdapterz extends ArrayAdapter<IdName> {
        private final Context context;
        private final List<IdName> values;

        public ArrayAdapterz(Context context, List<IdName> values) {
            super(context, R.layout.list_row_listactivity, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.list_row_listactivity, parent, false);
            TextView textView = (TextView) rowView.findViewById(R.id.text);
            textView.setText(values.get(position).name);
            Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "vazir.ttf");
            textView.setTypeface(myTypeface);
            return rowView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void jobDone(String whoAmI, String error, Object dataContainer, Object param) {
        // Each element's `CPN_ID` string is parsed to an int, and its `CPN_NAME` is read as the
        // name. If `dataContainer` is null or is the error message string, the parse throws. The
        // list is then left empty, or holding the rows parsed so far, and an error toast appears.
        // The adapter is set again in every case.
        if (whoAmI.startsWith(GET_PERSON_LIST_IN_FACTOR_ASSIGNMENT)) {
            list.clear();
            try {
                JSONArray jArray = new JSONArray(dataContainer.toString());

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonObject1 = jArray.getJSONObject(i);
                    IdName obj = new IdName();
                    obj.id = Integer.parseInt(jsonObject1.getString("CPN_ID"));
                    obj.name = jsonObject1.getString("CPN_NAME");
                    list.add(obj);
                }
            } catch (Exception e) {
                ErrorLoggingUtils.reportNonFatalCrash(e);
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.error_data), Toast.LENGTH_SHORT).show();
            }
            listView.setAdapter(new ArrayAdapterz(this, list));
        }
        // A null result is ignored. A String result is toasted and the screen stays open. Anything
        // else is cast to `CFABySelectPersonModel`, where error code "1" means success and any
        // other code shows the error description. A failed cast or a non-numeric code is caught
        // and reported, and the screen stays open.
        if (whoAmI.startsWith("CalculateFactorAmountBySelectPerson")) {
            if (dataContainer == null)
                return;
            if (dataContainer instanceof String) {
                Toast.makeText(this, (String) dataContainer, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                CFABySelectPersonModel obj = (CFABySelectPersonModel) dataContainer;
                //check  errorcode
                if (Integer.parseInt(obj.getErrorCode()) == 1) {
                    Log.d(TAG, "jobDone1: " + obj.getDesc());
                    ToastUtils.showMagicLongToast(this, "انتساب شخص با موفقیت انجام شد", ToastUtils.MagicToastType.Success);
                } else {
                    Log.d(TAG, "jobDone: Select Person=" + obj.getErrorCode());
                    Log.d(TAG, "jobDone2: " + obj.getDesc());
                    //show Error Message
                    ToastUtils.showMagicLongToast(this, "خطا در انتساب شخص:"+ obj.getDesc(), ToastUtils.MagicToastType.Error);
                }

                // The parsed error code is handed to `MainActivity` only when it exists and is not
                // finishing. The screen then closes after both success and error results.
                if (MainActivity.context != null) {
                    if(MainActivity.context.isFinishing()) {
                        //mainActivity is not active
                    }else{
                        //mainActivity is active
                        MainActivity.showSelectedPerson = Integer.parseInt(obj.getErrorCode());
                    }
                }
                finish();
            } catch (Exception e) {
                ErrorLoggingUtils.reportNonFatalCrash(e);
                e.printStackTrace();
            }
        }
    }

}
