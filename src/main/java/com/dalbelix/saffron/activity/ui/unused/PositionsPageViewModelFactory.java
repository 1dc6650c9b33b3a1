/*
 * ViewModel factory that keeps the application, category and position list from its constructor
 * and passes them to a new PositionPageViewModel on each create call.
 */
package com.dalbelix.saffron.activity.ui.unused;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dalbelix.saffron.model.PositionModel;

import java.util.ArrayList;

/**
 * Stores the application, category and position list passed in and makes a PositionPageViewModel
 * from them.
 */
public class PositionsPageViewModelFactory implements ViewModelProvider.Factory {

    private Application mApplication;
    private PositionModel.PositionCategory mCategory;
    private ArrayList<PositionModel.Position> mPositionsArrayList;

    /**
     * All three references are stored as given rather than copied, so later changes the caller
     * makes to the list are seen by models created afterwards.
     */
    public PositionsPageViewModelFactory(Application application, PositionModel.PositionCategory currentCategory
            , ArrayList<PositionModel.Position> positionsArrayList) {
        mApplication = application;
        mCategory = currentCategory;
        mPositionsArrayList = positionsArrayList;
    }

    /**
     * The requested class is not checked: whatever T is asked for, a PositionPageViewModel is
     * returned through an unchecked cast.
     */
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new PositionPageViewModel(mApplication, mCategory, mPositionsArrayList);
    }
}
