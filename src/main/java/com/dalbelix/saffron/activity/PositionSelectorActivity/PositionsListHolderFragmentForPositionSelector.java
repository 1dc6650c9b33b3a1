/*
 * Shows one category's positions as a pickable list inside a pager page and reports the picked
 * position to a confirm callback. The factory packs the page index, category, position list and
 * source position id into the arguments, and onCreate reads them back. onCreateView then fetches
 * that category's positions afresh from PositionModel and builds coloured menu items, leaving out
 * the source position and LSC-linked ones. It binds the items to a CategorizedMenuItemAdapterV2
 * that reports clicks back to this fragment. Each resume moves the static category button strip in
 * PositionSelectorActivity2 to this page's index.
 */
package com.dalbelix.saffron.activity.PositionSelectorActivity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.activity.MainActivity.CategorizedMenuItemAdapterV2;
import com.dalbelix.saffron.activity.MainActivity.MainActivity;
import com.dalbelix.saffron.activity.interfaces.ConfirmPositionInterface;
import com.dalbelix.saffron.activity.ui.unused.PositionPageViewModel;
import com.dalbelix.saffron.adapter.OrderFoodListAdapter;
import com.dalbelix.saffron.databinding.FragmentPositionListBinding;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.model.CategorizedMenuModel;
import com.dalbelix.saffron.model.PositionModel;

import java.util.ArrayList;
import java.util.List;

public class PositionsListHolderFragmentForPositionSelector extends Fragment implements CEO, OnCategorizedItemClickListener {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_POSITIONS_LIST = "list_of_positions";
    private static final String ARG_CURRENT_CATEGORY = "current_category";
    private static final String ARG_SOURCE_POSITION_ID = "source_position_id";
    private static final String TAG = "PositionsListHolderFrag";

    /**
     * Set only through the constructor, not stored in the arguments, so a fragment built with the
     * no-argument constructor has null here and ignores item clicks.
     */
    ConfirmPositionInterface confirmPositionInterface = null;


    /**
     * Page index in the pager, overwritten from the arguments in onCreate; placeholder pages pass
     * -1.
     */
    int index = 1;
    private FragmentPositionListBinding binding;
    private PositionPageViewModel positionPageViewModel;
    private OrderFoodListAdapter ofla;

    ArrayList<PositionModel.Position> positionsArrayList = new ArrayList<>();
    PositionModel.PositionCategory currentCategory = null;

    List<PositionModel.Position> listOfPositionsInThisCategory = null;

    ListView positionsListView = null;

    public static LinearLayoutManager staticLayoutManager = null;

    private String sourcePositionId;

    public PositionsListHolderFragmentForPositionSelector() {
    }

    /**
     * The callback lives only in this field, unlike the other inputs, which go through the
     * arguments bundle.
     */
    public PositionsListHolderFragmentForPositionSelector(ConfirmPositionInterface confirmPositionInterface) {
        this.confirmPositionInterface = confirmPositionInterface;
    }

    public static PositionsListHolderFragmentForPositionSelector newInstanceForShowPositionSelection(ArrayList<PositionModel.Position> positions, PositionModel.PositionCategory currentCategory, int sectionNo, String sourcePositionId, ConfirmPositionInterface confirmPositionInterface) {
        PositionsListHolderFragmentForPositionSelector fragment = new PositionsListHolderFragmentForPositionSelector(confirmPositionInterface);
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNo);
        args.putSerializable(ARG_POSITIONS_LIST, positions);
        args.putSerializable(ARG_CURRENT_CATEGORY, currentCategory);
        args.putString(ARG_SOURCE_POSITION_ID, sourcePositionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_SECTION_NUMBER);
            // The list and category must be Serializable because the factory stored them with
            // putSerializable; either may be null for a placeholder page.
            positionsArrayList = (ArrayList<PositionModel.Position>) getArguments().getSerializable(ARG_POSITIONS_LIST);
            currentCategory = (PositionModel.PositionCategory) getArguments().getSerializable(ARG_CURRENT_CATEGORY);
            sourcePositionId = getArguments().getString(ARG_SOURCE_POSITION_ID);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentPositionListBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        positionsListView = binding.listViewPositions;

        if (positionsListView != null) {
            // A placeholder page has a null category, so it skips the lookup and gets a null
            // adapter below, showing nothing.
            if (currentCategory != null && currentCategory.getId() != null) {
                listOfPositionsInThisCategory = PositionModel.getPositionList(currentCategory.getId());
                populateListAdapterForThisFragment(listOfPositionsInThisCategory, currentCategory);
            }

            if (listOfPositionsInThisCategory == null) {
                positionsListView.setAdapter(null);
            }

        }
        return root;
    }

    /**
     * Turns each position into a menu item with title, status text and status-based colours, then
     * binds the items to the list view with this fragment as click listener. Expects a non-null
     * category, which the caller in onCreateView guarantees.
     */
    private void populateListAdapterForThisFragment(List<PositionModel.Position> listOfPositionsInThisCategory, PositionModel.PositionCategory currentCategory) {
        ArrayList<CategorizedMenuModel.Item> menuItems = new ArrayList<>();
        if (listOfPositionsInThisCategory != null) {
            for (PositionModel.Position position : listOfPositionsInThisCategory) {

                // Compares as text, so id 42 becomes "42"; a null sourcePositionId matches
                // nothing, so no position is skipped.
                if (("" + position.getId()).equals(sourcePositionId)) {
                    continue;
                }

                //skip LSC Linked items
                if (position.LSC_LinkedID == 1) {
                    continue;
                }

                CategorizedMenuModel.Item item = new CategorizedMenuModel.Item(
                        position.getTitle(),
                        position.getStatus().replace("\n", " / "),
                        getResources().getDrawable(R.mipmap.button),
                        position,
                        false

                );
                // Both colours are derived from the English status array, so the colour stays the
                // same whatever the display language.
                int backgroudColor = PositionModel.getBackgroundColor(position.getEnglishStatusArray());
                item.setBackgroundColor(backgroudColor);

                int textColor = PositionModel.getTextColor(position.getEnglishStatusArray());
                item.setTextColor(textColor);

                menuItems.add(item);
            }
        }

        CategorizedMenuModel.CategorizedItems categorizedItems = new CategorizedMenuModel.CategorizedItems(currentCategory.getName(), menuItems, getOnItemClickListener());

        if (positionsListView != null) {
            CategorizedMenuItemAdapterV2 positionListsAdapater = new CategorizedMenuItemAdapterV2(menuItems, getContext(), this);
            positionsListView.setAdapter(positionListsAdapater);
            // Removing the divider leaves each item's own background to separate the rows.
            positionsListView.setDivider(null);

            fixScrollInsideSwipeView(positionsListView);
        }
    }

    /**
     * Looks up the clicked item, casts its data to a Position and forwards its id, as text, and
     * its category id to the confirm callback.
     */
    private android.widget.AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategorizedMenuModel.Item item = (CategorizedMenuModel.Item) parent.getItemAtPosition(position);
                PositionModel.Position selectedPosition = (PositionModel.Position) item.getData();
                String positionId = "" + selectedPosition.getId();
                String selectedCategoryIdText = selectedPosition.getPositionCategory().getId();

                if (confirmPositionInterface != null) {
                    confirmPositionInterface.confirm(positionId, selectedCategoryIdText);
                }
            }
        };
    }

    /**
     * Lets MainActivity's swipe-to-refresh start only when this list is scrolled fully to its top,
     * so an upward scroll inside the list does not trigger a refresh.
     */
    private void fixScrollInsideSwipeView(ListView positionsListView) {
        positionsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // The list is at its top when the first visible row is index 0 and its top edge is
                // at or below the list's top (>= 0); an empty list yields 0 and counts as at the
                // top.
                int topRowVerticalPosition =
                        (positionsListView == null || positionsListView.getChildCount() == 0) ? 0 : positionsListView.getChildAt(0).getTop();

                if (MainActivity.swipeRefreshLayout != null) {
                    MainActivity.swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
                }

            }
        });
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding so the view hierarchy is not held after the view is gone.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("VHB_TAG", "Index:" + index + "--" + this.getId() + ":TAG:" + this.getTag());

        updateSelectedCategory();

    }

    /**
     * Marks this page's index as selected in the category button strip and scrolls the strip to
     * it. Right after a refresh it jumps without animation; otherwise it scrolls smoothly. The
     * refresh flag is cleared only when the strip adapter exists, so just the first resume after a
     * refresh jumps.
     */
    private void updateSelectedCategory() {
        if (PositionSelectorActivity2.staticPositionButtonsAdapter != null) {
            PositionSelectorActivity2.staticPositionButtonsAdapter.updateSelectedPosition(index);
            PositionSelectorActivity2.staticPositionButtonsAdapter.notifyDataSetChanged();

            if (PositionSelectorActivity2.smoothScroller != null && PositionSelectorActivity2.staticLayoutManager != null) {
                if (PositionSelectorActivity2.refreshInProgress) {
                    PositionSelectorActivity2.staticLayoutManager.scrollToPosition(index);
                } else {
                    PositionSelectorActivity2.smoothScroller.setTargetPosition(index);
                    PositionSelectorActivity2.staticLayoutManager.startSmoothScroll(PositionSelectorActivity2.smoothScroller);
                }
            }

            PositionSelectorActivity2.refreshInProgress = false;
        }
    }

    @Override
    public void jobDone(String reportId, String code, Object dataContainer, Object whoAmI) {
        // The host must be a PositionSelectorActivity2, or the cast throws; the result is passed
        // on unchanged.
        PositionSelectorActivity2 mainActivity = ((PositionSelectorActivity2) this.getActivity());
        mainActivity.jobDone(reportId, code, dataContainer, whoAmI);
    }

    @Override
    public Handler getHandler() {
        return null;
    }


    @Override
    public void categorizedItemClicked(CategorizedMenuModel.Item item) {
        // Does the same as the list click listener: the position id goes out as text alongside its
        // category id.
        PositionModel.Position selectedPosition = (PositionModel.Position) item.getData();
        String positionId = "" + selectedPosition.getId();
        String selectedCategoryIdText = selectedPosition.getPositionCategory().getId();

        if (confirmPositionInterface != null) {
            confirmPositionInterface.confirm(positionId, selectedCategoryIdText);
        }
    }
}
