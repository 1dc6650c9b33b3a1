package com.dalbelix.saffron.activity.ui.unused;

import android.app.Application;

import androidx.lifecycle.ViewModelProvider;

import com.dalbelix.saffron.model.PositionModel;

import java.util.ArrayList;

/**
 * Only stores the application, category and position list passed in; it overrides no create method
 * here.
 */
public class PositionsPageViewModelFactory implements ViewModelProvider.Factory {

    private Application mApplication;
    private PositionModel.PositionCategory mCategory;
    private ArrayList<PositionModel.Position> mPositionsArrayList;

    public PositionsPageViewModelFactory(Application application, PositionModel.PositionCategory currentCategory
            , ArrayList<PositionModel.Position> positionsArrayList) {
        mApplication = application;
        mCategory = currentCategory;
        mPositionsArrayList = positionsArrayList;
    }
}
