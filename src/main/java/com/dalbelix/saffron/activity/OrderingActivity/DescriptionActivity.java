/*
 * Lets the user edit the description of the item held by OrderNewActivity.context and pick a
 * preset comment from a spinner filled with DataCenter.commentModelList. Each edit or spinner
 * selection calls update, which rebuilds the text from the edit box, checks the spinner's selected
 * item against the text's comma-separated parts, and writes the trimmed result to the holder model
 * and the static COMMENT field. On start the spinner is set to the comment whose text plus one
 * trailing space equals the existing description.
 */
package com.dalbelix.saffron.activity.OrderingActivity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.model.CommentModel;
import com.dalbelix.saffron.utils.ErrorLoggingUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import leo.utils.StringUtils;

public class DescriptionActivity extends Activity {
    private static final String TAB_POSITION = "tab_position";
    private static final String TAG = "DescActivity";
    /**
     * Static and reset in each onCreate; holds the text last built by update.
     */
    public static String COMMENT = "";
    Button btnConfirm;
    List<CommentModel> comments;
    Spinner spnComments;
    EditText edt_content;
    /**
     * Existing description with double spaces collapsed; used only to preselect the spinner.
     */
    private String spnCm = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forces the layout direction from an English locale before the layout is inflated,
        // whatever the device locale is.
        Configuration conf = getResources().getConfiguration();
        conf.setLayoutDirection(new Locale("en"));
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        setContentView(R.layout.activity_description);
        COMMENT = "";
        comments = DataCenter.commentModelList;
        spnComments = (Spinner) findViewById(R.id.spnComment);
        edt_content = (EditText) findViewById(R.id.txtContent);
        Log.d(TAG, "onCreate: dessssss=" + OrderNewActivity.context.getHolderModel().getDescription());
        // Concatenating "" turns a null description into the text "null"; the text watcher is not
        // attached yet, so nothing is written back here.
        edt_content.setText(OrderNewActivity.context.getHolderModel().getDescription() + "");
        // A null description gives an empty array here; the null check below guards the rest.
        String[] oldCm = OrderNewActivity.context.getHolderModel().getDescription() != null ? OrderNewActivity.context.getHolderModel().getDescription().split("،") : new String[0];
        Log.d(TAG, "onCreate: oldcm=" + Arrays.toString(oldCm));
        if (OrderNewActivity.context.getHolderModel().getDescription() != null) {

            if (oldCm.length > 1) {
                Log.d(TAG, "onCreate: oldCm=" + oldCm[1]);

            }
            try {
                spnCm = OrderNewActivity.context.getHolderModel().getDescription();
            } catch (Exception e) {
                ErrorLoggingUtils.reportNonFatalCrash(e);

                Log.e(TAG, "onCreate: e" + e.getMessage());
                e.printStackTrace();
            }

            // Each pair of spaces becomes one space, scanning left to right, so four spaces become
            // two.
            spnCm = spnCm.replace("  ", " ");

            Log.d(TAG, "onCreate: spnCM=" + spnCm);
        }
        edt_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Holds the raw text on every change, before update rewrites the description.
                OrderNewActivity.context.getHolderModel().tempCommentValue = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                update();
            }
        });
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        Log.d(TAG, "onCreate");

        // The watcher is attached by now, so this setText fires onTextChanged and update, which
        // writes the description back from the box and the current spinner selection; a null
        // description leaves the box empty.
        edt_content.setText(OrderNewActivity.context.getHolderModel().getDescription());


        Typeface typeface = SaffaronConstants.Font.YekanBakhMedium;
        CommentModelArrayAdapter adapter = new CommentModelArrayAdapter(typeface, comments);
        spnComments.setAdapter(adapter);
        spnComments.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the spinner index on the holder before update runs.
                OrderNewActivity.context.getHolderModel().commentsPoistionId = position;
                Log.d(TAG, "onItemSelected: pos" + position);
                Log.d(TAG, "onItemSelected: pos" + comments.get(position).getComment());
                update();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // There is no break, so when several comments match, the last match is selected; "No
        // onion" matches only a description of "No onion " with one trailing space.
        for (int i = 0; i < comments.size(); i++) {
            Log.d(TAG, "searching...: ");
            Log.d(TAG, "comment " + comments.get(i).getComment());
            Log.d(TAG, "cm= " + spnCm);
            if ((comments.get(i).getComment() + " ").equals(spnCm)) {
                Log.d(TAG, "cm= find!");

                spnComments.setSelection(i);
            }

        }
    }

    private void update() {


        // COMMENT is rebuilt from the edit box on each call, so text appended by an earlier call
        // is not added twice.
        COMMENT = "" + edt_content.getText().toString();

        try {
            // The branch below needs a non-null selected item whose id is not -1.
            boolean hasSelectedComment = spnComments.getSelectedItem() != null && ((CommentModel) spnComments.getSelectedItem()).getId().intValue() != -1;

            if (hasSelectedComment) {

                String cnt = "" + spnComments.getSelectedItem().toString();
                String fees = "";
                // The last "[" and "]" mark a trailing bracketed part; for "Less salt [x]" they
                // are at 10 and 12, so fees is "[x]" and cnt becomes "Less salt ".
                int last = cnt.lastIndexOf("]");
                int first = cnt.lastIndexOf("[");
                Log.d(TAG, "matcher find: " + last + "-" + first);
                // strip the trailing "[...]" fee part from the selected comment title
                if (first != -1 && last != -1)
                    fees = cnt.substring(first, last + 1);

                cnt = spnComments.getSelectedItem().toString().replace("[مبلغ: 0]", "");
                cnt = "" + spnComments.getSelectedItem().toString().replace(fees, "");

                String tmp = "" + COMMENT;

                // Latin commas become Arabic commas before splitting, so both separate parts; "A,
                // B" splits into "A" and " B", and each part is trimmed before comparison.
                tmp = tmp.replace(",", "،");
                String[] splitedName = tmp.split("،");

                boolean isThere = false;

                for (int i = 0; i < splitedName.length; i++) {
                    if (splitedName[i].trim().equals(cnt.trim())) {
                        isThere = true;
                        break;
                    }
                }

                if (!isThere) {

                    // Blank text is replaced by the comment; otherwise the comment is appended
                    // after an Arabic comma.
                    if (StringUtils.isNullOrWhiteSpace(COMMENT))

                    {
                        COMMENT = cnt;
                    } else {
                        COMMENT += "،" + cnt;
                    }

                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when the block above threw, so the holder always gets the trimmed text.
        OrderNewActivity.context.getHolderModel().setDescription(COMMENT.trim());
    }

    /**
     * Draws each comment with the given typeface, in plain rows for the closed spinner and centred
     * rows for its drop-down list.
     */
    private class CommentModelArrayAdapter extends BaseAdapter {
        private final List<CommentModel> commentsList;
        private final Typeface font;

        public CommentModelArrayAdapter(Typeface font, List<CommentModel> commentsList) {
            this.commentsList = commentsList;

            this.font = font;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows.
            if (commentsList != null)
                return commentsList.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {

            // Positions past the end give id 0; otherwise the comment's id narrowed to int.
            if (commentsList != null && position < commentsList.size())
                return commentsList.get(position).getId().intValue();
            else
                return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_for_food_comments, null, false);
                holder = new ViewHolder();
                holder.tvTitle = convertView.findViewById(R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvTitle.setTypeface(font);
            if (commentsList != null && position < commentsList.size())
                holder.tvTitle.setText(comments.get(position).getComment());

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_for_food_comments_drop_down, null, false);
                holder = new ViewHolder();
                holder.tvTitle = convertView.findViewById(R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvTitle.setTypeface(font);
            // Only drop-down rows are centred; the closed spinner row keeps its layout gravity.
            holder.tvTitle.setGravity(Gravity.CENTER);
            if (commentsList != null && position < commentsList.size())
                holder.tvTitle.setText(comments.get(position).getComment());

            return convertView;
        }

        class ViewHolder {
            public TextView tvTitle;
        }
    }
}
