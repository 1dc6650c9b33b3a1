/*
 * Shows a dialog for editing one order line's free-text note and picking a priced comment. The
 * constructor fills the note field from the order and shows the order's current priced comments as
 * a comma-joined label. It also offers the supplied comments in a spinner. On confirm the order
 * object is changed in place, and the host activity is asked to redraw its order list.
 */
package com.dalbelix.saffron.dialog;

import android.app.Dialog;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbelix.saffron.activity.OrderDetailsActivity.OrderDetailsActivity;
import com.dalbelix.saffron.activity.OrderingActivity.OrderNewActivity;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.model.CommentModel;
import com.dalbelix.saffron.model.OrderHolderModel;

import java.util.List;

public class FoodCommentDialog extends Dialog {

    private static final String TAG = "FoodCmDialog";

    Spinner spnComments;
    TextView txtPriceComment;
    EditText txtContent;
    Button btnConfirm;

    List<CommentModel> comments;
    OrderHolderModel order;

    public FoodCommentDialog(final AppCompatActivity context, final OrderHolderModel order, List<CommentModel> comments) {
        super(context);
        setContentView(R.layout.comment_dialog);

        this.comments = comments;
        this.order = order;

        spnComments = (Spinner) findViewById(R.id.spnComment);
        txtPriceComment = (TextView) findViewById(R.id.txtPriceComment);
        txtContent = (EditText) findViewById(R.id.txtContent);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);

        // The field starts with the order's existing description, so confirming without edits
        // keeps it.
        txtContent.setText(order.getDescription());
        Log.d(TAG, "FoodCommentDialog: " + order.getDescription());

        // A null list leaves the label as laid out. Priced comments A and B build ",A,B", and the
        // leading comma is cut to give "A,B"; an empty list sets an empty label.
        if (order.getPricedComment() != null) {
            String txt = "";
            for (CommentModel cm : order.getPricedComment()) {
                txt += "," + cm.getComment();
            }
            if (!txt.equals(""))
                txt = txt.substring(1);
            txtPriceComment.setText(txt);
        }

        // ArrayAdapter shows each CommentModel through its toString().
        ArrayAdapter<CommentModel> spn = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, comments);

        spnComments.setAdapter(spn);
        spn.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description is replaced by the field's text on every confirm, even when it
                // was not edited.
                order.setDescription(txtContent.getText().toString());
                Log.d(TAG, "onClick: order cm=" + order.getDescription());

                CommentModel cm = (CommentModel) spnComments.getSelectedItem();
                // Choosing an entry whose id is -1 leaves the priced comment unchanged; any other
                // entry is passed to setPricedComment.
                if (cm.getId().compareTo(-1) != 0)
                    order.setPricedComment(cm);

                // The dialog is dismissed before the refresh runs. Only OrderDetailsActivity and
                // OrderNewActivity hosts are refreshed.
                FoodCommentDialog.this.dismiss();

                if (context instanceof OrderDetailsActivity) {
                    ((OrderDetailsActivity) context).updateOrderList();
                } else if (context instanceof OrderNewActivity) {
                    ((OrderNewActivity) context).updateOrderList();
                }
            }
        });
    }
}
