/*
 * Edits the free-text description of the order item held by OrderNewActivity.context, combining a
 * picked preset comment with typed text into the static COMMENT string. onCreate fills the text
 * box and the priced-comment label from the holder model, then wires a text watcher and a spinner
 * over DataCenter.commentModelList. Both routes end in update(), which rebuilds COMMENT and may
 * replace the holder's priced comment. COMMENT is public static so FoodCommentActivity can read it
 * after this screen closes, and it is reset to empty on each onCreate. OrderNewActivity.context
 * must be set before this activity starts, since every step reads its holder model.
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
import com.dalbelix.saffron.activity.OrderingActivity.OrderNewActivity;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.model.CommentModel;
import com.dalbelix.saffron.utils.FireBaseUtils;

import java.util.List;
import java.util.Locale;

public class DescriptionActivityOld extends Activity {

    EditText txtContent;
    Button btnConfirm;
    private static final String TAG = "DescActivityOld";
    TextView txtPriceComment;
    Spinner spnComments;
    List<CommentModel> comments;
    /**
     * Result of this screen: the preset comment text without its bracketed part, then an Arabic
     * comma, then the typed text. FoodCommentActivity reads and cleans it on confirm.
     */
    public static String COMMENT = "";
    private String spnCm = "";
    private static final String TAB_POSITION = "tab_position";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FireBaseUtils.logActivityName(this.getClass().getSimpleName());
        // Forces a left-to-right layout by giving the configuration the English locale's
        // direction. setLayoutDirection exists only from API 17.
        if (Build.VERSION.SDK_INT >= 17) {
            Configuration config = getResources().getConfiguration();
            config.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        setContentView(R.layout.activity_description);
        COMMENT = "";
        comments = DataCenter.commentModelList;
        spnComments = findViewById(R.id.spnComment);
        txtPriceComment = findViewById(R.id.txtPriceComment);
        txtContent = findViewById(R.id.txtContent);
        Log.d(TAG, "onCreate: text=" + OrderNewActivity.context.getHolderModel().tempCommentValue);

        Log.d(TAG, "onCreate: desc=" + OrderNewActivity.context.getHolderModel().getDescription());

        if (OrderNewActivity.context.getHolderModel().tempCommentValue != null) {

            txtContent.setText(OrderNewActivity.context.getHolderModel().tempCommentValue);
        }
        txtContent.setText(OrderNewActivity.context.getHolderModel().getDescription());
        // The watcher is attached after the initial setText calls, so those calls do not fire it.
        // Later text changes store the raw text in tempCommentValue and then rebuild COMMENT
        // through update().
        txtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                OrderNewActivity.context.getHolderModel().tempCommentValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                update();
            }
        });
        btnConfirm = findViewById(R.id.btnConfirm);


        // Joins the priced comments' texts with the Arabic comma by putting one before each item
        // and dropping the first. For comments "A" and "B" the loop builds "،A،B", and
        // substring(1) gives "A،B".
        if (OrderNewActivity.context.getHolderModel().getPricedComment() != null) {
            String s = "";

            for (CommentModel model : OrderNewActivity.context.getHolderModel().getPricedComment()) {
                s += "،" + model.getComment();
                Log.d(TAG, "onCreate: get cm="+model.getComment());

            }
            if (!s.equals("")) {
                s = s.substring(1);
            }

            txtPriceComment.setText(s);
            COMMENT = s;
            Log.d(TAG, "onCreate comment str=" + s);
            // The joined text becomes the description only when none is stored yet.
            if (OrderNewActivity.context.getHolderModel().getDescription() == null) {

                OrderNewActivity.context.getHolderModel().setDescription(s);
            }


            try {
                // This setText runs after the watcher is attached, so it also updates
                // tempCommentValue and runs update() before the spinner has an adapter. update()
                // then finds no selected item, and COMMENT becomes just the box text.
                if (txtContent.getText().toString().isEmpty()) {
                    txtContent.setText("" + s);
                }
            } catch (Exception e) {
                FireBaseUtils.reportNonFatalCrash(e);
                e.printStackTrace();
            }


        }

        // A stored description, including one just set from the priced comments, overrides COMMENT
        // and the label.
        if (OrderNewActivity.context.getHolderModel().getDescription() != null) {
            COMMENT = OrderNewActivity.context.getHolderModel().getDescription();

            txtPriceComment.setText(COMMENT);
        }


        final Typeface font = Typeface.createFromAsset(getAssets(), "vazir.ttf");
        // Entries show ArrayAdapter's default text, which is each CommentModel's toString(), drawn
        // in the bundled vazir.ttf font.
        ArrayAdapter<CommentModel> adapter = new ArrayAdapter<CommentModel>(this, android.R.layout.simple_spinner_item, comments) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);

                //... Set the font of the text view
                v.setTypeface(font);

                return v;
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

                TextView v = (TextView) super.getView(position, convertView, parent);
                //... Set the font of the text view
                v.setTypeface(font);

                return v;
            }
        };

        spnComments.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnComments.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                // Ignores a pick whose comment text already appears as a trimmed, comma-separated
                // piece of the description, so an existing comment is not added again. This also
                // runs for the spinner's initial selection. If the description is null, split
                // throws; the catch reports it and the pick is then handled as new.
                try {
                    String[] ss = OrderNewActivity.context.getHolderModel().getDescription().split("،");
                    for (String s : ss) {
                        if (s.trim().equals(comments.get(position).getComment())) {

                            Log.d(TAG, "onItemSelected: return");
                            return;

                        }

                    }

                } catch (Exception e) {
                    FireBaseUtils.reportNonFatalCrash(e);
                    e.printStackTrace();
                }


                // Stores the picked index on the holder model, then rebuilds COMMENT from the new
                // selection.
                OrderNewActivity.context.getHolderModel().commentsPoistionId = position;
                Log.d(TAG, "onItemSelected: pos" + position);
                Log.d(TAG, "onItemSelected: pos" + comments.get(position).getComment());

                update();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds COMMENT from the spinner's selected text and the box text. When the selected entry's
     * id is not -1, it stores a new CommentModel copied from that entry as the holder's priced
     * comment.
     */
    private void update() {
        String str = "";

        if (spnComments != null && spnComments.getSelectedItem() != null) {
            str = spnComments.getSelectedItem().toString();
        }
        // Strip the trailing "[...]" part (e.g. the price) from the spinner text
        int r = str.lastIndexOf("]");
        int l = str.lastIndexOf("[");
        String text = "";
        Log.d(TAG, "matcher find: " + r + "-" + l);
        // Only the last "[" and the last "]" are used. For "Extra cheese [5000]", l is 13 and r is
        // 18, so text is "[5000]" and COMMENT becomes "Extra cheese ".
        if (r == -1 || l == -1) {
            text = "";
        } else {
            text = str.substring(l, r + 1);
        }

        COMMENT = str.replace(text, "");
        Log.d(TAG, "updateFactorPrice: spn cm = " + COMMENT);
        // The separator is added only when more than two characters remain, so a very short or
        // empty spinner text is followed directly by the typed text.
        if (COMMENT.length() > 2) {
            COMMENT += "،";
        }
        COMMENT += txtContent.getText().toString();
        Log.d(TAG, "onCreate: comment=" + COMMENT);
        Log.d(TAG, "onCreate= " + OrderNewActivity.context.getHolderModel().getDescription());

        // ArrayAdapter's item id is the position, so getSelectedItemId() indexes comments
        // directly.
        if (spnComments != null && spnComments.getSelectedItem() != null && spnComments.getSelectedItemId() != -1) {
            CommentModel cm = comments.get((int) spnComments.getSelectedItemId());
            Log.d(TAG, "updateFactorPrice: comment model" + cm.getId());
            Log.d(TAG, "updateFactorPrice: comment model" + cm.getPrice());
            if (cm.getId() != -1) {
                OrderNewActivity.context.getHolderModel().setPricedComment(new CommentModel(cm.getId(), cm.getComment(),
                        cm.getPrice()));

            }
        }
    }



}
