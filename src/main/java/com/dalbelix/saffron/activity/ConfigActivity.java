/*
 * Shows and saves the connection and device settings: the web service host and port, the printer
 * choice and, when the Android POS checkbox is on, a bank and a POS type. onCreate fills the
 * widgets from SaffaronConstants and PreferencesUtils. The three populate methods then build the
 * printer, bank and POS-type sections from the single androidPosEnabled flag, and they rebuild
 * them whenever the checkbox changes. Banks load off the UI thread through LoadBanksList into the
 * shared banksList. btnSave_OnClick reads the widgets and these fields, writes everything to
 * preferences and closes the screen.
 */
package com.dalbelix.saffron.activity;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalbelix.saffron.Helper.FormatHelper;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.model.BankModel;
import com.dalbelix.saffron.utils.FireBaseUtils;
import com.dalbelix.saffron.utils.PreferencesUtils;
import com.dalbelix.saffron.utils.PreferencesUtils.AndroidPosType;
import com.dalbelix.saffron.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import leo.utils.MainApplication;

public class ConfigActivity extends AppCompatActivity {
    /**
     * Banks shown in spinner_bank, in the same order as its items, so a spinner position indexes
     * this list directly. It stays null until LoadBanksList first runs, and it is never cleared
     * afterwards.
     */
    private List<BankModel> banksList;
    /**
     * Android POS types in the order shown by spinnerAndroidPosTypes, so a spinner position
     * indexes this list directly. It stays null until the checkbox has been on at least once.
     */
    private List<AndroidPosType> posTypeList;
    private EditText editTextHost;
    private EditText editTextPort;
    private Spinner spinner;
    private Spinner spinner_bank;
    private Spinner spinnerAndroidPosTypes;
    private LinearLayout linearLayoutBanksParentView;
    private LinearLayout linearLayoutAndroidPosTypeParentView;
    /**
     * Position last reported by the printer spinner's listener. It stays null until the spinner
     * reports a selection, and while it is null saving leaves the stored printer untouched.
     */
    private Integer selectedPrinterID = null;
    LinearLayout linearLayoutBanksLoadingProgressBar;
    CheckBox checkBoxAndroidPosEnabled;
    /**
     * Current checkbox state, which decides the printer list and the sections shown.
     * btnSave_OnClick saves it.
     */
    boolean androidPosEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FireBaseUtils.logActivityName(getClass().getSimpleName());


        // setLayoutDirection exists only from API 17. The left-to-right direction is applied
        // before setContentView so that the inflated views pick it up.
        if (Build.VERSION.SDK_INT >= 17) {
            Configuration config = getResources().getConfiguration();
            config.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_config);
        editTextHost = findViewById(R.id.txtHost);
        editTextPort = findViewById(R.id.txtPort);
        spinner = findViewById(R.id.spinner);
        spinner_bank = findViewById(R.id.spinner_bank);
        spinnerAndroidPosTypes = findViewById(R.id.spinner_android_pos_types);
        linearLayoutBanksLoadingProgressBar = (LinearLayout) findViewById(R.id.linearLayoutBanksLoadingProgressBar);
        linearLayoutBanksParentView = (LinearLayout) findViewById(R.id.linearLayoutBanksParentView);
        linearLayoutAndroidPosTypeParentView = (LinearLayout) findViewById(R.id.linearLayoutAndroidPosTypesParentView);
        checkBoxAndroidPosEnabled = (CheckBox) findViewById(R.id.checkboxAndroidPosEnabled);
        editTextHost.setText(SaffaronConstants.Webservice.host);
        editTextPort.setText(SaffaronConstants.Webservice.port);

        configureHostTextViewToAcceptOnlyValidIPFormats();

        int selectedBankID = PreferencesUtils.readBankIDFromPreferences();
        androidPosEnabled = PreferencesUtils.isAndroidPosEnabled();
        // The progress bar is needed only while LoadBanksList runs, and that happens only when the
        // flag is on; LoadBanksList shows the bar itself.
        if(androidPosEnabled == false)
            linearLayoutBanksLoadingProgressBar.setVisibility(View.GONE);
        checkBoxAndroidPosEnabled.setChecked(androidPosEnabled);


        // The sections are built here from the stored flag. processAndroidPosEnabledCheckbox
        // rebuilds them with the new flag when the box is toggled.
        populateAndroidPrinterBasedOnAndroidPosEnabledFlag(androidPosEnabled);
        populateBankListSectionBasedOnAndroidPosEnabledFlag(androidPosEnabled);
        populateAndroidPosTypesBasedOnAndroidPosEnabledFlag(androidPosEnabled);


        // Find and set previously selected bank
        if(selectedBankID != -1 && banksList != null)
            for (int position = 0; position < banksList.size(); ++position)
            {
                // The download may not have finished yet, so banksList can still hold only the
                // placeholder. onPostExecute repeats this lookup against the full list.
                if (selectedBankID == banksList.get(position).getId()) {
                    spinner_bank.setSelection(position);
                    break;
                }
            }

        spinner_bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only logs. The bank that gets saved is read from the spinner position in
                // btnSave_OnClick.
                Log.d("ConfigAct", "onItemSelected id: " + banksList.get(position).getId());

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                Log.d("ConfigAct", "printer onItemSelected: " + position);
                // The spinner position itself is the printer id saved by btnSave_OnClick, so the
                // item order of the printer string arrays defines those ids.
                selectedPrinterID = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Places the cursor after the prefilled text. Null or empty values are skipped.
        if (SaffaronConstants.Webservice.host != null && SaffaronConstants.Webservice.host.length() > 0) {
            editTextHost.setSelection(SaffaronConstants.Webservice.host.length());
        }
        if (SaffaronConstants.Webservice.port != null && SaffaronConstants.Webservice.port.length() > 0) {
            editTextPort.setSelection(SaffaronConstants.Webservice.port.length());
        }
        // Toggling rebuilds the sections at once, but nothing is stored until btnSave_OnClick.
        checkBoxAndroidPosEnabled.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
           processAndroidPosEnabledCheckbox(isChecked);

                }
        );
    }//end of onCreate

    /**
     * Installs a filter that rejects any edit that would leave the host text as something other
     * than a partial dotted IPv4 address, so an address can still be typed in one character at a
     * time.
     */
    private void configureHostTextViewToAcceptOnlyValidIPFormats()
    {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Deletions arrive with an empty source, so they are always accepted without any
                // check.
                if (end > start) {

                    String destTxt = dest.toString();
                    // Builds the text the field would hold after the edit. For example, dest
                    // "192.16" with "8" inserted at 6 gives "192.168".
                    String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);
                    // Allows one to four groups of one to three digits, with a dot allowed after
                    // any of the first three groups. So "192." passes, while "192.." and a fifth
                    // group do not.
                    if (!resultingTxt.matches ("^\\d{1,3}(\\." +
                            "(\\d{1,3}(\\." +
                            "(\\d{1,3}(\\." +
                            "(\\d{1,3})?)?)?)?)?)?")) {
                        // Returning an empty string drops the typed text and leaves the field
                        // unchanged.
                        return "";
                    } else {
                        // split drops trailing empty strings, so "10." yields only "10" and
                        // Integer.valueOf never sees an empty group. "10.300" is rejected here
                        // because 300 exceeds 255.
                        String[] splits = resultingTxt.split("\\.");
                        for (int i=0; i<splits.length; i++) {
                            if (Integer.valueOf(splits[i]) > 255) {
                                return "";
                            }
                        }
                    }
                }
                // null tells the framework to accept the edit as typed.
                return null;
            }

        };
        editTextHost.setFilters(filters);
    }//end of configureHostTextViewToAcceptOnlyValidIPFormats


    /**
     * When enabled, lists every AndroidPosType by its label and selects the stored type, falling
     * back to the first entry when indexOf returns -1. When disabled, it only hides the section
     * and leaves posTypeList as it was.
     */
    private void populateAndroidPosTypesBasedOnAndroidPosEnabledFlag(boolean androidPosEnabled)
    {
        if(androidPosEnabled)
        {
            linearLayoutAndroidPosTypeParentView.setVisibility(View.VISIBLE);
            posTypeList = new ArrayList<>();
            for(PreferencesUtils.AndroidPosType type : PreferencesUtils.AndroidPosType.values()){
                posTypeList.add(type);

            }
            if (posTypeList != null) {
                List<String> list = new ArrayList<String>();
                for (AndroidPosType posType : posTypeList)
                    list.add(posType.getLabel());

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);

                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinnerAndroidPosTypes.setAdapter(dataAdapter);
            }
            AndroidPosType posType = PreferencesUtils.getAndroidPosType();
            int selectedPosTypeIndex = posTypeList.indexOf(posType);
            if (selectedPosTypeIndex == -1 && posTypeList.size() > 0)
                spinnerAndroidPosTypes.setSelection(0);
            else
                spinnerAndroidPosTypes.setSelection(selectedPosTypeIndex);

        }
        else
        {
            linearLayoutAndroidPosTypeParentView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the Android POS printer array or the regular one and restores the stored printer
     * index. If that index is beyond the new list, it selects position 0 instead; for example, a
     * stored 3 with a two-item list selects 0.
     */
    private void populateAndroidPrinterBasedOnAndroidPosEnabledFlag(boolean androidPosEnabled)
    {
        ArrayAdapter<CharSequence> adapter = null;
        if(androidPosEnabled)
            adapter = ArrayAdapter.createFromResource(this,
                R.array.printers_array_for_android_pos, android.R.layout.simple_spinner_item);
        else
             adapter = ArrayAdapter.createFromResource(this,
                R.array.printers_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        int selectedPrinterIndex = PreferencesUtils.getSelectedPrinter();
        if(selectedPrinterIndex < adapter.getCount())
            spinner.setSelection(selectedPrinterIndex);
        else if (adapter.getCount() > 0)
            spinner.setSelection(0);
    }


    /**
     * Records the new state for btnSave_OnClick and rebuilds all three sections from it.
     */
    private void processAndroidPosEnabledCheckbox(boolean isChecked)
    {
        androidPosEnabled = isChecked;
        populateBankListSectionBasedOnAndroidPosEnabledFlag(isChecked);
        populateAndroidPrinterBasedOnAndroidPosEnabledFlag(isChecked);
        populateAndroidPosTypesBasedOnAndroidPosEnabledFlag(isChecked);
    }


    public void btnSave_OnClick(View view) {


        // A null field text is saved as an empty string. Otherwise the text passes through
        // FormatHelper.toEnglishNumberV2 before saving.
        String host = editTextHost.getText() != null ? FormatHelper.toEnglishNumberV2(editTextHost.getText().toString()) : "";
        String port = editTextPort.getText() != null ? FormatHelper.toEnglishNumberV2(editTextPort.getText().toString()) : "";
        saveHostPort(host, port);
        MainApplication.gContext.getSharedPreferences("app", 0);
        // A printer is saved only when the spinner has reported one, and only for positions 0 to
        // 3. Any other position shows a toast and keeps the stored printer.
        if(selectedPrinterID != null)
            if(selectedPrinterID == 0 || selectedPrinterID == 1 || selectedPrinterID == 2 || selectedPrinterID == 3)
            {
                PreferencesUtils.setSelectedPrinterInPreferences(selectedPrinterID);
                Log.d("Config", "btnSave_OnClick: printer pos");
            }
            else
            {
                ToastUtils.showShortToast(this, R.string.UNSUPPORTED_PRINTER_TYPE);
            }

        // -12 matches the id of the placeholder bank added in LoadBanksList.onPreExecute, so
        // saving with no loaded list stores the same value as picking that placeholder.
        int selectedBankID = -12; // Default value for Hichkodom
        // banksList is never cleared, so a list loaded while the checkbox was on still supplies
        // the saved bank after it is unchecked.
        if (banksList != null && banksList.size() > 0 && spinner_bank != null
                && spinner_bank.getSelectedItemPosition() != -1)
        {
            selectedBankID = banksList.get(spinner_bank.getSelectedItemPosition()).getId();
            Log.d("ConfigAct", "btnSave_OnClick: bank id=" + selectedBankID);
        }
        else
            Log.d("ConfigAct", "btnSave_OnClick: bank id=" + selectedBankID);


        // With no posTypeList built, the default type is saved. Otherwise the spinner position
        // indexes posTypeList directly.
        AndroidPosType androidPosType = PreferencesUtils.DEFAULT_ANROID_POS_TYPE;
        if (posTypeList != null && posTypeList.size() > 0 && spinnerAndroidPosTypes != null){
            int selectedPosTypeIndex = spinnerAndroidPosTypes.getSelectedItemPosition();
             androidPosType = posTypeList.get(selectedPosTypeIndex);
            Log.d("ConfigAct", "btnSave_OnClick: bank id=" + selectedBankID);
        }
        else
            Log.d("ConfigAct", "btnSave_OnClick: bank id=" + selectedBankID);

        // Bank, POS type and flag are written after host, port and printer, and the activity
        // closes right after the confirmation toast.
        PreferencesUtils.saveBankIDIntoPreferences(selectedBankID);
        PreferencesUtils.saveAndroidPosType(androidPosType);
        PreferencesUtils.saveAndroidPosEnabledIntoPreferences(androidPosEnabled);


        Toast.makeText(this, "تنظیمات ثبت شد", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Saves before calling DataCenter.loadConfig, so the reload runs only after the new values are
     * stored.
     */
    private void saveHostPort(String host, String port) {
        PreferencesUtils.saveHostPort(host, port);
        DataCenter.loadConfig();
    }

    /**
     * Does nothing when the flag is false, so unchecking the box here neither clears banksList nor
     * hides the bank section. Each call with the flag on starts a fresh LoadBanksList.
     */
    private void populateBankListSectionBasedOnAndroidPosEnabledFlag(boolean androidPosEnabled)
    {
        if(androidPosEnabled)
        {
            LoadBanksList loadBanksList = new LoadBanksList(androidPosEnabled);
            loadBanksList.execute();
        }

    }//end of populateBankListSectionBasedOnAndroidPosEnabledFlag



    /**
     * Loads the banks for spinner_bank. onPreExecute resets banksList on the UI thread,
     * doInBackground appends the fetched banks, and onPostExecute fills the spinner and restores
     * the stored bank. Being an inner class, it writes the activity's fields directly.
     */
    class LoadBanksList extends AsyncTask<Void, Void, Void> {

        /**
         * Flag captured at creation. It decides whether onPostExecute shows the bank section.
         */
        private boolean androidPosEnabled = false;
        public LoadBanksList(boolean androidPosEnabled)
        {
            this.androidPosEnabled = androidPosEnabled;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new list replaces the old one, and the placeholder with id -12 always sits at
            // position 0. That matches the default saved by btnSave_OnClick.
            banksList = new ArrayList<>();
            banksList.add(new BankModel("هیچکدام", -12));
            linearLayoutBanksParentView.setVisibility(View.GONE);
            linearLayoutBanksLoadingProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                // On any failure the error is reported, and banksList keeps only what it held
                // before the exception, at least the placeholder.
                banksList.addAll(DataCenter.getBankList());
            } catch (Exception e) {
                FireBaseUtils.reportNonFatalCrash(e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            super.onPostExecute(args);
            linearLayoutBanksLoadingProgressBar.setVisibility(View.GONE);
            if (banksList != null) {
                List<String> list = new ArrayList<>();
                // Finds the stored bank by id while building the labels. If it is absent, the
                // spinner stays on its first item, the placeholder.
                int selectedBankID = PreferencesUtils.readBankIDFromPreferences();
                int selectedPosition = -1;
                for (int i=0; i<banksList.size(); ++i) {
                    BankModel bankModel = banksList.get(i);
                    list.add(bankModel.getName());
                    if (bankModel.getId() == selectedBankID)
                        selectedPosition = i;
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(ConfigActivity.this,
                        android.R.layout.simple_spinner_item, list);

                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinner_bank.setAdapter(dataAdapter);
                if (selectedPosition != -1)
                    spinner_bank.setSelection(selectedPosition);
            }
            if(androidPosEnabled)
                linearLayoutBanksParentView.setVisibility(View.VISIBLE);
            else
                linearLayoutBanksParentView.setVisibility(View.GONE);
        }//end of onPostExecute
    }

}
