/*
 * Shows positions grouped by category in an expandable list and returns the user's pick to the
 * caller as an activity result. onCreate reads the caller's extras (the source position to hide,
 * the category and an optional specialCondition filter), then updatePositions refreshes
 * PositionModel and builds one group per category. Clicking an item stores positionId and
 * categoryId and calls confirm, which checks the position's status against the specialCondition
 * patterns or, without them, against PositionModel.isValidToOrder. A valid pick sets RESULT_OK
 * with index, position, category and source ids and finishes; a rejected one shows a toast and
 * leaves the screen open. Through CEO it supplies a main-looper Handler and itself as Context,
 * while jobDone does nothing.
 */
package com.dalbelix.saffron.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.adapter.CategorizedMenuAdapter;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.model.CategorizedMenuModel;
import com.dalbelix.saffron.model.PositionModel;

import java.util.ArrayList;
import java.util.Locale;

public class PositionSelectorActivity extends AppCompatActivity implements CEO {
    private Integer index;

    private String positionId = null;
    private String categoryId = null;
    private String sourcePositionId = null;
    private String specialCondition = null;

    private ExpandableListView lstMenu;
    private static LayoutInflater inflater;

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Bound to the main looper, so work posted through getHandler runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrashlytics.getInstance().setCustomKey("ACTIVIT_KEY", getClass().getSimpleName());
        //In LTR views can detect the direction from Language settings.
        if (Build.VERSION.SDK_INT >= 17) {
            Configuration conf = getResources().getConfiguration();
            conf.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_position_selector);

        lstMenu = (ExpandableListView) findViewById(R.id.lstMenu);

        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            index = bundle.getInt(SaffaronConstants.ActivityKeys.INDEX);
            // Prefixing with "" turns a missing extra into the text "null" rather than null, so
            // this and sourcePositionId are non-null whenever extras exist.
            positionId = "" + bundle.getString(SaffaronConstants.ActivityKeys.POSITION_ID);
            categoryId = bundle.getString(SaffaronConstants.ActivityKeys.CATEGORY_ID);
            sourcePositionId = "" + bundle.getString(SaffaronConstants.ActivityKeys.SOURCE_POSITION_ID);
            specialCondition = bundle.getString(SaffaronConstants.ActivityKeys.SPECIAL_CONDITION);
        }

        updatePositions();
    }

    public void updatePositions() {
        // Each call refreshes the model, rebuilds every group and replaces the adapter.
        PositionModel.update();
        ArrayList<CategorizedMenuModel.CategorizedItems> groups = new ArrayList<>();
        for (final PositionModel.PositionCategory category : PositionModel.getPositionCategoryList()) {
            ArrayList<CategorizedMenuModel.Item> items = new ArrayList<>();
            ArrayList<PositionModel.Position> positionList = PositionModel.getPositionList(category.getId());
            for (PositionModel.Position pos : positionList) {
                // Ids are compared as strings; the caller's source position is left out so it
                // cannot be chosen again.
                if (("" + pos.getId()).equals(sourcePositionId))
                    continue;//remove the current item from list
                if (pos.LSC_LinkedID == 1)
                    continue;
                Drawable img = getResources().getDrawable(R.mipmap.seat_place_icon);
                // A multi-line status is shown on one line, e.g. "A\nB" becomes "A / B"; the
                // Position itself is kept as item data for the click handler.
                CategorizedMenuModel.Item item = new CategorizedMenuModel.Item(pos.getTitle(), pos.getStatus().replace("\n", " / "), img, pos, false);
                // A color is set only when getColor finds one for the English status values;
                // otherwise the item keeps its default.
                String color = PositionModel.getColor(pos.getEnglishStatusArray());
                if (color != null)
                    item.setColor(color);
                items.add(item);
            }
            groups.add(new CategorizedMenuModel.CategorizedItems(category.getName(), items, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // getItemAtPosition returns the Item built above, and its data is the
                    // Position, so the ids come from that object rather than from pos.
                    CategorizedMenuModel.Item selected = (CategorizedMenuModel.Item) parent.getItemAtPosition(pos);
                    PositionModel.Position position = (PositionModel.Position) selected.getData();
                    positionId = "" + position.getId();
                    categoryId = position.getPositionCategory().getId();
                    confirm();
                }
            }));
        }
        CategorizedMenuAdapter adapter = new CategorizedMenuAdapter(groups, this, false);
        lstMenu.setAdapter(adapter);
        // Only the first category group is opened at start.
        lstMenu.expandGroup(0);
    }

    public void confirm() {
        // Without both a position and a category, the activity finishes with no result set.
        if (positionId != null) {//nobody Selected?
            if (categoryId != null) {
                PositionModel.Position clickedPosition = PositionModel.getPosition(positionId, categoryId);

                if (specialCondition != null) {
                    // specialCondition is a comma-separated list of allowed statuses where * acts
                    // as a wildcard. For status "Busy": "Busy" matches exactly, "*sy" matches the
                    // ending, "Bu*" matches the start, and "*us*" fails the first two wildcard
                    // checks but matches through contains.
                    String[] validPositions = specialCondition.split(",");
                    Boolean found = false;
                    for (String s : validPositions) {
                        if (s.equals(clickedPosition.getStatus())) {
                            found = true;
                            break;
                        } else if (s.startsWith("*") && clickedPosition.getStatus().endsWith(s.replace("*", ""))) {
                            found = true;
                            break;
                        } else if (s.endsWith("*") && clickedPosition.getStatus().startsWith(s.replace("*", ""))) {
                            found = true;
                            break;
                        } else if (s.endsWith("*") && s.startsWith("*") && clickedPosition.getStatus().contains(s.replace("*", ""))) {
                            found = true;
                            break;
                        }
                    }
                    // On no match the method returns before finish, so the user can choose another
                    // position.
                    if (!found) {
                        Toast.makeText(this, "این مکان قابل انتخاب نیست", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    // With no specialCondition, the English status values decide through
                    // isValidToOrder.
                    if (!PositionModel.isValidToOrder(clickedPosition.getEnglishStatusArray())) {
                        Toast.makeText(this, "این مکان قابل سفارش گیری نیست", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                Intent intent = new Intent();
                // Echoes the caller's index back with the chosen ids.
                intent.putExtra(SaffaronConstants.ActivityKeys.INDEX, index);
                intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, positionId);
                intent.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, categoryId);
                if (sourcePositionId != null)
                    intent.putExtra(SaffaronConstants.ActivityKeys.SOURCE_POSITION_ID, sourcePositionId);
                setResult(RESULT_OK, intent);
            }
        }
        // Reached on success or when nothing was selected; only the two rejection paths skip it.
        finish();
    }

    /**
     * Required by CEO; this screen ignores command results.
     */
    @Override
    public void jobDone(String command, String statusCode, Object input, Object output) {
    }

    @Override
    public Context getContext() {
        return this;
    }
}
