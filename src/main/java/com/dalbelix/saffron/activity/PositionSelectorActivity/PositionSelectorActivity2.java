/*
 * Lets the user pick a position from pages grouped by category, and returns the choice to the
 * caller as an activity result. onCreate reads the ids, the special status condition and the
 * requested action from the launching intent and sets the title. It then calls updatePositions,
 * which reloads PositionModel on a background Agent. When the Agent reports back through jobDone,
 * showMenu builds a horizontal row of category buttons and a ViewPager2 of category pages; tapping
 * a button moves the pager. The pager adapter receives this activity as its
 * ConfirmPositionInterface, and confirm(String, String) checks the chosen position's status before
 * setting RESULT_OK and finishing.
 */
package com.dalbelix.saffron.activity.PositionSelectorActivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.activity.MainActivity.MainActivity;
import com.dalbelix.saffron.activity.interfaces.ConfirmPositionInterface;
import com.dalbelix.saffron.adapter.PositionListRecyclerViewAdapter;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.databinding.ActivityPositionSelector2Binding;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.model.PositionModel;
import com.dalbelix.saffron.utils.ErrorLoggingUtils;
import com.dalbelix.saffron.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Locale;

import leo.utils.agent.Agent;
import leo.utils.task.Task;

public class PositionSelectorActivity2 extends AppCompatActivity implements CEO, ConfirmPositionInterface {

    public static MainActivity.ActionInProgressBeforeCheckBussinesRule currentActionInProgress;
    public static String currentPositionForPrintProcdeure;

    /**
     * Set to true just before the previously selected category is restored after a refresh. This
     * class does not reset it.
     */
    public static boolean refreshInProgress = false;

    private static LayoutInflater inflater = null;
    public static final int NO_CLICK_ITEM = -9999;
    /**
     * Used as the Agent's reporter id; jobDone matches it with startsWith.
     */
    public static final String UPDATE_POSITION = "UPDATE-POSITION";

    /**
     * Static so that the button adapter, layout manager and scroller stay reachable outside this
     * instance; showMenu assigns all three on every refresh.
     */
    public static PositionListRecyclerViewAdapter staticPositionButtonsAdapter = null;
    public static LinearLayoutManager staticLayoutManager = null;
    public static RecyclerView.SmoothScroller smoothScroller = null;

    private ActivityPositionSelector2Binding binding;
    private PositionSelectorActivity2 context;

    RecyclerView positionButtonsRecylcerView;
    public static ViewPager2 positionViewPager;

    private ExpandableListView lstMenu;

    private TextView textViewPositions;
    /**
     * Bound to the main looper, so runnables posted from showMenu run on the UI thread after the
     * current call returns.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Stays null when the intent had no extras.
     */
    private Integer index;

    private String specialCondition = null; // comma-separated statuses, '*' acts as a wildcard
    private String sourcePositionId = null;
    private String positionId = null;
    private String categoryId = null;

    /**
     * Set to null when the intent has extras but lacks this key, which is why the title code
     * checks for null.
     */
    private String requesteAction = "";

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            index = extras.getInt(SaffaronConstants.ActivityKeys.INDEX);

            // Appending "" turns a missing extra into the text "null". This field, and
            // sourcePositionId below, are therefore non-null whenever the intent has extras.
            positionId = extras.getString(SaffaronConstants.ActivityKeys.POSITION_ID) + "";
            categoryId = extras.getString(SaffaronConstants.ActivityKeys.CATEGORY_ID);
            sourcePositionId = extras.getString(SaffaronConstants.ActivityKeys.SOURCE_POSITION_ID) + "";
            specialCondition = extras.getString(SaffaronConstants.ActivityKeys.SPECIAL_CONDITION);

            requesteAction = extras.getString("REQUESTED_POSITION_SELECTION_ACTION");
        }

        // The layout direction is forced from an English locale before the layout is inflated, so
        // the views below are built left to right.
        Configuration config = getResources().getConfiguration();
        config.setLayoutDirection(new Locale("en"));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        context = this;
        binding = ActivityPositionSelector2Binding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        positionButtonsRecylcerView = binding.positionButtonsRecyclerView;
        positionViewPager = binding.positionViewPager;
        textViewPositions = binding.textViewPositions;
        textViewPositions.setTypeface(SaffaronConstants.Font.YekanBakhHeavy);

        try {
            // Only the relocate and merge actions change the title; any other value keeps the text
            // from the layout.
            if (requesteAction != null) {
                if (requesteAction.equals("RELOCATE_POSITION")) {
                    textViewPositions.setText(R.string.reloacte_locations);
                } else if (requesteAction.equals("MERGE_POSITION")) {
                    textViewPositions.setText(R.string.merge_locations);
                }
            }
        } catch (Exception ee) {

        }

        // The category list is shown only after this background refresh reports back through
        // jobDone.
        updatePositions();
    }

    /**
     * Runs PositionModel.update on the thread-pool executor, so repeated calls can overlap.
     */
    public void updatePositions() {
        Task task = new Task() {
            @Override
            public Object runTask() {
                try {
                    // The task returns null on success and a user-facing message on failure, and
                    // the exception is also reported as a non-fatal crash.
                    PositionModel.update();
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLoggingUtils.reportNonFatalCrash(e);
                    return "خطا در دریافت اطلاعات از سرور";
                }
            }
        };
        Agent agent = new Agent(task, UPDATE_POSITION, this, "در حال بروز رسانی...");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Applies the same check as confirm(String, String), but to the ids received in the launching
     * intent.
     */
    public void confirm() {

        if (positionId != null && categoryId != null) {
            PositionModel.Position position = PositionModel.getPosition(positionId, categoryId);
            // Matching against the comma-separated condition, for condition "*ab*" and status
            // "xaby": the exact, suffix ("ab") and prefix tests fail, and the contains test
            // succeeds. Pieces are not trimmed, so " ab" never equals "ab". The check assumes
            // getPosition finds a position with a non-null status.
            if (specialCondition != null) {
                String sc[] = specialCondition.split(",");
                Boolean isValid = false;
                for (String condition : sc) {
                    if (condition.equals(position.getStatus())) {
                        isValid = true;
                        break;
                    } else if (condition.startsWith("*") && position.getStatus().endsWith(condition.replace("*", ""))) {
                        isValid = true;
                        break;
                    } else if (condition.endsWith("*") && position.getStatus().startsWith(condition.replace("*", ""))) {
                        isValid = true;
                        break;
                    } else if (condition.endsWith("*") && condition.startsWith("*") && position.getStatus().contains(condition.replace("*", ""))) {
                        isValid = true;
                        break;
                    }
                }
                // A rejected position shows a toast and returns without finishing, so the user can
                // choose another.
                if (!isValid) {
                    Toast.makeText(this, "این مکان قابل انتخاب نیست", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (!PositionModel.isValidToOrder(position.getEnglishStatusArray())) {
                Toast.makeText(this, "این مکان قابل سفارش گیری نیست", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent data = new Intent();
            data.putExtra(SaffaronConstants.ActivityKeys.INDEX, index);
            data.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, positionId);
            data.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, categoryId);
            // This field is already non-null whenever the intent had extras, so the source id is
            // then always sent back.
            if (sourcePositionId != null) {
                data.putExtra(SaffaronConstants.ActivityKeys.SOURCE_POSITION_ID, sourcePositionId);
            }
            setResult(RESULT_OK, data);
        }
        // Finishes even when either id is null, in which case no result is set and the caller
        // receives the default cancelled result.
        PositionSelectorActivity2.this.finish();
    }

    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        // Any reporter id starting with UPDATE_POSITION counts as the refresh result.
        if (reporterId.startsWith(UPDATE_POSITION)) {
            // With no categories, an info toast is shown and the pager and buttons are left as
            // they were.
            if (PositionModel.getPositionCategoryList() == null || PositionModel.getPositionCategoryList().size() == 0) {
                ToastUtils.showMagicLongToast(this, R.string.no_table_categories_is_defined, ToastUtils.MagicToastType.Info);
            } else {
                showMenu();
            }
        }
    }

    private void showMenu() {
        try {
            Log.v("DBG_TAG", "Show Menu");
            ArrayList<String> buttonsTitle = new ArrayList<>();
            ArrayList<PositionModel.PositionCategory> positionCategories = null;

            if (PositionModel.getPositionCategoryList() != null && PositionModel.getPositionCategoryList().size() > 0) {
                // Copies the category list so that both adapters share one snapshot that a later
                // update cannot change under them.
                positionCategories = new ArrayList<PositionModel.PositionCategory>(PositionModel.getPositionCategoryList());

                for (PositionModel.PositionCategory category : PositionModel.getPositionCategoryList()) {
                    if (category != null) {
                        buttonsTitle.add("" + category.getName());
                    }
                }
                staticLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                // Static, so other code can reuse it; it snaps the target item to the start.
                smoothScroller = new LinearSmoothScroller(context) {
                    @Override
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };

                if (positionButtonsRecylcerView != null) {

                    positionButtonsRecylcerView.setLayoutManager(staticLayoutManager);

                    // Tapping a category button animates the pager to that category's page.
                    PositionListRecyclerViewAdapter positionButtonsAdapter = new PositionListRecyclerViewAdapter(this, positionCategories, new MainActivity.OnItemClickListener() {
                        @Override
                        public void onItemClick(PositionModel.PositionCategory item, int index) {
                            moveToSelectedFragment(index, true);
                        }
                    });

                    // A selected index saved by an earlier display is kept only if it still fits
                    // the new list. For example, a saved index of 3 with two categories is out of
                    // range and is reset to 0.
                    if (PositionListRecyclerViewAdapter.getSelectedCategoryIndex() >= 0 && PositionListRecyclerViewAdapter.getSelectedCategoryIndex() <= positionCategories.size() - 1) {
                        int previouslySelectedCategoryIndexBeforeRefresh = PositionListRecyclerViewAdapter.getSelectedCategoryIndex();
                        // Posting delays the move until showMenu has returned and the pager
                        // adapter below is set; otherwise moveToSelectedFragment would find no
                        // adapter and skip the pager.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshInProgress = true;
                                // Moves without animation, restoring the view as it was before the
                                // refresh.
                                moveToSelectedFragment(previouslySelectedCategoryIndexBeforeRefresh, false);
                            }
                        }, 10);
                    } else {
                        PositionListRecyclerViewAdapter.setSelectedCategoryIndex(0);
                    }

                    // Finally, data bind the recycler view with adapter
                    positionButtonsRecylcerView.setAdapter(positionButtonsAdapter);
                    staticPositionButtonsAdapter = positionButtonsAdapter;
                }
            } else {
                // Clears the category buttons when there are no categories.
                positionButtonsRecylcerView.setAdapter(null);
            }

            if (positionCategories != null && positionCategories.size() > 0) {
                // Receives the source position id and this activity, which the adapter holds as
                // its ConfirmPositionInterface.
                PositionsPagerAdapterForPositionSelector positionsPagerAdapterForPositionSelector = new PositionsPagerAdapterForPositionSelector(getSupportFragmentManager(), getLifecycle(), positionCategories, sourcePositionId, this);
                positionViewPager.setAdapter(positionsPagerAdapterForPositionSelector);
            } else {
                makeViewPagerListPositionsEmpty();
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    private void makeViewPagerListPositionsEmpty() {
    }

    /**
     * Updates the shared selected index and redraws the buttons so the highlight moves. It then
     * changes the pager page only when the pager has an adapter and the index is below its item
     * count.
     */
    private void moveToSelectedFragment(int index, boolean smoothScroll) {
        Log.v("DBG_TAG", "moveToSelectedFragment - Index:" + index);
        if (staticPositionButtonsAdapter != null) {
            PositionListRecyclerViewAdapter.updateSelectedPosition(index);
            staticPositionButtonsAdapter.notifyDataSetChanged();
        }

        if (positionViewPager != null && positionViewPager.getAdapter() != null && index < positionViewPager.getAdapter().getItemCount()) {
            positionViewPager.setCurrentItem(index, smoothScroll);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * These getters return the values read from the launching intent, with positionId and
     * sourcePositionId holding "null" as text when their extras were missing.
     */
    public String getSpecialCondition() {
        return specialCondition;
    }

    public String getSourcePositionId() {
        return sourcePositionId;
    }

    public String getPositionId() {
        return positionId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    @Override
    public void confirm(String positionId, String categoryId) {

        if (positionId != null && categoryId != null) {
            PositionModel.Position position = PositionModel.getPosition(positionId, categoryId);
            // Uses the same wildcard matching as confirm(): a leading "*" tests the end of the
            // status, a trailing "*" tests its start, and both together fall through to a contains
            // test.
            if (specialCondition != null) {
                String sc[] = specialCondition.split(",");
                Boolean isValid = false;
                for (String condition : sc) {
                    if (condition.equals(position.getStatus())) {
                        isValid = true;
                        break;
                    } else if (condition.startsWith("*") && position.getStatus().endsWith(condition.replace("*", ""))) {
                        isValid = true;
                        break;
                    } else if (condition.endsWith("*") && position.getStatus().startsWith(condition.replace("*", ""))) {
                        isValid = true;
                        break;
                    } else if (condition.endsWith("*") && condition.startsWith("*") && position.getStatus().contains(condition.replace("*", ""))) {
                        isValid = true;
                        break;
                    }
                }
                // A rejection keeps the activity open so another position can be picked.
                if (!isValid) {
                    Toast.makeText(this, "این مکان قابل انتخاب نیست", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (!PositionModel.isValidToOrder(position.getEnglishStatusArray())) {
                Toast.makeText(this, "این مکان قابل سفارش گیری نیست", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent data = new Intent();
            data.putExtra(SaffaronConstants.ActivityKeys.INDEX, index);
            data.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, positionId);
            data.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, categoryId);
            if (sourcePositionId != null) {
                data.putExtra(SaffaronConstants.ActivityKeys.SOURCE_POSITION_ID, sourcePositionId);
            }
            setResult(RESULT_OK, data);
        }

        // Finishes without setting a result when either id is null.
        PositionSelectorActivity2.this.finish();
    }
}
