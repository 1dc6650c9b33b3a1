/*
 * An AndroidViewModel that also needs a category and a position list, which the default factory
 * cannot supply, so a custom factory must build it.
 */
package com.dalbelix.saffron.activity.ui.unused;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.dalbelix.saffron.model.PositionModel;

import java.util.ArrayList;

/**
 * Page model of one position category, made by PositionsPageViewModelFactory.
 */
public class PositionPageViewModel extends AndroidViewModel {

    private PositionModel.PositionCategory mCategory;
    private ArrayList<PositionModel.Position> mPositionsArrayList;

    public PositionPageViewModel(@NonNull Application application, PositionModel.PositionCategory category
            , ArrayList<PositionModel.Position> positionsArrayList) {
        super(application);
        mCategory = category;
        // The list is kept by reference, not copied, so later changes by the caller show here.
        mPositionsArrayList = positionsArrayList;
    }
}
