/*
 * Lets the user search people by name and assign the chosen one to the currently selected
 * position, then reports the outcome back to the main screen. Typing in the search box starts a
 * background person query through an Agent-run Task, and the JSON reply is parsed in jobDone into
 * the static list that the list view shows. Tapping a row records the pick in
 * DataCenter.cpn_idName and starts a second background call. jobDone tells the two replies apart
 * by the job-name prefix given to each Agent. It closes the screen only after a well-formed reply
 * to the second call.
 */
package com.dalbelix.saffron;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.model.CFABySelectPersonModel;
import com.dalbelix.saffron.model.IdName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import leo.utils.agent.Agent;
import leo.utils.task.Task;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonListActivity  extends Activity implements CEO
{
    /**
     * The static list is shared by every adapter built here and by jobDone; onCreate clears it so
     * each opening of the screen starts empty.
     */
    private static final String TAG = "PersonListActivity";
    ListView listView ;
    ArrayAdapterz adapter;
    EditText nameEdt;
    String quryStr = "";
    boolean isInit;
    public static List<IdName> list = new ArrayList<>();
    public static IdName selected;
    Handler handler = new Handler(Looper.getMainLooper());
    public static String type ;
    public static ListCallback listCallback;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // On API 17 and later the layout direction is forced to that of an English locale, so the
        // screen stays left-to-right whatever the device locale.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            Configuration config = getResources().getConfiguration();
            Locale loc = new Locale("en");
            config.setLayoutDirection(loc);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        setContentView(R.layout.person_list_activity);
        list.clear();
        Log.d(TAG, "onCreate");
        listView = (ListView) findViewById(R.id.listview);
        nameEdt = (EditText) findViewById(R.id.name_edt);
        nameEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke triggers a query, and getData drops the short ones.
                getData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        listView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        // Clears any pick left in the static field by an earlier opening of this screen.
        selected = null;


        adapter = new ArrayAdapterz(this, list);
        listView.setAdapter(new ArrayAdapterz(this, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pick is stored under the main screen's selected position before the server
                // call, and it stays stored even if that call fails.
                DataCenter.cpn_idName.put(MainActivity.context.positionIdSelected, list.get(position));
                Task worker = new Task() {
                    @Override
                    public Object runTask() {
                        try {
                            // The row's id is read when the background task runs, so it comes from
                            // the list as it is at that moment.
                            return DataCenter.CalculateFactorAmountBySelectPerson(MainActivity.context.positionIdSelected, list.get(position).id);
                        } catch (Exception e) {
                            // On failure a message String is returned instead of a model;
                            // jobDone shows it as a toast and leaves the screen open.
                            return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                        }
                    }
                };
                // The job name here must match the startsWith check in jobDone, or the reply is
                // ignored.
                Agent b = new Agent(worker, "CalculateFactorAmountBySelectPerson", PersonListActivity.this,
                        "در حال برقراری ارتباط...", false);
                b.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        ((SwipeRefreshLayout) findViewById(R.id.refresh)).setRefreshing(false);
                        // Repeats the last text typed, so a refresh with two or fewer characters
                        // does nothing.
                        getData(quryStr);
                    }
                }
        );
    }
    public void getData(String q)
    {
        // The text is saved even when it is too short, so a later refresh reuses exactly what is
        // in the box.
        quryStr = q;
        // Queries of three or more characters go out: "ab" returns here, and "abc" starts a
        // request.
        if (q.equals("") || q.length() <= 2)
            return;
        Task worker = new Task(){
            @Override
            public Object runTask() {
                try {
                    return DataCenter.getPersons(q);
                } catch (Exception e) {
                    // Returning the message instead of throwing makes the JSON parse in jobDone
                    // fail, which leads to the error_data toast.
                    return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                }
            }
        };
        Agent b = new Agent(worker, "GetPersonListInFactorAssignment", this, "در حال برقراری ارتباط...", false);
        b.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void jobDone(String job, String jobSender, Object jobResult, Object extra) {
        if(job.startsWith("GetPersonListInFactorAssignment")) {
            // The list is emptied before parsing, so a failed reply leaves no rows, and a reply
            // that fails partway keeps the rows parsed before the bad entry.
            list.clear();
            try {
                // A null result also fails here, inside the try, and ends in the same toast.
                JSONArray jsonArray = new JSONArray(jobResult.toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    IdName idName = new IdName();
                    // CPN_ID is read as a string and then parsed, so a non-numeric id ends the
                    // loop through the catch.
                    idName.id = Integer.parseInt(jsonArray.getJSONObject(i).getString("CPN_ID"));
                    idName.name = jsonArray.getJSONObject(i).getString("CPN_NAME");
                    list.add(idName);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.error_data), Toast.LENGTH_SHORT).show();
            }
            // A new adapter is set after every reply, even a failed one, so the view always shows
            // the list's current contents.
            listView.setAdapter(new ArrayAdapterz(this, list));
        }
        if(job.startsWith("CalculateFactorAmountBySelectPerson")) {
            // A null result leaves the screen open and shows nothing.
            if (jobResult == null)
                return;
            if (jobResult instanceof String) {
                Toast.makeText(this, (String) jobResult, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                CFABySelectPersonModel result = (CFABySelectPersonModel) jobResult;
                // An error code of "1" counts as success; any other value shows the server's
                // description instead. Both paths then store the code and close the screen.
                if (Integer.parseInt(result.getErrorCode()) == 1) {
                    Log.d(TAG, "jobDone1: " + result.getDesc());
                    Toast.makeText(this, "عملیات با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(TAG, "jobDone: Select Person=" + result.getErrorCode());
                    Log.d(TAG, "jobDone2: " + result.getDesc());
                    Toast.makeText(this, result.getDesc(), Toast.LENGTH_SHORT).show();
                }
                // The code is written to the main screen only while it is still alive; otherwise
                // it is dropped, and this screen still finishes.
                if (MainActivity.context != null && !MainActivity.context.isFinishing())
                    MainActivity.context.showSelectedPerson = Integer.parseInt(result.getErrorCode());
                finish();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows each person's name in a single text view using the vazir.ttf asset font.
     */
    class ArrayAdapterz extends ArrayAdapter<IdName>
    {
        private final Context context;
        private final List<IdName> values;

        public ArrayAdapterz(Context context, List<IdName> values) {
            super(context, R.layout.list_row_listactivity, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each call inflates a new row and loads the typeface again, without using
            // convertView.
            View rowView = inflater.inflate(R.layout.list_row_listactivity, parent, false);
            TextView textView = (TextView) rowView.findViewById(R.id.text);
            textView.setText(values.get(position).name);
            Typeface tef = Typeface.createFromAsset(context.getAssets(), "vazir.ttf");
            textView.setTypeface(tef);

            return rowView;
        }
    }
}
