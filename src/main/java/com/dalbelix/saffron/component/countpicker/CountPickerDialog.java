/*
 * Shows a dialog where the user steps a non-negative whole count up or down, then reports it on
 * confirm. The count lives in the count field, and each button that changes it also rewrites
 * txtCount, so the label always matches the field. Confirm sends the count as a decimal string to
 * the CEO under the caller's reporterId, then closes the dialog.
 */
package com.dalbelix.saffron.component.countpicker;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.interfaces.CEO;

public class CountPickerDialog extends Dialog {
    CEO ceo;
    String title;
    String reporterId;
    Integer count;

    TextView txtCount, txtTitle;
    Button btnConfirm, btnDec, btnInc;

    public CountPickerDialog(CEO Ceo, String Title, Integer initialCount, String reporterId) {
        super(Ceo.getContext());

        ceo = Ceo;
        title = Title;
        // A null initial count becomes 0, so the toString calls below never run on null.
        count = initialCount == null ? 0 : initialCount;

        this.reporterId = reporterId;

        setContentView(R.layout.count_picker_dialog);

        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(title);

        txtCount = findViewById(R.id.txtCount);
        txtCount.setText(count.toString());


        // The three buttons come from the layout that setContentView just installed, so that call
        // must stay above these lookups.
        btnDec = findViewById(R.id.btnDec);
        btnInc = findViewById(R.id.btnInc);
        btnConfirm = findViewById(R.id.btnConfirm);

        btnDec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard stops the count at zero; a tap while it shows 0 changes nothing.
                if (count>0)
                {
                    count -= 1;
                    txtCount.setText(count.toString());
                }
            }
        });

        btnInc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper bound, so each tap adds one to whatever the count is.
                count += 1;
                txtCount.setText(count.toString());
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the listener itself is reported as the source
                ceo.jobDone(reporterId, count.toString(), null, this);
                // The report goes out before the dialog closes, so an exception thrown from
                // jobDone leaves the dialog on screen.
                CountPickerDialog.this.dismiss();
            }
        });
    }
}
