/*
 * Edits and saves the app's connection and device settings: web service host and port, printer,
 * bank and Android POS type, plus whether Android POS is enabled. onCreate fills the fields from
 * the current constants and preferences, then three populate methods fill the printer, bank and
 * POS-type spinners according to the enabled flag; the same three run again whenever the switch
 * changes. The bank list loads through the LoadBanksList AsyncTask, which rebuilds the shared
 * banksList field before filling the spinner. btnSave_OnClick maps the spinner positions back
 * through banksList and posTypeList, writes everything through PreferencesUtils, reloads the
 * DataCenter config and closes the activity.
 */
package com.dalbelix.saffron.activity.SettingsActivity;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dalbelix.saffron.Helper.FormatHelper;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.model.BankModel;
import com.dalbelix.saffron.utils.ErrorLoggingUtils;
import com.dalbelix.saffron.utils.PreferencesUtils;
import com.dalbelix.saffron.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingsActivity extends AppCompatActivity {

    private EditText editTextHost;
    private EditText editTextPort;
    private Spinner spinner_printers;
    private Spinner spinner_bank;
    private Spinner spinnerAndroidPosTypes;
    private View btnSave;
    LinearLayout linearLayoutBanksLoadingProgressBar;
    private LinearLayout linearLayoutBanksParentView;
    private LinearLayout linearLayoutAndroidPosTypeParentView;
    SwitchMaterial switchMaterialAndroidPosEnabled;

    /**
     * Printer id (0, 2 or 3) from the last spinner selection, mapped by convertIndexToPrinterId;
     * it stays null until the printer spinner reports a selection, and while null, save leaves the
     * stored printer untouched.
     */
    private Integer selectedPrinterID = null;
    /**
     * Current state of the Android POS switch; processAndroidPosEnabledCheckbox updates it and
     * btnSave_OnClick saves it as it stands.
     */
    boolean androidPosEnabled = false;
    View imageViewBackButton;

    /**
     * Banks backing spinner_bank position for position, with a placeholder entry of id -12 at
     * index 0; replaced on each LoadBanksList run and null until the first run.
     */
    private List<BankModel> banksList;
    /**
     * Displayable POS types backing spinnerAndroidPosTypes position for position; null until POS
     * types are first populated, and kept as-is when the switch is turned off.
     */
    private List<PreferencesUtils.AndroidPosType> posTypeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forces a left-to-right layout direction through an English locale before the layout is
        // inflated, so the settings screen lays out left to right.
        Configuration configuration = getResources().getConfiguration();
        configuration.setLayoutDirection(new Locale("en"));
        getResources().updateConfiguration(configuration,
                getResources().getDisplayMetrics());


        setContentView(R.layout.activity_settings);

        editTextHost = findViewById(R.id.txtHost);
        editTextPort = findViewById(R.id.txtPort);
        spinner_printers = findViewById(R.id.spinnerPrinterSelection);
        spinner_bank = findViewById(R.id.spinner_bank);
        spinnerAndroidPosTypes = findViewById(R.id.spinner_android_pos_types);

        spinner_printers.setFocusableInTouchMode(true);
        spinner_bank.setFocusableInTouchMode(true);
        spinnerAndroidPosTypes.setFocusableInTouchMode(true);

        btnSave = findViewById(R.id.btnSave);
        linearLayoutBanksLoadingProgressBar = findViewById(R.id.linearLayoutBanksLoadingProgressBar);
        linearLayoutBanksParentView = findViewById(R.id.linearLayoutBanksParentView);
        linearLayoutAndroidPosTypeParentView = findViewById(R.id.linearLayoutAndroidPosTypesParentView);
        switchMaterialAndroidPosEnabled = findViewById(R.id.switchMaterialAndroidPosEnabled);
        imageViewBackButton = findViewById(R.id.imageViewBackButton);

        // The fields start from the web service host and port currently held in SaffaronConstants.
        editTextHost.setText(SaffaronConstants.Webservice.host);
        editTextPort.setText(SaffaronConstants.Webservice.port);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSave_OnClick(v);
            }
        });

        // Attached after setText, so the prefilled host is not run through the filter.
        configureHostTextViewToAcceptOnlyValidIPFormats();

        imageViewBackButton.setOnClickListener(v -> {
            finish();
        });

        // Stored bank id; a value of -1 is skipped by the selection loop below.
        int bankId = PreferencesUtils.readBankIDFromPreferences();
        androidPosEnabled = PreferencesUtils.isAndroidPosEnabled();


        // With POS disabled no bank load starts, so the progress bar is hidden here; when enabled,
        // LoadBanksList shows it itself.
        if (!androidPosEnabled) {
            linearLayoutBanksLoadingProgressBar.setVisibility(View.GONE);
        }

        // Set before the change listener is attached at the end of onCreate, so this call does not
        // trigger a second repopulation.
        switchMaterialAndroidPosEnabled.setChecked(androidPosEnabled);

        // Each populate call reads the same flag; the bank call starts an async load and returns
        // at once.
        populateAndroidPrinterBasedOnAndroidPosEnabledFlag(androidPosEnabled);
        populateBankListSectionBasedOnAndroidPosEnabledFlag(androidPosEnabled);
        populateAndroidPosTypesBasedOnAndroidPosEnabledFlag(androidPosEnabled);


        // execute() runs onPreExecute synchronously, so here banksList holds only the -12
        // placeholder when POS is enabled, or is still null otherwise; the stored bank is actually
        // selected in LoadBanksList.onPostExecute.
        if (bankId != -1 && banksList != null) {
            for (int i = 0; i < banksList.size(); i++) {
                if (bankId == banksList.get(i).getId()) {
                    spinner_bank.setSelection(i);
                    break;
                }
            }
        }

        spinner_bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only logs; the bank to save is read from the spinner position in
                // btnSave_OnClick.
                int bank_id = banksList.get(position).getId();
                Log.d("ConfigAct", "onItemSelected id: " + bank_id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_printers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("ConfigAct", "printer onItemSelected: " + position);

                // Example: position 1 becomes printer id 2.
                selectedPrinterID = convertIndexToPrinterId(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Places the cursor at the end of the prefilled host and port.
        if (SaffaronConstants.Webservice.host != null && SaffaronConstants.Webservice.host.length() > 0)
            editTextHost.setSelection(SaffaronConstants.Webservice.host.length());
        if (SaffaronConstants.Webservice.port != null && SaffaronConstants.Webservice.port.length() > 0)
            editTextPort.setSelection(SaffaronConstants.Webservice.port.length());

        // Any toggle rebuilds the bank, printer and POS-type sections for the new state.
        switchMaterialAndroidPosEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                processAndroidPosEnabledCheckbox(isChecked);
            }
        });
    }

    private void configureHostTextViewToAcceptOnlyValidIPFormats() {
        /*
         * Rejects any edit that would leave the host field in a form that cannot
         * grow into an IPv4 address (up to four dot-separated parts, each at most 255).
         */
        InputFilter[] inputFilters = new InputFilter[]{new InputFilter() {


            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {


                // Only insertions are checked (end > start); deletions pass through because
                // returning null keeps the edit as typed.
                if (end > start) {
                    String destTxt = dest.toString();
                    // Builds the text as it would read after the edit, e.g. dest "192.16" with "8"
                    // typed at the end gives "192.168".
                    String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);
                    // The pattern allows one to four groups of one to three digits, with a
                    // trailing dot allowed, so "10." passes while "10..2" or ".5" fails; returning
                    // "" drops the typed characters.
                    if (!resultingTxt
                            .matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
                        return "";
                    } else {
                        // split drops trailing empty parts, so "192." yields just "192" and every
                        // part reaching Integer.valueOf has one to three digits; typing "9" after
                        // "25" gives 259 and is rejected.
                        String[] splits = resultingTxt.split("\\.");
                        for (int i = 0; i < splits.length; i++) {
                            if (Integer.valueOf(splits[i]) > 255) {
                                return "";
                            }
                        }
                    }
                }
                return null;
            }

        }};

        editTextHost.setFilters(inputFilters);
    }


    /**
     * In case the value of the checkbox is true, this method will fill out the
     * spinner view with the values from the AndroidPosType enum
     *
     * @param androidPosEnabled The value also found from Preferences.
     */
    private void populateAndroidPosTypesBasedOnAndroidPosEnabledFlag(boolean androidPosEnabled) {
        /*
         * In case the Android POS checkbox is checked, we fill the AndroidPosTypes
         * dropdown spinner and show it. Otherwise the AndroidPosTypes spinner is hidden.
         */
        if (androidPosEnabled) {
            linearLayoutAndroidPosTypeParentView.setVisibility(View.VISIBLE);
            // Rebuilt each time, keeping only types whose isDisplayEnabled is true, in enum order,
            // so spinner positions match list indexes.
            posTypeList = new ArrayList<>();
            PreferencesUtils.AndroidPosType[] androidTypes = PreferencesUtils.AndroidPosType.values();
            for (PreferencesUtils.AndroidPosType androidTypeItem : androidTypes) {
                if (androidTypeItem.isDisplayEnabled())
                    posTypeList.add(androidTypeItem);
            }

            if (posTypeList != null) {
                List<String> types = new ArrayList<>();
                for (PreferencesUtils.AndroidPosType posType : posTypeList) {
                    types.add(posType.getLabel());
                }
                ArrayAdapter<String> adapterTypes = new ArrayAdapter<>(this, R.layout.spinner_layout_item, R.id.categoryLabel, types);
                adapterTypes.setDropDownViewResource(R.layout.spinner_layout_item);
                spinnerAndroidPosTypes.setAdapter(adapterTypes);
            }

            //Read previously selected value
            PreferencesUtils.AndroidPosType selectedPostype = PreferencesUtils.getAndroidPosType();
            // If the stored type is absent from the displayable list, the first entry is selected
            // instead.
            int index = posTypeList.indexOf(selectedPostype);
            if (index == -1 && posTypeList.size() > 0) {
                spinnerAndroidPosTypes.setSelection(0);
            } else {
                spinnerAndroidPosTypes.setSelection(index);
            }
        } else {
            linearLayoutAndroidPosTypeParentView.setVisibility(View.GONE);
        }

    }

    private void populateAndroidPrinterBasedOnAndroidPosEnabledFlag(boolean androidPosEnabledFlag) {
        /**
         *
         * If Android POS Enabled the printer spinner view in the Configuration page will be filled
         * with the values from the Android POS printers string array.
         */

        ArrayAdapter<String> adapter;
        // Chooses the printer names array by the POS flag; positions map to printer ids through
        // convertIndexToPrinterId.
        if (androidPosEnabledFlag) {
            adapter = new ArrayAdapter<>(this, R.layout.spinner_layout_item, R.id.categoryLabel, getResources().getStringArray(R.array.printers_array_for_android_pos));
        } else {
            adapter = new ArrayAdapter<>(this, R.layout.spinner_layout_item, R.id.categoryLabel, getResources().getStringArray(R.array.printers_array));
        }
        adapter.setDropDownViewResource(R.layout.spinner_layout_item);
        spinner_printers.setAdapter(adapter);

        int printer = PreferencesUtils.getSelectedPrinter();

        // Stored id 3 maps to index 2; if the chosen array has fewer than three entries, the
        // selection falls back to printer id 0, which is index 0.
        if (convertPrinterIdToIndex(printer) < adapter.getCount()) {
            spinner_printers.setSelection(convertPrinterIdToIndex(printer));
        } else {
            int defaultPrinter = 0;
            if (defaultPrinter < adapter.getCount())
                spinner_printers.setSelection(convertPrinterIdToIndex(defaultPrinter));
        }
    }

    /**
     * Updates the flag that save persists, then rebuilds the three sections.
     */
    private void processAndroidPosEnabledCheckbox(boolean checked) {

        androidPosEnabled = checked;

        populateBankListSectionBasedOnAndroidPosEnabledFlag(checked);
        populateAndroidPrinterBasedOnAndroidPosEnabledFlag(checked);
        populateAndroidPosTypesBasedOnAndroidPosEnabledFlag(checked);

    }

    /**
     * Host and port are saved first, so DataCenter reloads its config before the printer, bank and
     * POS preferences are written.
     */
    public void btnSave_OnClick(View view) {
        String host = "";
        String port = "";

        // Host or port is saved as an empty string when its field has no text; both values go
        // through FormatHelper.toEnglishNumberV2 first.
        if (editTextHost.getText() != null)
            host = FormatHelper.toEnglishNumberV2(editTextHost.getText().toString());

        if (editTextPort.getText() != null)
            port = FormatHelper.toEnglishNumberV2(editTextPort.getText().toString());

        saveHostPort(host, port);

        // Accepts the ids 0, 2 and 3 that convertIndexToPrinterId yields; any other value only
        // shows an unsupported-printer toast and keeps the stored printer.
        if (selectedPrinterID != null)
            switch (selectedPrinterID) {
                case 0:
                case 2:
                case 3:
                    PreferencesUtils.setSelectedPrinterInPreferences(selectedPrinterID);
                    Log.d("Config", "btnSave_OnClick: printer pos");
                    break;
                default:
                    ToastUtils.showShortToast(this, R.string.UNSUPPORTED_PRINTER_TYPE);
            }

        int bank_id;
        // The position is bounds-checked against banksList because LoadBanksList may refill the
        // list; when no valid bank is selected, -12 is saved, the same id as the placeholder
        // entry.
        if (banksList != null && banksList.size() > 0 && spinner_bank != null && spinner_bank.getSelectedItemPosition() != -1
                && spinner_bank.getSelectedItemPosition() < banksList.size()) {
            bank_id = banksList.get(spinner_bank.getSelectedItemPosition()).getId();
            Log.d("ConfigAct", "btnSave_OnClick: bank id=" + bank_id);
        } else {
            bank_id = -12;
            Log.d("ConfigAct", "btnSave_OnClick: bank id=" + bank_id);
        }

        PreferencesUtils.AndroidPosType androidPosType;

        // posTypeList survives turning the switch off, so the last POS-type choice is still saved;
        // with no list, DEFAULT_ANROID_POS_TYPE is saved.
        if (posTypeList != null && posTypeList.size() > 0 && spinnerAndroidPosTypes != null) {
            androidPosType = posTypeList.get(spinnerAndroidPosTypes.getSelectedItemPosition());
            Log.d("ConfigAct", "btnSave_OnClick: bank id=" + bank_id);
        } else {
            androidPosType = PreferencesUtils.DEFAULT_ANROID_POS_TYPE;
            Log.d("ConfigAct", "btnSave_OnClick: bank id=" + bank_id);
        }


        PreferencesUtils.saveBankIDIntoPreferences(bank_id);
        PreferencesUtils.saveAndroidPosType(androidPosType);
        // Saves the switch state as it stands, even if it changed since the screen opened.
        PreferencesUtils.saveAndroidPosEnabledIntoPreferences(androidPosEnabled);

        ToastUtils.showMagicShortToast(this, "تنظیمات ثبت شد", ToastUtils.MagicToastType.Info);
        finish();
    }

    /**
     * Maps spinner position to printer id: position 0 gives id 0, 1 gives 2, 2 gives 3, and
     * anything else gives 0.
     */
    private int convertIndexToPrinterId(int currentSelection) {
        switch (currentSelection) {
            case 0:
                return 0;

            case 1:
                return 2;

            case 2:
                return 3;

            default:
                return 0;
        }
    }

    /**
     * Inverse of convertIndexToPrinterId: id 0 gives position 0, 2 gives 1, 3 gives 2, and unknown
     * ids give 0.
     */
    private int convertPrinterIdToIndex(int currentSelection) {
        switch (currentSelection) {
            case 0:
                return 0;

            case 2:
                return 1;

            case 3:
                return 2;

            default:
                return 0;
        }
    }

    /**
     * Stores host and port, then has DataCenter reload its configuration so the new values take
     * effect.
     */
    private void saveHostPort(String host, String port) {
        PreferencesUtils.saveHostPort(host, port);
        DataCenter.loadConfig();
    }

    private void populateBankListSectionBasedOnAndroidPosEnabledFlag(boolean androidPosEnabled) {

        /**
         * With a disabled POS terminal the bank dropdown is hidden; with an enabled
         * POS terminal the bank spinner is filled right away.
         */

        if (androidPosEnabled)
            new LoadBanksList(androidPosEnabled).execute();
        else
            linearLayoutBanksParentView.setVisibility(View.GONE);
    }


    /**
     * Fetches the bank list off the UI thread and fills spinner_bank; each run replaces banksList,
     * so every toggle starts a fresh load into a new list.
     */
    class LoadBanksList extends AsyncTask<Void, Void, Void> {

        /**
         * Copy of the flag at start, deciding whether the bank section is shown when loading ends.
         */
        private boolean androidPosEnabled = false;

        public LoadBanksList(boolean androidPosEnabled) {
            this.androidPosEnabled = androidPosEnabled;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work; the list starts with the
            // placeholder bank of id -12, so the spinner always has at least one entry.
            banksList = new ArrayList<>();
            banksList.add(new BankModel("هیچکدام", -12));
            linearLayoutBanksParentView.setVisibility(View.GONE);
            linearLayoutBanksLoadingProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // On any exception the error is reported and banksList keeps only the placeholder,
                // so the spinner still shows one entry.
                banksList.addAll(DataCenter.getBankList());
            } catch (Exception e) {
                ErrorLoggingUtils.reportNonFatalCrash(e);
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            linearLayoutBanksLoadingProgressBar.setVisibility(View.GONE);
            if (banksList != null) {
                List<String> bankList = new ArrayList<>();
                // Finds the stored bank's position while collecting names; example: stored id -12
                // matches the placeholder at index 0.
                int selectedBankId = PreferencesUtils.readBankIDFromPreferences();
                int indexOfSelectedBank = -1;
                for (int i = 0; i < banksList.size(); i++) {
                    BankModel bankModel = banksList.get(i);
                    bankList.add(bankModel.getName());
                    if (bankModel.getId() == selectedBankId) {
                        indexOfSelectedBank = i;
                    }
                }
                ArrayAdapter<String> adapterBank = new ArrayAdapter<>(SettingsActivity.this, R.layout.spinner_layout_item, R.id.categoryLabel, bankList);
                adapterBank.setDropDownViewResource(R.layout.spinner_layout_item);
                spinner_bank.setAdapter(adapterBank);

                // When the stored id is not in the list, the spinner keeps its default first
                // entry.
                if (indexOfSelectedBank != -1) {
                    spinner_bank.setSelection(indexOfSelectedBank);
                }
            }

            // Shows the bank section only if POS was enabled when this load started.
            if (androidPosEnabled)
                linearLayoutBanksParentView.setVisibility(View.VISIBLE);
            else
                linearLayoutBanksParentView.setVisibility(View.GONE);

        }
    }
}
