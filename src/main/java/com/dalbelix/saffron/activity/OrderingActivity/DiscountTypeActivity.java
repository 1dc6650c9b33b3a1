/*
 * Edits the discount of the food held by OrderNewActivity's holder model. There are two kinds: a
 * percent kind at spinner index 0, capped at 100, and a currency-amount kind at index 1. onCreate
 * takes a snapshot of the starting kind and value, then wires a spinner listener that switches the
 * kind, title and length limit, and a text watcher that parses the field into DiscountValue and
 * regroups it in place. Both listeners write straight into the shared food object and compare it
 * with the snapshot to set the manual-alteration flag, so there is no separate save step. The
 * starting value is pushed into the field only after the watcher is attached.
 */
package com.dalbelix.saffron.activity.OrderingActivity;

import android.app.Activity;
import android.content.res.Configuration;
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

import com.dalbelix.saffron.Helper.Utils;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.utils.ErrorLoggingUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DiscountTypeActivity extends Activity {

    Spinner spnComments;

    /**
     * Current spinner index: the watcher treats 1 as amount mode and any other value as percent
     * mode. It starts as the raw DiscountKind and is overwritten by each spinner callback.
     */
    int pos;
    EditText txtContent;
    TextView txtContentTitle;

    /**
     * False until the spinner's first selection callback, which Android fires when the spinner is
     * first laid out; that call must not clear the loaded text or change the kind.
     */
    boolean spinInit = false;

    /**
     * Discount value and kind as they were when the screen opened; the manual-alteration flag is
     * false only while both current values equal these exactly.
     */
    double originalDiscountValue;
    int originalDiscountKind;
    private static final String TAB_POSITION = "tab_position";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting the layout direction from an English locale gives a left-to-right layout
        // whatever the device language, and doing it before setContentView means the layout is
        // inflated with it.
        Configuration configuration = getResources().getConfiguration();
        Locale locale = new Locale("en");
        configuration.setLayoutDirection(locale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());


        setContentView(R.layout.activity_discount_type);

        try {

            // The snapshot is taken before any listener is attached, because the later setText and
            // spinner callbacks write into the same food object.
            originalDiscountValue = OrderNewActivity.context.getHolderModel().getFood().DiscountValue;
            originalDiscountKind = OrderNewActivity.context.getHolderModel().getFood().DiscountKind;

            spnComments = (Spinner) findViewById(R.id.spnComment);
            txtContentTitle = (TextView) findViewById(R.id.txtContentTitle);
            txtContent = (EditText) findViewById(R.id.txtContent);

            List<String> list = new ArrayList<String>();

            list.add("تخفیف درصدی");
            list.add("تخفیف مبلغی");

            ArrayAdapter<String> dataAdapter;
            dataAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, list);
            spnComments.setAdapter(dataAdapter);

            dataAdapter.setDropDownViewResource(R.layout.select_dialog_singlechoice);
            // Kinds above 1 map to the amount entry, so a stored kind of 2 selects index 1.
            int selectedIndex = OrderNewActivity.context.getHolderModel().getFood().DiscountKind > 1 ? 1 : OrderNewActivity.context.getHolderModel().getFood().DiscountKind;

            spnComments.setSelection(selectedIndex);


            if (selectedIndex >= 0 && selectedIndex <= 1) {
                if (selectedIndex == 0)
                    txtContentTitle.setText("درصد");
                else
                    txtContentTitle.setText(DataCenter.getCurrentCurrencySymbol().getLabel() + "");
            }

            // Unclamped, so a kind of 2 leaves pos at 2 (percent mode in the watcher) until the
            // first spinner callback replaces it with the shown index.
            pos = OrderNewActivity.context.getHolderModel().getFood().DiscountKind;

            // Length limits are 5 characters for percent and 11 for amount; a kind outside 0 and 1
            // gets no limit here.
            if (OrderNewActivity.context.getHolderModel().getFood().DiscountKind == 0) {
                txtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            } else if (OrderNewActivity.context.getHolderModel().getFood().DiscountKind == 1) {
                txtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            }

            spnComments.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // pos follows every selection, including the first one that spinInit otherwise
                    // skips.
                    pos = position;
                    if (spinInit) {
                        if (position == 0)
                            txtContentTitle.setText("درصد");
                        else
                            txtContentTitle.setText(DataCenter.getCurrentCurrencySymbol().getLabel() + "");

                        // Switching kind writes it into the food at once and clears the text; the
                        // cleared text reaches the watcher, which sets DiscountValue to 0.
                        OrderNewActivity.context.getHolderModel().getFood().DiscountKind = position;

                        if (position == 0) {
                            txtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                        } else if (position == 1) {
                            txtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                        }

                        txtContent.setText("");
                    }
                    spinInit = true;


                    // Exact double comparison, so going back to the original kind and retyping the
                    // same value clears the flag again.
                    if (originalDiscountValue == OrderNewActivity.context.getHolderModel().getFood().DiscountValue
                            && originalDiscountKind == OrderNewActivity.context.getHolderModel().getFood().DiscountKind) {
                        OrderNewActivity.context.getHolderModel().getFood().setDiscountAlteredManually(false);
                    } else {
                        OrderNewActivity.context.getHolderModel().getFood().setDiscountAlteredManually(true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });

            txtContent.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // The stored value comes from the raw keystroke text before any regrouping:
                    // commas are stripped and digits passed through Utils.convertToLatinDigits, so
                    // "12,345" stores 12345, while empty or unparseable text stores 0.
                    if (s.toString().length() > 0) {
                        try {
                            String orgSt = s.toString().replace(",", "");

                            String latinDigits = Utils.convertToLatinDigits(orgSt);
                            double ff = Double.parseDouble(latinDigits);
                            OrderNewActivity.context.getHolderModel().getFood().DiscountValue = ff;
                        } catch (Exception e) {
                            OrderNewActivity.context.getHolderModel().getFood().DiscountValue = 0;
                        }
                    } else {
                        OrderNewActivity.context.getHolderModel().getFood().DiscountValue = 0;
                    }

                    try {
                        // Amount mode regroups the digits with the watcher detached, so its own
                        // setText does not re-enter here; for example "12345" becomes "12,345",
                        // which is kept in current.
                        if (!s.toString().equals(current) && pos == 1) {
                            txtContent.removeTextChangedListener(this);

                            // Commas and decimal points are removed before Long.parseLong, so the
                            // amount field only ever shows whole numbers.
                            String cleanString = s.toString().replace(",", "").replace(".0", "").replace(".", "");

                            String formatted = "";
                            if (s.toString().length() != 0) {
                                long parsed = Long.parseLong(cleanString);
                                NumberFormat formatter = NumberFormat.getInstance(Locale.US);
                                formatted = formatter.format(parsed);
                            }

                            current = formatted;
                            txtContent.setText(formatted);
                            // The 11-character filter also applies to setText, so a longer
                            // formatted string would be cut; the cursor moves to the end only when
                            // the formatted length fits within that limit.
                            if (formatted.length() < 12)
                                txtContent.setSelection(formatted.length());

                            txtContent.addTextChangedListener(this);
                        } else {
                            //percent
                            txtContent.removeTextChangedListener(this);

                            // Percent mode: input of 100 or more is replaced with "100" and
                            // DiscountValue is set to 100, so "150" stores 100; otherwise a ".0"
                            // is dropped, so "25.0" shows as "25".
                            if (s.toString().length() != 0) {
                                double locationEnt = Double.parseDouble(Utils.convertToLatinDigits(s.toString()));
                                if (locationEnt >= 100.0) {
                                    txtContent.setText("100");
                                    OrderNewActivity.context.getHolderModel().getFood().DiscountValue = 100;
                                } else
                                    txtContent.setText(s.toString().replace(".0", ""));
                            }

                            // Rewriting the text moves the cursor, so it is put back at the end;
                            // the length check keeps the index inside the 5-character filter.
                            if (txtContent.getText().toString().length() < 5)
                                txtContent.setSelection(txtContent.getText().toString().length());

                            txtContent.addTextChangedListener(this);
                        }
                    } catch (Exception e) {
                        // Both branches detach the watcher first, so the catch re-attaches it;
                        // without this, an exception such as an unparseable amount would leave the
                        // field unwatched.
                        ErrorLoggingUtils.reportNonFatalCrash(e);
                        e.printStackTrace();
                        txtContent.addTextChangedListener(this);
                    }

                    if (originalDiscountValue == OrderNewActivity.context.getHolderModel().getFood().DiscountValue
                            && originalDiscountKind == OrderNewActivity.context.getHolderModel().getFood().DiscountKind) {
                        OrderNewActivity.context.getHolderModel().getFood().setDiscountAlteredManually(false);
                    } else {
                        OrderNewActivity.context.getHolderModel().getFood().setDiscountAlteredManually(true);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // The stored value is shown truncated to a whole number with grouping, so 12.5 shows
            // as "12". This setText also runs the watcher, so the stored value is restored after it.
            if (OrderNewActivity.context.getHolderModel().getFood().DiscountValue != 0) {

                long textValue = (long) OrderNewActivity.context.getHolderModel().getFood().DiscountValue;

                NumberFormat nf = NumberFormat.getInstance(Locale.US);
                nf.setGroupingUsed(true);
                nf.setMaximumFractionDigits(0);

                // Use the customized formatter
                String formattedNumber = nf.format(textValue);

                txtContent.setText(formattedNumber);
                OrderNewActivity.context.getHolderModel().getFood().DiscountValue = originalDiscountValue;
                // The watcher has just compared the truncated display value (12 against 12.5, say)
                // and may have set the flag, so with the stored value restored the flag is cleared
                // again.
                OrderNewActivity.context.getHolderModel().getFood().setDiscountAlteredManually(false);
            }

        } catch (Exception e) {
            // Any setup failure is reported as non-fatal, leaving whatever part of the screen was
            // already wired.
            ErrorLoggingUtils.reportNonFatalCrash(e);
            e.printStackTrace();
        }
    }

    /**
     * Last text written by the amount formatter; the watcher skips regrouping when the field
     * already equals it.
     */
    private String current = "";
}
