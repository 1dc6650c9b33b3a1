/*
 * Gives a ViewPager2 one fragment page per position category, each built from a copy of the
 * positions that PositionModel.getPositionList returns for that category's id. With a null or
 * empty category list the pager still has one page, a fallback fragment made with null data and
 * index -1. categoryIdToShow holds the id of the page created last and is read here only for
 * logging.
 */
package com.dalbelix.saffron.activity.MainActivity;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.dalbelix.saffron.model.PositionModel;

import java.util.ArrayList;

public class PositionsPagerAdapter extends FragmentStateAdapter {

    ArrayList<PositionModel.PositionCategory> mCategoriesArrayList = null;

    /**
     * Stays "-1" until the first category page is created.
     */
    String categoryIdToShow = "-1";

    /**
     * This constructor and the next leave the category list null, so until setCategoriesArrayList
     * is called the pager shows a single fallback page.
     */
    public PositionsPagerAdapter(Fragment fa) {
        super(fa);
        Log.v("DBG_TAG", "PositionsPagerAdapter-Constructor2");
    }

    public PositionsPagerAdapter(FragmentActivity fa) {
        super(fa);
        Log.v("DBG_TAG", "PositionsPagerAdapter-Constructor");
    }

    public PositionsPagerAdapter(FragmentManager fm, Lifecycle lifecycle, ArrayList<PositionModel.PositionCategory> categoryIdArrayList) {
        super(fm, lifecycle);
        setCategoriesArrayList(categoryIdArrayList);
        Log.v("DBG_TAG", "PositionsPagerAdapter-Constructor3");
    }

    public PositionsPagerAdapter(FragmentManager fm, Lifecycle lifecycle, ArrayList<PositionModel.PositionCategory> categoryIdArrayList, String currentPositionId) {
        super(fm, lifecycle);
        setCategoriesArrayList(categoryIdArrayList);
        Log.v("DBG_TAG", "PositionsPagerAdapter-Constructor4");
    }

    @Override
    public Fragment createFragment(int position) {
        Log.v("DBG_TAG", "Current Category Position:" + position);
        // With an empty list, getItemCount still reports one page, and position 0 is greater than
        // size() - 1 = -1, so the fallback page is returned.
        if (getCategoriesArrayList() != null) {
            // A position past the list end returns the fallback page, since ViewPager2 does not
            // accept a null fragment.
            if (position > getCategoriesArrayList().size() - 1)
                return PositionsListHolderFragment.newInstance(null, null, -1);
            categoryIdToShow = getCategoriesArrayList().get(position).getId();

            // The positions are copied into a new ArrayList handed to this page's fragment.
            ArrayList<PositionModel.Position> positions = new ArrayList<>(PositionModel.getPositionList(categoryIdToShow));

            return PositionsListHolderFragment.newInstance(positions, getCategoriesArrayList().get(position), position);

        } else
            return PositionsListHolderFragment.newInstance(null, null, -1);
    }

    @Override
    public int getItemCount() {
        // Starts at 1 so the pager always has at least one page, matching the fallback in
        // createFragment.
        int returnVal = 1;
        Log.v("DBG_TAG", "PositionsPagerAdapter-getItemCount - CatID: " + categoryIdToShow);
        if (mCategoriesArrayList != null)
            if (mCategoriesArrayList.size() > 0)
                returnVal = mCategoriesArrayList.size();
        return returnVal;
    }

    public ArrayList<PositionModel.PositionCategory> getCategoriesArrayList() {
        Log.v("DBG_TAG", "PositionsPagerAdapter-getCategoriesArrayList - CatID: " + categoryIdToShow);
        return mCategoriesArrayList;
    }

    public void setCategoriesArrayList(ArrayList<PositionModel.PositionCategory> mCategoriesArrayList) {
        this.mCategoriesArrayList = mCategoriesArrayList;
    }
}
