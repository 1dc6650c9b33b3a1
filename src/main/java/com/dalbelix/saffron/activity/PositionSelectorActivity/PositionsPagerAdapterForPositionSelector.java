/*
 * Builds the pages of a ViewPager2, one per position category, each a list fragment for that
 * category's positions. Every page gets the shared source position id and confirm callback, plus
 * its own index as section number. With a null or empty category list it still reports one page,
 * and that page is an empty placeholder with section -1.
 */
package com.dalbelix.saffron.activity.PositionSelectorActivity;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.dalbelix.saffron.activity.interfaces.ConfirmPositionInterface;
import com.dalbelix.saffron.model.PositionModel;

import java.util.ArrayList;

public class PositionsPagerAdapterForPositionSelector extends FragmentStateAdapter {

    private ConfirmPositionInterface confirmPositionInterface = null;

    public PositionsPagerAdapterForPositionSelector(@NonNull Fragment fragment) {
        super(fragment);
        Log.v("DBG_TAG", "PositionsPagerAdapter-Constructor2");

    }

    /**
     * Categories backing the pages, in page order; null or empty yields a single placeholder page.
     */
    ArrayList<PositionModel.PositionCategory> mCategoriesArrayList = null;

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Log.v("DBG_TAG", "Current Category Position:"+position);

        if (this.getCategoriesArrayList() != null){
            // Positions beyond the last category fall through to the empty page below; this can happen when
            // the list is non-empty but shorter than getItemCount reports, or when it is empty and
            // getItemCount still returns 1.
            if (position <= this.getCategoriesArrayList().size() - 1) {
                // Kept in a field so getCategoriesArrayList can log the last category shown.
                categoryIdToShow = this.getCategoriesArrayList().get(position).getId();

                // Copied into an ArrayList because the fragment factory takes that type for its
                // Serializable argument.
                ArrayList<PositionModel.Position> positionArrayList = new ArrayList<PositionModel.Position>(PositionModel.getPositionList(categoryIdToShow));
                return PositionsListHolderFragmentForPositionSelector.newInstanceForShowPositionSelection(positionArrayList, this.getCategoriesArrayList().get(position), position, sourcePositionId, confirmPositionInterface);
            }
        } else {
            // With no category list the page gets a null list and category, so the fragment sets
            // no adapter and passes -1 to the strip update.
            return PositionsListHolderFragmentForPositionSelector.newInstanceForShowPositionSelection(null, null, -1, null, confirmPositionInterface);
        }

        return PositionsListHolderFragmentForPositionSelector.newInstanceForShowPositionSelection(null, null, -1, null, confirmPositionInterface);
    }

    String categoryIdToShow = "-1";

    /**
     * Three categories give 3 pages; an empty or null list gives 1, so the pager always has a page
     * to create.
     */
    @Override
    public int getItemCount() {
        if (mCategoriesArrayList != null) {
            if (mCategoriesArrayList.size() > 0) {
                return mCategoriesArrayList.size();
            }
            return 1;
        } else {
            //return 1 so the pager adapter is never empty and the caller gets a fragment which does nothing.
            return 1;
        }

    }

    String sourcePositionId = "-1";

    /**
     * Leaves the confirm callback null, so clicks on these pages do nothing. A source id of "-1"
     * only excludes a position whose id is -1.
     */
    public PositionsPagerAdapterForPositionSelector(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, ArrayList<PositionModel.PositionCategory> mCategoriesArrayList) {
        super(fragmentManager, lifecycle);
        this.setCategoriesArrayList(mCategoriesArrayList);
        Log.v("DBG_TAG", "PositionsPagerAdapter-Constructor3");

        sourcePositionId = "-1";

    }

    /**
     * Use this form when picking a position should reach a callback and the current position
     * should be hidden from the lists.
     */
    public PositionsPagerAdapterForPositionSelector(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, ArrayList<PositionModel.PositionCategory> mCategoriesArrayList, String sourcePositionId, ConfirmPositionInterface confirmPositionInterface) {
        super(fragmentManager, lifecycle);
        this.setCategoriesArrayList(mCategoriesArrayList);
        Log.v("DBG_TAG", "PositionsPagerAdapter-Constructor4");
        this.sourcePositionId = sourcePositionId;
        this.confirmPositionInterface = confirmPositionInterface;
    }

    public PositionsPagerAdapterForPositionSelector(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        Log.v("DBG_TAG", "PositionsPagerAdapter-Constructor");

    }


    public ArrayList<PositionModel.PositionCategory> getCategoriesArrayList() {
        Log.v("DBG_TAG", "PositionsPagerAdapter-getCategoriesArrayList - CatID: "+categoryIdToShow );
        return mCategoriesArrayList;
    }

    /**
     * Only replaces the reference; nothing here tells the pager that the page count changed.
     */
    public void setCategoriesArrayList(ArrayList<PositionModel.PositionCategory> mCategoriesArrayList) {
        this.mCategoriesArrayList = mCategoriesArrayList;
    }
}
