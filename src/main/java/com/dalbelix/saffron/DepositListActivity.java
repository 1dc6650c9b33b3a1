/*
 * Shows the server's deposit list for one position, lets the user filter it by name and pick one
 * row, then asks the server to attach the chosen entry before opening OrderNewActivity. Each
 * server call runs as a Task inside an Agent on the thread-pool executor, and the reply comes back
 * to jobDone through the CEO interface, keyed by job name. The static list is shared by the
 * adapter and jobDone: each reply clears and refills it, and setting the adapter again redraws the
 * rows. The chosen entry is kept in the static DataCenter.SRE_ID field and in selectedDiposit,
 * whose guest count is passed on to the order screen.
 */
package com.dalbelix.saffron;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.model.Deposit;
import com.dalbelix.saffron.model.IdName;
import com.dalbelix.saffron.model.PositionModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import leo.utils.agent.Agent;
import leo.utils.task.Task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositListActivity extends Activity implements CEO {
    /**
     * Holds the last query sent by getData, which a swipe refresh repeats.
     */
    String quryStr = "";
    /**
     * The list is static, so it outlives one activity instance; onCreate clears it, and the
     * adapter reads it directly row by row.
     */
    public static List<Deposit> list = new ArrayList<Deposit>();

 Handler handler = new Handler(Looper.getMainLooper());
 ListView listView;
 ArrayAdapterz aArrayAdapterz;
 EditText nameEdt;
 public static ListCallback listCallback;
 public static IdName selected;
 public static String type;
 boolean isInit;
 private String positionId;
 /**
  * Set once a row has been tapped; the confirm button uses it to decide whether to fall back to
  * the first row.
  */
 private boolean isAnyItemSelected;
 private Deposit selectedDiposit;
 /**
  * Numbers each list request, and jobDone accepts only the reply whose job name ends with the
  * current value.
  */
 private int getDataCounter;

 @Override
 protected void onCreate(@Nullable Bundle savedInstanceState) {
  // Must run before setContentView so that no title bar is added.
  requestWindowFeature(Window.FEATURE_NO_TITLE);
  super.onCreate(savedInstanceState);
  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
   Configuration config = getResources().getConfiguration();
   config.setLayoutDirection(new Locale("en"));
   getResources().updateConfiguration(config, getResources().getDisplayMetrics());
  }

  setContentView(R.layout.deposit_list_activity);
  list.clear();
  listView = (ListView)findViewById(R.id.listview);
  nameEdt = (EditText)findViewById(R.id.name_edt);

  // This position id is sent with every list request, and it stays null when the intent carries no
  // such extra.
  positionId = getIntent().getStringExtra(SaffaronConstants.ActivityKeys.POSITION_ID);

  nameEdt.addTextChangedListener(new TextWatcher() {
   @Override
   public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

   }

   @Override
   public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    // Every edit of the name field sends a new search, so fast typing sends several requests and
    // only the last one's reply is shown.
    getData(charSequence.toString());
   }

   @Override
   public void afterTextChanged(Editable editable) {

   }
  });


  findViewById(R.id.btnConfirm).setOnClickListener(v -> {
   // With no tapped row, the first listed entry is taken. With an empty list and no tap, SRE_ID
   // keeps whatever value it already had.
   if(!isAnyItemSelected && list.size()>0){
    list.get(0).isSelected = true;
    DataCenter.SRE_ID = list.get(0).id;
    selectedDiposit = list.get(0);
   }

   Task t = new Task() {
    @Override
    public Object runTask() {
     try {
      Log.d("DepositAct", "runTask: sreId=" + DataCenter.SRE_ID);
      // On success the reply is expected as JSON with ErrorCode and Description. On exception a
      // plain message string is returned instead, and jobDone shows it as it is.
      return DataCenter.assignReservationPersonToFactor(DataCenter.SRE_ID);
     } catch (Exception e) {
      return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
     }
    }
   };
   Agent a = new Agent(t, "assignReservationPersonToFactor",
           DepositListActivity.this, "در حال برقراری ارتباط...", false);
   a.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  });

  findViewById(R.id.btnCancel).setOnClickListener(v -> {
   // Cancelling clears the choice, so goToOrder adds no guest count, and SRE_ID is reset to 0.
   DataCenter.SRE_ID = 0;
   selectedDiposit = null;
   goToOrder();
  });

  listView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
  selected=null;
  final Typeface typeface = Typeface.createFromAsset(getAssets(), "vazir.ttf");
  aArrayAdapterz = new ArrayAdapterz(this);
  listView.setAdapter(aArrayAdapterz);
  // Clears every row's flag before setting the tapped one, so at most one row is marked as
  // selected.
  listView.setOnItemClickListener((parent, view, position, id) -> {
   for (Deposit depo : list)
    depo.isSelected = false;
   selectedDiposit = list.get(position);
   list.get(position).isSelected = true;
   DataCenter.SRE_ID = list.get(position).id;

   aArrayAdapterz.notifyDataSetChanged();

   isAnyItemSelected = true;
  });
  SwipeRefreshLayout refresh = (SwipeRefreshLayout)findViewById(R.id.refresh);
  refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
   @Override
   public void onRefresh() {
    SwipeRefreshLayout refresh = (SwipeRefreshLayout)findViewById(R.id.refresh);
    // The swipe indicator is stopped at once, before the request is sent, and the last query is
    // sent again.
    refresh.setRefreshing(false);
    getData(quryStr);
   }
  });
  getData("");

 }

 /**
  * Runs the search off the UI thread. The reply arrives in jobDone under the job name
  * "GetDepositList" and this search's number; only the latest search's reply is shown.
  */
 public void getData(final String quryStr){
  this.quryStr = quryStr;
  Task t = new Task() {
   @Override
   public Object runTask() {
    try {
     Log.d("DepositAct", "runTask: positionId" + positionId);
     return DataCenter.getGetDepositList(quryStr, positionId);
    } catch (Exception e) {
     return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
    }
   }
  };
  // For example, typing a and then ab sends GetDepositList1 and GetDepositList2; if the first
  // reply arrives last, jobDone drops it because the counter is 2.
  Agent a = new Agent(t, "GetDepositList" + (++getDataCounter), DepositListActivity.this, "در حال برقراری ارتباط...", false);
  a.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
 }

 public void goToOrder (){
  // Requires MainActivity.context.dataContainerMenu to hold a PositionModel.Position, whose id and
  // category id are passed to the order screen.
  final PositionModel.Position position = (PositionModel.Position) MainActivity.context.dataContainerMenu;
  Intent i=new Intent(DepositListActivity.this,OrderNewActivity.class);
  i.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID,position.getId());
  i.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID,position.getPositionCategory().getId());
  i.putExtra(SaffaronConstants.ActivityKeys.IS_EDIT,false);
  i.putExtra(SaffaronConstants.ActivityKeys.IS_EDITABLE,true);

  if (selectedDiposit != null)
   i.putExtra(SaffaronConstants.ActivityKeys.SRE_GuestCount,
           selectedDiposit.guestCount);

  startActivity(i);
  // Finishing removes this screen, so going back from the order screen does not return here.
  finish();
 }

 @Override
 protected void onResume() {
  super.onResume();

  // Runs once per instance. Together with getData("") in onCreate, the first start sends two list
  // requests; the later one's reply is shown.
  if (!isInit) {
   isInit = true;
   Task t = new Task() {
    @Override
    public Object runTask() {
     try {
      return DataCenter.getGetDepositList("", positionId);
     } catch (Exception e) {
      return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
     }
    }
   };
   Agent a = new Agent(t, "GetDepositList" + (++getDataCounter), DepositListActivity.this, "در حال برقراری ارتباط...", false);
   a.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }
 }

 @Override
 public void jobDone(String jobName, String tag, Object result, Object extra) {

  if (jobName.startsWith("GetDepositList")) {
   // Stale replies are dropped before the list is touched, so they cannot overwrite a newer
   // result.
   if (!jobName.equals("GetDepositList" + getDataCounter)) {
    return;
   }
   // If parsing fails partway, the rows parsed before the failure stay in the list. A network
   // error text fails at the first parse and leaves the list empty.
   list.clear();
   try {
    final JSONArray jsonArray = new JSONArray(result.toString());
    for (int i = 0; i < jsonArray.length(); i++) {
     JSONObject j = jsonArray.getJSONObject(i);
     final Deposit deposit = new Deposit();
     // SRE_ID is read as a string and then parsed, so a value that is not a number goes to the
     // catch below.
     deposit.id = Integer.parseInt(j.getString("SRE_ID"));
     deposit.name=j.getString("SRE_Name");
     deposit.money=j.getDouble("SRE_PreMoney");
     deposit.description=j.getString("description");
     deposit.guestCount=j.getInt("SRE_GuestCount");
     list.add(deposit);
    }
   }catch (Exception e){
    e.printStackTrace();
    Toast.makeText(this, getString(R.string.error_data), Toast.LENGTH_SHORT).show();
   }
   // Setting the same adapter again makes the list view redraw from the refilled list.
   listView.setAdapter(aArrayAdapterz);
  }
  if (jobName.startsWith("assignReservationPersonToFactor")) {
   Log.d("DepositAct", "jobDone assign: " + result.toString());
   JSONObject json;
   try {

    json = new JSONObject(result.toString());
    int errorCode = json.getInt("ErrorCode");
    String description = json.getString("Description");

    // 1 is the only code treated as success. Any other code shows the server's Description. A reply
    // that is not JSON, such as the network error text, is shown as it is.
    if (errorCode == 1){
     goToOrder();
    } else {
     Toast.makeText(this, description, Toast.LENGTH_SHORT).show();
    }
   } catch (JSONException e) {
    e.printStackTrace();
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
  * The adapter is backed by the static list itself, so each row shows whatever jobDone and the
  * click handlers last put there.
  */
 class ArrayAdapterz extends ArrayAdapter<Deposit> {
  private final Context context;
  public ArrayAdapterz(Context context) {
   super(context, R.layout.list_row_listactivity, list);
   this.context = context;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent){
   LayoutInflater inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   // A new row view is inflated on every call, and convertView is not reused.
   View rowView = inflater.inflate(R.layout.list_row_listactivity_deposit, parent, false);
   LinearLayout layout = (LinearLayout)rowView.findViewById(R.id.layout);
   TextView nameTxt = (TextView)rowView.findViewById(R.id.name);
   TextView moneyTxt=(TextView)rowView.findViewById(R.id.money);
   TextView descriptionTxt=(TextView)rowView.findViewById(R.id.description);
   // The selected row gets a colored background with white text; all other rows get a white
   // background with black text.
   if(list.get(position).isSelected) {
    layout.setBackgroundColor(Color.parseColor("#01abab"));
    nameTxt.setTextColor(Color.parseColor("#ffffff"));
    moneyTxt.setTextColor(Color.parseColor("#ffffff"));
    descriptionTxt.setTextColor(Color.parseColor("#ffffff"));
   }else {
    layout.setBackgroundColor(Color.parseColor("#ffffff"));
    nameTxt.setTextColor(Color.parseColor("#000000"));
    moneyTxt.setTextColor(Color.parseColor("#000000"));
    descriptionTxt.setTextColor(Color.parseColor("#000000"));
   }
   nameTxt.setText(list.get(position).name);
   Log.d("", "getView: ");
   // A null, empty or literal "null" symbol is replaced in the shared DataCenter field, so the
   // default remains for every later call.
   if(DataCenter.currencySymbol == null || DataCenter.currencySymbol.equals("null") || DataCenter.currencySymbol.equals(""))
    DataCenter.currencySymbol="ریال";

    moneyTxt.setText("[" + list.get(position).getMoney() + " " + DataCenter.currencySymbol + "]");

   descriptionTxt.setText(list.get(position).description);
   Typeface typeface = Typeface.createFromAsset(getAssets(), "vazir.ttf");
   nameTxt.setTypeface(typeface);
   moneyTxt.setTypeface(typeface);
   descriptionTxt.setTypeface(typeface);
   return rowView;
  }
 }
}
