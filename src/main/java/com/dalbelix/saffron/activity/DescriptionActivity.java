/*
 * Edits the free-text and preset comment for the order line held in
 * OrderNewActivity.context.aOrderHolderModel. onCreate fills the text box from
 * commentsPoistionText and fills the spinner from OrderNewActivity.context.commentModelList. It
 * then preselects the preset whose text, plus one trailing space, equals the stored description.
 * Typing writes the text back to the model and, like a spinner pick, calls update. update rebuilds
 * the static COMMENT from the chosen preset, minus its last bracketed part, plus the typed text.
 * OrderNewActivity.context has to be set before this screen starts, since every field is read
 * through it.
 */
package com.dalbelix.saffron.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.model.CommentModel;
import com.dalbelix.saffron.utils.FireBaseUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DescriptionActivity extends Activity {


    private static final String TAG = "DescActivity";
    private static final String TAB_POSITION = "tab_position";
    /**
     * Reset to empty in each onCreate and rebuilt by update.
     */
    public static String COMMENT = "";
    EditText edt_content;
    Button btnConfirm;
    List<CommentModel> comments;
    TextView txtPriceComment;
    Spinner spnComments;
    /**
     * The stored description with double spaces reduced, used to find the matching preset in the
     * spinner.
     */
    private String spnCm = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FireBaseUtils.logActivityName(getClass().getSimpleName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration config = getResources().getConfiguration();
            config.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_description);
        COMMENT = "";

        comments = OrderNewActivity.context.commentModelList;
        spnComments = findViewById(R.id.spnComment);
        txtPriceComment = findViewById(R.id.txtPriceComment);

        edt_content = findViewById(R.id.txtContent);
        Log.d(TAG, "onCreate: dessssss=" + OrderNewActivity.context.aOrderHolderModel.getDescription());

        if (OrderNewActivity.context.aOrderHolderModel.commentsPoistionText != null) {
            edt_content.setText(OrderNewActivity.context.aOrderHolderModel.commentsPoistionText);
        }

        String[] oldCM = OrderNewActivity.context.aOrderHolderModel.getDescription() != null
                ? OrderNewActivity.context.aOrderHolderModel.getDescription().split("،")
                : new String[0];
        Log.d(TAG, "onCreate: oldcm=" + Arrays.toString(oldCM));

        if (OrderNewActivity.context.aOrderHolderModel.getDescription() != null) {
            if (oldCM.length > 1) {
                Log.d(TAG, "onCreate: oldCm=" + oldCM[1]);
            }

            try {

                spnCm = OrderNewActivity.context.aOrderHolderModel.getDescription();
            } catch (Exception e) {
                FireBaseUtils.reportNonFatalCrash(e);
                Log.e(TAG, "onCreate: e" + e.getMessage());
                e.printStackTrace();
            }


            // Each non-overlapping pair of spaces becomes one, in a single pass, so three spaces
            // become two rather than one.
            spnCm = spnCm.replace("  ", " ");

            Log.d(TAG, "onCreate: spnCM=" + spnCm);

        }

        edt_content.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                OrderNewActivity.context.aOrderHolderModel.commentsPoistionText = s.toString();

            }

            @Override
            public void afterTextChanged(Editable s) {
                update();


            }
        });


        btnConfirm = findViewById(R.id.btnConfirm);
        Log.d(TAG, "onCreate");


        if (OrderNewActivity.context.aOrderHolderModel.getPricedComment() != null) {
            Log.d(TAG, "onCreate: size=" + OrderNewActivity.context.aOrderHolderModel.getPricedComment().size());
            String str = "";
            for (CommentModel item : OrderNewActivity.context.aOrderHolderModel.getPricedComment()) {
                Log.d(TAG, "onCreate: comment = " + str);
                // Each comment is added with a leading separator, and the first one is cut off
                // afterwards. For example, "a" and "b" give "،a،b", which becomes "a،b".
                str += "" + "،" + item.getComment();
            }

            if (!str.equals("")) {
                str = str.substring(1);
            }
            txtPriceComment.setText(str);
        }

        txtPriceComment.setText(OrderNewActivity.context.aOrderHolderModel.getDescription());

        Typeface font = Typeface.createFromAsset(getAssets(), "vazir.ttf");
        // Shows the CommentModel list with the app font; drop-down rows are built like the closed
        // view and centred.
        ArrayAdapter<CommentModel> adapter = new ArrayAdapter<CommentModel>(this,
                android.R.layout.simple_spinner_item, comments) {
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

        spnComments.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnComments.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Stores the spinner position, not the comment id, on the model.
                OrderNewActivity.context.aOrderHolderModel.commentsPoistionId = pos;
                Log.d(TAG, "onItemSelected: pos" + pos);
                Log.d(TAG, "onItemSelected: pos" + comments.get(pos).getComment());
                update();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // preselect the comment matching the previous description
        for (int i = 0; i < comments.size(); i++) {

            Log.d(TAG, "searching...: ");
            Log.d(TAG, "comment " + comments.get(i).getComment());
            Log.d(TAG, "cm= " + spnCm);

            // A match needs the stored description to equal the preset text plus exactly one
            // trailing space. For example, "No onion " matches "No onion". If several presets
            // match, the last one is selected.
            if ((comments.get(i).getComment() + " ").equals(spnCm)) {
                Log.d(TAG, "cm= find!");
                spnComments.setSelection(i);
            }
        }
    }

    /**
     * Rebuilds COMMENT from the current spinner choice and the typed text, and copies a chosen
     * priced comment onto the order model.
     */
    private void update() {
        // Without a selected item (no comments) there is nothing to combine.
        if (spnComments.getSelectedItem() == null) {
            return;
        }
        Log.d(TAG, "onCreate: spinner=" + spnComments.getSelectedItem().toString());

        String text = spnComments.getSelectedItem().toString();

        // strip the last bracketed part (e.g. the price) from the selected comment
        int pos1 = text.lastIndexOf("]");
        int pos2 = text.lastIndexOf("[");

        String pos1pos2Str = "";
        Log.d(TAG, "matcher find: " + pos1 + "-" + pos2);
        // Both brackets must be present, or nothing is removed. For example, "Extra cheese [5000]"
        // cuts out "[5000]" and leaves "Extra cheese ". replace then removes every occurrence of
        // that bracketed text.
        if (pos1 != -1 && pos2 != -1) {
            pos1pos2Str = text.substring(pos2, pos1 + 1);
        }

        COMMENT = spnComments.getSelectedItem().toString().replace(pos1pos2Str, "");
        // The separator is added even when the text box is empty, giving for example "Extra cheese
        // ," with nothing after it.
        COMMENT += " ," + edt_content.getText().toString();

        edt_content.getText().toString().length();
        Log.d(TAG, "onCreate: comment=" + COMMENT);
        Log.d(TAG, "onCreate= " + OrderNewActivity.context.aOrderHolderModel.getDescription());


        // ArrayAdapter item ids equal positions, so this fetches the selected CommentModel by its
        // position.
        CommentModel commentModel = comments.get((int) spnComments.getSelectedItemId());
        Log.d(TAG, "updateFactorPrice: comment model" + commentModel.getId());
        Log.d(TAG, "updateFactorPrice: comment model" + commentModel.getPrice());
        // Comments with id -1 are not stored as a priced comment, so the model keeps whatever
        // priced comment it held before.
        if (commentModel.getId() != -1) {
            OrderNewActivity.context.aOrderHolderModel.setPricedComment(new CommentModel(commentModel.getId(), commentModel.getComment(), commentModel.getPrice()));
        }
    }
}
