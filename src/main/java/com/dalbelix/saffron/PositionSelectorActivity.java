/*
 * Lists every position grouped by category in an expandable list so the user can pick one, and
 * hands the pick back to the caller as an activity result. onCreate reads the optional launch
 * extras and then calls updatePositions to build the list. Tapping an item stores its ids in the
 * shared fields and calls confirm. confirm checks the position's status and either shows a toast
 * and stays open, or sets RESULT_OK with the ids and finishes.
 */
package com.dalbelix.saffron;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.dalbelix.saffron.adapter.CategorizedMenuAdapter;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.model.CategorizedMenuModel;
import com.dalbelix.saffron.model.PositionModel;

import java.util.ArrayList;
import java.util.Locale;

public class PositionSelectorActivity extends AppCompatActivity implements CEO {

    private static LayoutInflater inflater = null;
    private ExpandableListView lstMenu;
    /**
     * Set from the launching intent and overwritten by a list tap before confirm reads it together
     * with categoryId.
     */
    private String positionId = null;
    private String categoryId = null;
    /**
     * The position the caller starts from: it is left out of the list and echoed back in the
     * result when present.
     */
    private String sourcePositionId = null;
    /**
     * Comma-separated status patterns; when present they replace the isValidToOrder check in
     * confirm.
     */
    private String specialCondition = null;
    /**
     * Boxed, so it stays null when the intent has no extras; it is returned unchanged under INDEX.
     */
    private Integer index;
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forces left-to-right layout whatever the device locale; setLayoutDirection first exists
        // at API 17.
        if (Build.VERSION.SDK_INT >= 17) {
            Configuration configuration = getResources().getConfiguration();
            configuration.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }

        setContentView(R.layout.activity_position_selector);
        lstMenu = (ExpandableListView) findViewById(R.id.lstMenu);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt yields 0 when a bundle exists but has no INDEX key.
            index = bundle.getInt(SaffaronConstants.ActivityKeys.INDEX);
            positionId = bundle.getString(SaffaronConstants.ActivityKeys.POSITION_ID);
            categoryId = bundle.getString(SaffaronConstants.ActivityKeys.CATEGORY_ID);
            sourcePositionId = bundle.getString(SaffaronConstants.ActivityKeys.SOURCE_POSITION_ID);
            specialCondition = bundle.getString(SaffaronConstants.ActivityKeys.SPECIAL_CONDITION);
        }
        updatePositions();
    }

    /**
     * Refreshes PositionModel and rebuilds the adapter from scratch, one group per category. A
     * position is skipped when its id equals sourcePositionId or its LSC_LinkedID is 1. Line
     * breaks in the status become " / " in the subtitle, so "A\nB" shows as "A / B".
     */
    public void updatePositions() {
        PositionModel.update();
        ArrayList<CategorizedMenuModel.CategorizedItems> categories = new ArrayList<>();
        for (PositionModel.PositionCategory category : PositionModel.getPositionCategoryList()) {
            ArrayList<CategorizedMenuModel.Item> menuItems = new ArrayList<>();
            for (PositionModel.Position position : PositionModel.getPositionList(category.getId())) {
                if(!String.valueOf(position.getId()).equals(sourcePositionId) && position.LSC_LinkedID != 1) {
                    CategorizedMenuModel.Item item = new CategorizedMenuModel.Item(position.getTitle(), position.getStatus().replace("\n", " / "), getResources().getDrawable(R.mipmap.seat_place_icon), position, false);
                    // The colour is looked up by the raw status; when it is null the item keeps
                    // the adapter's default.
                    String color = PositionModel.getColor(position.getStatus());
                    if (color != null) {
                        item.setColor(color);
                    }
                    menuItems.add(item);
                }
            }
            // Each group gets its own listener, which reads the Position stored as item data, so
            // the selection does not depend on list indexes.
            categories.add(new CategorizedMenuModel.CategorizedItems(category.getName(), menuItems, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PositionModel.Position data = (PositionModel.Position) ((CategorizedMenuModel.Item) parent.getItemAtPosition(position)).getData();
                    positionId = String.valueOf(data.getId());
                    categoryId = data.getPositionCategory().getId();
                    confirm();
                }
            }));
        }
        CategorizedMenuAdapter categorizedMenuAdapter = new CategorizedMenuAdapter(categories, this, false);
        lstMenu.setAdapter(categorizedMenuAdapter);
        // The first group opens by default.
        lstMenu.expandGroup(0);
    }

    /**
     * Acts only when both ids are set. A rejected position shows a toast and returns without
     * finishing, so the user can pick again.
     */
    public void confirm() {
        if (positionId != null && categoryId != null) {
            PositionModel.Position position = PositionModel.getPosition(positionId, categoryId);

            if(specialCondition != null) {
                // Entries are tried in order: exact match, then "*suffix" via endsWith, then
                // "prefix*" via startsWith. Example: "Empty,*Reserved" accepts the statuses
                // "Empty" and "Table Reserved". For "*X*", both stars are stripped and startsWith
                // runs first; the contains test is reached only when startsWith fails.
                String[] accepts = specialCondition.split(",");
                Boolean result = false;
                for (String item : accepts) {
                    if(item.equals(position.getStatus())) {
                        result = true;
                        break;
                    }

                    if(item.startsWith("*") && position.getStatus().endsWith(item.replace("*",""))) {
                        result = true;
                        break;
                    }

                    if(item.endsWith("*") && position.getStatus().startsWith(item.replace("*",""))) {
                        result = true;
                        break;
                    }

                    if(item.endsWith("*") && item.startsWith("*") && position.getStatus().contains(item.replace("*",""))) {
                        result = true;
                        break;
                    }
                }

                if(!result) {
                    Toast.makeText(this, "این مکان قابل انتخاب نیست", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if(!PositionModel.isValidToOrder(position.getStatus())) {
                Toast.makeText(this, "این مکان قابل سفارش گیری نیست", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent data = new Intent();
            data.putExtra(SaffaronConstants.ActivityKeys.INDEX, index);
            data.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, positionId);
            data.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, categoryId);
            // The source id is returned only when the caller supplied one.
            if(sourcePositionId != null)
                data.putExtra(SaffaronConstants.ActivityKeys.SOURCE_POSITION_ID, sourcePositionId);
            setResult(Activity.RESULT_OK, data);
        }
        // Also reached when an id is missing, so the activity closes without setting any result.
        finish();
    }

    /**
     * No agent is started here, so this callback has no work.
     */
    @Override
    public void jobDone(String jobName, String tag, Object result, Object tag2) {

    }

    @Override
    public Context getContext() {
        return this;
    }
}
