/*
 * Edits the comment of the order item held in OrderNewActivity.context.aOrderHolderModel through a
 * spinner of preset comments and a free-text box. onCreate seeds the box from the description or,
 * when the box is still empty, from the joined priced comments. It also fills a missing
 * description from those priced comments. A spinner selection whose comment already appears in the
 * description is ignored. Other selections and each edit call update, which rebuilds the static
 * COMMENT and copies a priced entry into the holder. Nothing is preselected, so the spinner opens
 * on its first entry.
 */
package com.dalbelix.saffron;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbelix.saffron.model.CommentModel;

import java.util.List;
import java.util.Locale;

public class DescriptionActivityOld extends Activity {
    private static final String TAG = "DescActivityOld";
    private static final String TAB_POSITION = "tab_position";
    Button btnConfirm;

    TextView txtPriceComment;
    EditText txtContent; Spinner spnComments;
    private String spnCm = "";
    List<CommentModel> comments;
    /**
     * Static result read through the class. It is cleared in onCreate so an earlier visit's value
     * is not reused.
     */
    public static String COMMENT = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration configuration = getResources().getConfiguration();
            configuration.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_description);
        COMMENT = "";
        comments = OrderNewActivity.context.commentModelList;
        spnComments = (Spinner) findViewById(R.id.spnComment);
        txtPriceComment = (TextView) findViewById(R.id.txtPriceComment);
        txtContent = (EditText) findViewById(R.id.txtContent);
        Log.d(TAG, "onCreate: text=" + OrderNewActivity.context.aOrderHolderModel.commentsPoistionText);
        Log.d(TAG, "onCreate: desc=" + OrderNewActivity.context.aOrderHolderModel.getDescription());
        // The description set right after this replaces the restored text. Both run before the
        // watcher is attached, so neither calls update.
        if (OrderNewActivity.context.aOrderHolderModel.commentsPoistionText != null) {
            txtContent.setText(OrderNewActivity.context.aOrderHolderModel.commentsPoistionText);
        }
        txtContent.setText(OrderNewActivity.context.aOrderHolderModel.getDescription());

        txtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Keeps the holder's free text equal to the box on every change.
                OrderNewActivity.context.aOrderHolderModel.commentsPoistionText = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                update();
            }
        });

        btnConfirm = (Button) findViewById(R.id.btnConfirm);

        // Builds "a,b" from priced comments "a" and "b" by prefixing each with a comma and
        // dropping the first character.
        if (OrderNewActivity.context.aOrderHolderModel.getPricedComment() != null) {
            String commentStr = "";
            for (CommentModel cm : OrderNewActivity.context.aOrderHolderModel.getPricedComment()) {
                commentStr += "," + cm.getComment();
                Log.d(TAG, "onCreate: get cm="+cm.getComment());
            }
            if (!commentStr.equals(""))
                commentStr = commentStr.substring(1);
            txtPriceComment.setText(commentStr);
            Log.d(TAG, "onCreate comment str="+commentStr);



            // Only fills a missing description, so an existing one is kept even when it differs
            // from the priced comments.
            if (OrderNewActivity.context.aOrderHolderModel.getDescription()==null)
            {
                OrderNewActivity.context.aOrderHolderModel.setDescription(commentStr);
            }

            // The watcher is attached by now, so this setText also stores the text in the holder
            // and calls update. The catch keeps any exception from that chain out of onCreate.
            try {
                if (txtContent.getText().toString().isEmpty()) {
                    txtContent.setText("" + commentStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

         // Replaces the joined text in the label whenever a description exists, including one just
         // set from the priced comments.
         if (OrderNewActivity.context.aOrderHolderModel.getDescription() != null) {
             txtPriceComment.setText(OrderNewActivity.context.aOrderHolderModel.getDescription());
        }
        final Typeface font = Typeface.createFromAsset(getAssets(), "vazir.ttf");
        // Uses the bundled vazir.ttf face for both the closed spinner and its dropdown rows.
        ArrayAdapter<CommentModel> commentAdapter = new ArrayAdapter<CommentModel>(this, android.R.layout.simple_spinner_item, comments) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTypeface(font);
                return view;
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTypeface(font);
                return view;
            }

        };

        spnComments.setAdapter(commentAdapter);
        commentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnComments.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // ignore a selection whose comment is already part of the description
                try {
                    // A null description throws here and is caught, after which the selection is
                    // handled normally. Example: "Hot, Mild" splits and trims to "Hot" and "Mild",
                    // so picking "Mild" returns before the position is recorded or update runs.
                    String temp[] = OrderNewActivity.context.aOrderHolderModel.getDescription().split(",");
                    for (String aTemp : temp) {
                        aTemp = aTemp.trim();
                        if (aTemp.equals(comments.get(pos).getComment())) {
                            Log.d(TAG, "onItemSelected: return");
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Reached only for comments not already in the description.
                OrderNewActivity.context.aOrderHolderModel.commentsPoistionId = pos;
                Log.d(TAG, "onItemSelected: pos" + pos);
                Log.d(TAG, "onItemSelected: pos" + comments.get(pos).getComment());
                update();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Needs a selected item, so comments must not be empty. Example: "Spicy [5%]" loses its
     * bracket span to become "Spicy " (six characters). Being longer than two, it gains a comma,
     * and with free text "no onion" COMMENT becomes "Spicy ,no onion".
     */
    private void update() {
        String text = spnComments.getSelectedItem().toString();
        // strip the last bracketed part from the selected item's text
        int end = text.lastIndexOf("]");
        int start = text.lastIndexOf("[");
        Log.d(TAG, "matcher find: " + end + "-" + start);
        String discouStr = "";
        if (end != -1 && start != -1)
            discouStr = text.substring(start, end + 1);
        COMMENT = spnComments.getSelectedItem().toString().replace(discouStr, "");
        Log.d(TAG, "update: spn cm = "+COMMENT);
        // Text of two characters or fewer gets no separator. For instance, an item "[5%]" strips
        // to an empty string, so COMMENT is just the free text.
        if (COMMENT.length()>2){
            COMMENT = COMMENT+",";
        }
        COMMENT = COMMENT + txtContent.getText().toString();
        Log.d(TAG, "onCreate: comment=" + COMMENT);
        Log.d(TAG, "onCreate= " + OrderNewActivity.context.aOrderHolderModel.getDescription());
        // ArrayAdapter uses the position as the item id, so this is the selected comment.
        CommentModel commentModel = comments.get((int) spnComments.getSelectedItemId());
        Log.d(TAG, "update: comment model" + commentModel.getId() );
        Log.d(TAG, "update: comment model" + commentModel.getPrice() );
        // Id -1 leaves the priced comment unchanged. Any other id replaces it with a copy of the
        // selected entry.
        if (commentModel.getId() != -1) {
            OrderNewActivity.context.aOrderHolderModel.setPricedComment(
                    new CommentModel(commentModel.getId(), commentModel.getComment(), commentModel.getPrice()));
        }
    }
}
