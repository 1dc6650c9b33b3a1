/*
 * Lets the user pick a preset comment from a spinner and type free text for the order item held in
 * OrderNewActivity.context.aOrderHolderModel. onCreate restores the saved free text, shows the
 * description, wires the listeners and preselects the spinner entry that matches the description.
 * After that, each spinner selection and each edit calls update. update rebuilds the static
 * COMMENT from the selected entry and the free text, and copies a priced entry into the holder.
 * The activity reads and writes that shared holder directly, so OrderNewActivity.context has to be
 * set before this screen starts.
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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbelix.saffron.model.CommentModel;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DescriptionActivity extends Activity {
    private static final String TAG = "DescActivity";
    private static final String TAB_POSITION = "tab_position";
    Button btnConfirm;
    TextView txtPriceComment;
    EditText edt_content;
    Spinner spnComments;
    /**
     * Stored description with doubled spaces collapsed. It is compared against each comment plus
     * one trailing space to choose the initial spinner entry.
     */
    private String spnCm = "";
    List<CommentModel> comments;
    /**
     * Static result read through the class. onCreate resets it to empty so a value from an earlier
     * visit does not carry over.
     */
    public static String COMMENT = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces left-to-right layout on API 17 and later, where Configuration.setLayoutDirection
        // is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration configuration = getResources().getConfiguration();
            configuration.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_description);
        COMMENT = "";
        // The spinner is backed by OrderNewActivity's own list rather than a copy, so spinner
        // positions index straight into it.
        comments = OrderNewActivity.context.commentModelList;
        spnComments = (Spinner) findViewById(R.id.spnComment);
        txtPriceComment = (TextView) findViewById(R.id.txtPriceComment);
        edt_content = (EditText) findViewById(R.id.txtContent);
        Log.d(TAG, "onCreate: dessssss=" + OrderNewActivity.context.aOrderHolderModel.getDescription());
        // This runs before the text watcher is attached, so restoring the text neither writes back
        // to the holder nor calls update.
        if (OrderNewActivity.context.aOrderHolderModel.commentsPoistionText != null) {
            edt_content.setText(OrderNewActivity.context.aOrderHolderModel.commentsPoistionText);
        }
        // Splits on commas, so "a,b" gives ["a","b"]. A missing description gives an empty array.
        String[] oldCm = OrderNewActivity.context.aOrderHolderModel.getDescription() != null
                ? OrderNewActivity.context.aOrderHolderModel.getDescription().split(",") : new String[0];
        Log.d(TAG, "onCreate: oldcm=" + Arrays.toString(oldCm));


        if (OrderNewActivity.context.aOrderHolderModel.getDescription() != null) {
            if (oldCm.length > 1) {
                Log.d(TAG, "onCreate: oldCm=" + oldCm[1]);
            }

            try {
                spnCm = OrderNewActivity.context.aOrderHolderModel.getDescription();

            } catch (Exception e) {
                Log.e(TAG, "onCreate: e" + e.getMessage());
                e.printStackTrace();
            }
            // replace swaps each non-overlapping pair of spaces, so "a  b" becomes "a b", but
            // three spaces still leave two.
            spnCm = spnCm.replace("  ", " ");
            Log.d(TAG, "onCreate: spnCM=" + spnCm);
        }
        edt_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Mirrors every keystroke into the holder so the text comes back the next time the
                // screen opens.
                OrderNewActivity.context.aOrderHolderModel.commentsPoistionText = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after each edit, so COMMENT tracks the latest free text as well as the
                // current spinner choice.
                update();
            }
        });

        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        Log.d(TAG, "onCreate");
        // Joins priced comments with a leading comma each: "a" and "b" give ",a,b", and dropping
        // the first character leaves "a,b". An empty list leaves the text empty.
        if (OrderNewActivity.context.aOrderHolderModel.getPricedComment() != null) {
            Log.d(TAG, "onCreate: size=" + OrderNewActivity.context.aOrderHolderModel.getPricedComment().size());
            String commentStr = "";
            for (CommentModel cm : OrderNewActivity.context.aOrderHolderModel.getPricedComment()) {
                Log.d(TAG, "onCreate: comment = " + commentStr);
                commentStr += "," + cm.getComment();
            }
            if (!commentStr.equals("")) {
                commentStr = commentStr.substring(1);
            }
            txtPriceComment.setText(commentStr);
        }

        // This runs after the join, so the label ends up showing the description in place of the
        // joined priced comments.
        txtPriceComment.setText(OrderNewActivity.context.aOrderHolderModel.getDescription());

        final Typeface font = Typeface.createFromAsset(getAssets(), "vazir.ttf");
        // Applies the bundled vazir.ttf face to the closed spinner and to its dropdown rows.
        // Dropdown rows are also centred.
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
                view.setGravity(Gravity.CENTER);
                return view;
            }

        };

        spnComments.setAdapter(commentAdapter);
        commentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnComments.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Records the chosen position in the holder, then recomputes COMMENT and the
                // priced comment for it.
                OrderNewActivity.context.aOrderHolderModel.commentsPoistionId = pos;
                Log.d(TAG, "onItemSelected: pos" + pos);
                Log.d(TAG, "onItemSelected: pos" + comments.get(pos).getComment());
                update();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // preselect the spinner entry that matches the stored description
        for (int i = 0; i < comments.size(); i++) {
            Log.d(TAG, "searching...: ");
            Log.d(TAG, "comment " + comments.get(i).getComment());
            Log.d(TAG, "cm= " + spnCm);

            // Requires exactly one trailing space: description "Hot " selects comment "Hot", but
            // "Hot" does not. The loop has no break, so when several comments match, the last
            // match is selected.
            if ((comments.get(i).getComment() + " ").equals(spnCm)) {
                Log.d(TAG, "cm= find!");
                spnComments.setSelection(i);
            }
        }
    }

    /**
     * Needs a selected spinner item, so comments must not be empty. Example: item "Spicy [5%]"
     * with free text "no onion" loses its bracket span, giving "Spicy " and then COMMENT "Spicy
     * ,no onion".
     */
    private void update() {
        Log.d(TAG, "onCreate: spinner=" + spnComments.getSelectedItem().toString());
        String text = spnComments.getSelectedItem().toString();
        // strip the last bracketed part from the selected item's text
        int end = text.lastIndexOf("]");
        int start = text.lastIndexOf("[");
        Log.d(TAG, "matcher find: " + end + "-" + start);
        String discouStr = "";
        // The span is taken only when both brackets occur. Otherwise the whole item text is used.
        if (end != -1 && start != -1)
            discouStr = text.substring(start, end + 1);
        // replace removes every occurrence of the span, not only the last one.
        COMMENT = spnComments.getSelectedItem().toString().replace(discouStr, "");
        COMMENT = COMMENT + " ," + edt_content.getText().toString();
        edt_content.getText().toString().length();
        Log.d(TAG, "onCreate: comment=" + COMMENT);
        Log.d(TAG, "onCreate= " + OrderNewActivity.context.aOrderHolderModel.getDescription());
        // ArrayAdapter reports each row's position as its id, so this picks the comment at the
        // selected position.
        CommentModel commentModel = comments.get((int) spnComments.getSelectedItemId());
        Log.d(TAG, "update: comment model" + commentModel.getId() );
        Log.d(TAG, "update: comment model" + commentModel.getPrice() );
        // An entry with id -1 leaves the holder's priced comment unchanged. Any other entry is
        // stored as a new CommentModel with the same id, text and price.
        if (commentModel.getId() != -1) {
            OrderNewActivity.context.aOrderHolderModel.setPricedComment(
                    new CommentModel(commentModel.getId(), commentModel.getComment(), commentModel.getPrice()));
        }
    }
}
