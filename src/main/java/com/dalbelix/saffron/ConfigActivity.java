/*
 * Settings screen for the web service host and port, the printer kind and a bank. onCreate fills
 * the text fields from the current SaffaronConstants values, loads the printer choices from a
 * string-array resource and the bank names from DataCenter, and restores the saved printer and
 * bank as spinner selections. The printer spinner's listener records the chosen position in
 * printers. btnSave_OnClick then writes the host and port through DataCenter and the printer value
 * and bank id into preferences, and closes the screen. The printer value is stored in the private
 * "app" preferences under "Printer" with a numbering that differs from the spinner positions.
 */
package com.dalbelix.saffron;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.model.BankModel;
import com.dalbelix.saffron.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import leo.utils.MainApplication;

public class ConfigActivity extends AppCompatActivity {
    /**
     * These are spinner positions of the printer choices. btnSave_OnClick maps them to the stored
     * values -1, 1, 0 and 2 in that order.
     */
    private final static int NONE = 0;
    private final static int THERMAL = 1;
    private final static int POS = 2;
    private final static int CASH = 3;
    private Spinner spinner,spinner_bank;
    private EditText txtPort;
    private EditText txtHost;
    /**
     * Holds only the last chosen printer position, and stays null until the printer spinner's
     * listener runs.
     */
    private List<Integer> printers;
    /**
     * Bank entries are kept in spinner order, so a spinner position indexes this list directly,
     * and index 0 is always the fixed entry with id -12.
     */
    private List<BankModel> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration config = getResources().getConfiguration();
            config.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        setContentView(R.layout.activity_config);

        txtHost = (EditText) findViewById(R.id.txtHost);
        txtPort = (EditText) findViewById(R.id.txtPort);
        spinner = (Spinner) findViewById(R.id.spinner);
        spinner_bank = (Spinner) findViewById(R.id.spinner_bank);

        txtHost.setText(SaffaronConstants.Webservice.host);
        txtPort.setText(SaffaronConstants.Webservice.port);

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.printers_array, android.R.layout.simple_spinner_item);
// Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
// Apply the adapter to the spinner
        spinner.setAdapter(adapter);



        list = new ArrayList<>();
        // This first entry has id -12, the same fallback id btnSave_OnClick stores when no bank
        // position can be read, so a saved -12 restores to this row.
        BankModel banktemp = new BankModel("هیچکدام",-12);
        list.add(banktemp);
        // A failure while loading banks is only logged, and the spinner then shows just the fixed
        // first entry.
        try {
            list.addAll(DataCenter.getBankList());
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Create an ArrayAdapter using the string array and default spinner layout
        if(list != null) {
            ArrayList<String> bankStr = new ArrayList<>();
            for (BankModel b : list){
                bankStr.add(b.getName());
            }
            ArrayAdapter<String> bank_adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, bankStr);
// Specify layout to be used when list of choices appears
            bank_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
// Apply adapter to spinner
            spinner_bank.setAdapter(bank_adapter);
        }

        SharedPreferences pref = MainApplication.gContext
                .getSharedPreferences("app", Context.MODE_PRIVATE);
        // The value is -1 when no printer was ever saved, and the switch below maps that to
        // position 0.
        int p = pref.getInt("Printer",-1);

        final int bankID = PreferencesUtils.readBankIDFromPreferences();

       // Selects the first entry whose id matches the saved id. With no match, or a saved -1, the
       // spinner stays on its default first row.
       if(bankID != -1 && list != null){
           for (int i = 0 ;i<list.size() ; i++){
               if(bankID ==list.get(i).getId()){
                   spinner_bank.setSelection(i);
                   break;
               }
           }
       }
        spinner_bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d("ConfigAct", "onItemSelected id: "+list.get(i).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("ConfigAct", "printer onItemSelected: "+position);
                // A new list replaces the old one on each selection, so printers.get(0) in
                // btnSave_OnClick always holds the latest position.
                printers = new ArrayList<>();
                printers.add(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
// Reverses the mapping done on save: for example, a stored 0, written when position POS was saved,
// selects position 2. Any other stored value leaves the spinner's default selection.
switch (p){
    case -1:
        spinner.setSelection(0);
        break;
    case 1:
        spinner.setSelection(1);
        break;
    case 0:
        spinner.setSelection(2);
        break;
    case 2 :
        spinner.setSelection(3);
        break;
}


        // Places the cursor at the end of each prefilled field.
        if(SaffaronConstants.Webservice.host != null && SaffaronConstants.Webservice.host.length()>0)
            txtHost.setSelection(SaffaronConstants.Webservice.host.length());

        if(SaffaronConstants.Webservice.port != null && SaffaronConstants.Webservice.port.length()>0)
            txtPort.setSelection(SaffaronConstants.Webservice.port.length());
    }

    public void btnSave_OnClick(View view) {
        // Host and port are taken as the raw text of the two fields at click time.
        DataCenter.setHostPort(txtHost.getText().toString(),txtPort.getText().toString());
        SharedPreferences pref = MainApplication.gContext
                .getSharedPreferences("app", Context.MODE_PRIVATE);

        // If the printer listener never ran, printers is null and the stored printer value is left
        // unchanged.
        if (null != printers) {
            switch (printers.get(0)) {
                case THERMAL:
                    pref.edit().putInt("Printer", 1).apply();
                    Log.d("Config", "btnSave_OnClick: printer thermal");
                    break;
                case POS:
                    pref.edit().putInt("Printer", 0).apply();
                    Log.d("Config", "btnSave_OnClick: printer pos");
                    break;
                case CASH:
                    pref.edit().putInt("Printer", 2).apply();
                    Log.d("Config", "btnSave_OnClick: printer CASH");
                    break;
                case NONE:
                    pref.edit().putInt("Printer", -1).apply();
                    Log.d("Config", "btnSave_OnClick: printer thermal");
                    break;
            }
        }
        // The fallback id -12 matches the fixed first bank entry and is used when no spinner
        // position is available.
        int bankId = -12;
        if ( list != null && list.size() >0 && spinner_bank !=null
                && spinner_bank.getSelectedItemPosition() != -1) {
            bankId = list.get(spinner_bank.getSelectedItemPosition()).getId();
            Log.d("ConfigAct", "btnSave_OnClick: bank id="+bankId);
        }else {
            Log.d("ConfigAct", "btnSave_OnClick: bank id="+bankId);
        }
        // The bank id is written on every save, replacing the earlier value each time.
        PreferencesUtils.saveBankIDIntoPreferences(bankId);
        Toast.makeText(ConfigActivity.this, "تنظیمات ثبت شد", Toast.LENGTH_SHORT).show();
        finish();
    }
}
