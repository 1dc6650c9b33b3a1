/*
 * Lets the user choose one of two discount kinds for the food of the current order item and enter
 * the discount value, writing both straight into
 * OrderNewActivity.context.aOrderHolderModel.getFood(). The spinner index is the kind: per the
 * branches below, 1 is an amount shown with thousands separators and 0 is a percentage capped at
 * 100. The field pos mirrors the spinner so the text watcher knows which format to apply, and the
 * input length limit of 5 or 8 characters follows the kind. A stored non-zero value is written
 * into the box last, which runs it through the watcher's formatting.
 */
package com.dalbelix.saffron;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DiscountTypeActivity extends Activity {

    private static final String TAB_POSITION = "tab_position";
    Spinner spnComments;
    TextView txtContentTitle;
    EditText txtContent;
    /**
     * Last formatted amount text. The watcher compares against it to tell its own output from a
     * fresh edit.
     */
    private String current = "";
    /**
     * Current discount kind, kept equal to the spinner position for the text watcher.
     */
    int pos;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration config = getResources().getConfiguration();
            config.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_discount_type);
        spnComments = (Spinner) findViewById(R.id.spnComment);
        txtContentTitle = (TextView) findViewById(R.id.txtContentTitle);
        txtContent = (EditText) findViewById(R.id.txtContent);

        List<String> aList = new ArrayList<String>();
        aList.add("تخفیف درصدی");
        aList.add("تخفیف ریالی");
        ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, aList);
        spnComments.setAdapter(aAdapter);
        aAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnComments.setSelection(OrderNewActivity.context.aOrderHolderModel.getFood().DiscountKind);
        pos = OrderNewActivity.context.aOrderHolderModel.getFood().DiscountKind;
        // A DiscountKind other than 0 or 1 sets no length limit.
        if (OrderNewActivity.context.aOrderHolderModel.getFood().DiscountKind == 0) {
            txtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        } else if (OrderNewActivity.context.aOrderHolderModel.getFood().DiscountKind == 1) {
            txtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        }
        spnComments.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

            // skips the selection callback fired when the spinner is first set up
            boolean spinInit=false;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       final int pos, long id) {
                // pos is updated even on the skipped first call, where it equals the kind
                // preselected from DiscountKind.
                DiscountTypeActivity.this.pos=pos;
                if (spinInit) {
                    txtContentTitle.setText(aList.get(pos));
                    OrderNewActivity.context.aOrderHolderModel.getFood().DiscountKind = pos;
                    if (pos == 0) {
                        txtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                    } else if (pos == 1) {
                        txtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                    }
                    // On a real kind change, clearing the box fires the watcher, which stores a
                    // DiscountValue of 0.
                    txtContent.setText("");
                }
                spinInit = true;

            }
        });


        txtContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int pos) {
                // Empty or unparsable text stores 0. Commas are dropped first, so "1,500" stores
                // 1500.
                double value = 0.0;
                if (charSequence.toString().length() > 0) {
                    try {
                        value = Double.parseDouble(charSequence.toString().replace(",", ""));
                    } catch (NumberFormatException e) {
                        value = 0.0;
                    }
                }

                OrderNewActivity.context.aOrderHolderModel.getFood().DiscountValue = value;

                try {
                    // amount discount: show the value with thousands separators
                    if (!charSequence.toString().equals(current) && DiscountTypeActivity.this.pos == 1) {
                        txtContent.removeTextChangedListener(this);
                        String original = charSequence.toString();
                        String formatted = "";
                        DecimalFormat myFormatter = new DecimalFormat("###,###,###");
                        if (!original.toString().equals("")) {
                            int parsed = Integer.parseInt(original.toString().replace(",", "").replace(".0", "").replace(".", ""));
                            formatted = myFormatter.format(parsed);
                        }
                        current = formatted;
                        txtContent.setText(current);
                        if (current.length() < 8) {
                            txtContent.setSelection(current.length());
                        }
                        txtContent.addTextChangedListener(this);
                    } else {
                        // percentage discount: capped at 100
                        txtContent.removeTextChangedListener(this);
                        // Also reached in amount mode when the text equals current. Values of 100
                        // or more are replaced by "100", and DiscountValue is set again because
                        // the watcher is detached and the earlier store held the unclamped number,
                        // such as 150. Smaller values lose ".0", so "12.0" is shown as "12".
                        if (!charSequence.toString().equals("")) {
                            double parsed = Double.parseDouble(charSequence.toString());
                            if (parsed >= 100) {
                                txtContent.setText("100");
                                OrderNewActivity.context.aOrderHolderModel.getFood().DiscountValue = 100;
                            } else
                                txtContent.setText(charSequence.toString().replace(".0", ""));
                        }
                        if (txtContent.getText().toString().length() < 5) {
                            txtContent.setSelection(txtContent.getText().toString().length());
                        }
                        txtContent.addTextChangedListener(this);
                    }
                } catch (Exception e) {
                    // Re-attaching here ensures a parse failure, such as non-numeric text, does
                    // not leave the box unwatched.
                    e.printStackTrace();
                    txtContent.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // String.valueOf turns 5000.0 into "5000.0". The attached watcher then stores 5000 and, in
        // amount mode, strips ".0" and shows "5,000". In percentage mode, 12.0 is shown as "12".
        if (OrderNewActivity.context.aOrderHolderModel.getFood().DiscountValue != 0)
            txtContent.setText(String.valueOf(OrderNewActivity.context.aOrderHolderModel.getFood().DiscountValue));

    }
}
