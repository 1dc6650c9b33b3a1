/*
 * Lets the user set the discount kind and amount on the food of
 * OrderNewActivity.context.aOrderHolderModel, writing each change straight into the food's
 * DiscountKind and DiscountValue fields. The spinner picks the kind (index 0 percent, index 1
 * rial), limits the box length and clears the box. The text watcher parses the typed amount, caps
 * a percent at 100 and shows a rial amount with thousands separators. After each spinner pick or
 * text change, the food is flagged as manually altered only when the kind or value differs from
 * the ones read when the screen opened. Any exception during setup is reported, and the screen
 * stays as far as it got.
 */
package com.dalbelix.saffron.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.utils.FireBaseUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DiscountTypeActivity extends Activity {


    EditText txtContent;
    Spinner spnComments;

    /**
     * Kind and value as they were when the screen opened; the altered-manually flag compares the
     * live food fields against these.
     */
    double originalDiscountValue;
    int originalDiscountKind;
    TextView txtContentTitle;
    private static final String TAB_POSITION = "tab_position";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FireBaseUtils.logActivityName(this.getClass().getSimpleName());
        if (Build.VERSION.SDK_INT >= 17) {
            Configuration config = getResources().getConfiguration();
            config.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_discount_type);

        try {

            originalDiscountValue = OrderNewActivity.context.aOrderHolderModel.getFood().DiscountValue;
            originalDiscountKind = OrderNewActivity.context.aOrderHolderModel.getFood().DiscountKind;


            spnComments = findViewById(R.id.spnComment);
            txtContentTitle = findViewById(R.id.txtContentTitle);

            txtContent = findViewById(R.id.txtContent);


            List<String> spnList = new ArrayList<>();
            spnList.add("تخفیف درصدی");
            spnList.add("تخفیف ریالی");
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spnList);

            spnComments.setAdapter(adapter);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Kinds above 1 are shown as the rial entry, because the spinner has only two
            // positions. pos below keeps the unclamped kind.
            int discKind = OrderNewActivity.context.aOrderHolderModel.getFood().DiscountKind;
            if (discKind > 1) discKind = 1;
            spnComments.setSelection(discKind);


            pos = OrderNewActivity.context.aOrderHolderModel.getFood().DiscountKind;

            // Five characters fit a percent such as "12.50" or "100".
            if (OrderNewActivity.context.aOrderHolderModel.getFood().DiscountKind == 0) {
                txtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            } else if (OrderNewActivity.context.aOrderHolderModel.getFood().DiscountKind == 1) {
                txtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            }


            // The first call comes from the initial selection, while spinInit is still false, so
            // the kind, filter and loaded text are left as they are. Later picks set the kind,
            // swap the length filter and clear the box. Clearing the box runs the watcher, which
            // sets DiscountValue to 0.
            spnComments.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    pos = position;
                    if (spinInit) {
                        txtContentTitle.setText(spnList.get(position));
                        OrderNewActivity.context.aOrderHolderModel.getFood().DiscountKind = position;

                        if (position == 0) {//Percent
                            txtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                        } else if (position == 1) {//rial
                            txtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                        }
                        txtContent.setText("");
                    }
                    spinInit = true;
                    // The flag is true only if the value or the kind differs from what the screen
                    // opened with.
                    if (originalDiscountValue == OrderNewActivity.context.aOrderHolderModel.getFood().DiscountValue
                            && originalDiscountKind == OrderNewActivity.context.aOrderHolderModel.getFood().DiscountKind)
                    {
                        OrderNewActivity.context.aOrderHolderModel.getFood().setDiscountAlteredManually(false);
                    } else {
                        OrderNewActivity.context.aOrderHolderModel.getFood().setDiscountAlteredManually(true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            txtContent.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }


                // Last text this watcher wrote in rial mode; the rial branch runs only when the
                // new text differs from it.
                private String current = "";

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // The value is stored from the raw text before any reformatting below. Both
                    // later setText calls run with the watcher removed, so they do not store the
                    // value again. That is why the 100 cap also writes DiscountValue itself.
                    if (s.toString().length() > 0) {
                        // Commas are removed so a formatted rial text such as "1,250" parses as
                        // 1250. Text this cannot parse stores 0.
                        try {
                            OrderNewActivity.context.aOrderHolderModel.getFood().DiscountValue = Double.parseDouble(s.toString().replace(",", ""));
                        } catch (NumberFormatException e) {
                            OrderNewActivity.context.aOrderHolderModel.getFood().DiscountValue = 0;
                        }
                    } else {
                        OrderNewActivity.context.aOrderHolderModel.getFood().DiscountValue = 0;
                    }

                    try {


                        // In rial mode the watcher is detached while the grouped text is written
                        // back, so setText does not re-enter this method, and it is reattached
                        // afterwards. Typing "12500" stores 12500 and shows "12,500".
                        if (!s.toString().equals(current) && pos == 1) {
                            txtContent.removeTextChangedListener(this);

                            String cleanString = s.toString();


                            NumberFormat formatter = new DecimalFormat("###,###,###");

                            String formatted = "";
                            if (s.toString().length() != 0) {
                                // Removing ".0" and "." turns a double such as "5000.0" from the
                                // initial setText into "5000". Integer.parseInt limits the amount
                                // to int range; the 11-character filter holds "999,999,999".
                                formatted = formatter.format(Integer.parseInt(cleanString.replace(",", "").replace(".0", "").replace(".", "")));
                            }
                            current = formatted;
                            txtContent.setText(formatted);
                            // The cursor is moved to the end only while the text is within the
                            // filter length of 11.
                            if (formatted.length() < 12)
                                txtContent.setSelection(formatted.length());
                            txtContent.addTextChangedListener(this);
                        } else {

                            // Reached in percent mode. Values of 100 or more are replaced by
                            // "100"; otherwise a ".0" left by String.valueOf is removed, so "25.0"
                            // shows as "25".
                            txtContent.removeTextChangedListener(this);
                            if (s.toString().length() != 0) {
                                if (Double.parseDouble(s.toString()) >= 100) {
                                    txtContent.setText("100");
                                    OrderNewActivity.context.aOrderHolderModel.getFood().DiscountValue = 100;
                                } else {

                                    txtContent.setText(s.toString().replace(".0",""));
                                }
                            }

                            // The caret moves to the end only while the text is shorter than the
                            // five-character percent limit.
                            if (txtContent.getText().toString().length() < 5)
                                txtContent.setSelection(txtContent.getText().toString().length());
                            txtContent.addTextChangedListener(this);
                        }
                    } catch (Exception e) {
                        FireBaseUtils.reportNonFatalCrash(e);
                        e.printStackTrace();
                        // Reattached here because a parse failure in either branch happens after
                        // the watcher was removed. The failed text stays as typed.
                        txtContent.addTextChangedListener(this);
                    }
                    if (originalDiscountValue == OrderNewActivity.context.aOrderHolderModel.getFood().DiscountValue
                            && originalDiscountKind == OrderNewActivity.context.aOrderHolderModel.getFood().DiscountKind)
                    {
                        OrderNewActivity.context.aOrderHolderModel.getFood().setDiscountAlteredManually(false);
                    } else {
                        OrderNewActivity.context.aOrderHolderModel.getFood().setDiscountAlteredManually(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Loads a stored nonzero value through the watcher, which reformats the text by the
            // current mode and parses the value again from it.
            if (OrderNewActivity.context.aOrderHolderModel.getFood().DiscountValue != 0) {
                txtContent.setText(String.valueOf(OrderNewActivity.context.aOrderHolderModel.getFood().DiscountValue));

            }

        } catch (Exception e) {
            FireBaseUtils.reportNonFatalCrash(e);
            e.printStackTrace();
        }
    }

    /**
     * Declared after onCreate but initialised at construction, before onCreate runs. pos is the
     * kind index the watcher uses to choose rial or percent handling; spinInit records that the
     * spinner's initial selection callback has already run.
     */
    int pos = 0;
    boolean spinInit = false;

}
