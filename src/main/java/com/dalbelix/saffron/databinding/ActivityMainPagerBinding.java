/*
 * Maps R.layout.activity_main_pager to typed view fields. Either inflate overload inflates the
 * layout and passes the root to bind, which looks up each required id under that root in
 * declaration order and builds the binding only when all nine are found. The first missing view
 * stops the search and raises a NullPointerException naming it, so a binding, once made, never
 * holds a null field.
 */
package com.dalbelix.saffron.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.dalbelix.saffron.R;

/**
 * Binds R.layout.activity_main_pager, the tables screen, whose root is a RelativeLayout, to nine
 * required views.
 */
public final class ActivityMainPagerBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns the RelativeLayout type rather
   * than a plain View.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnInbox;

  @NonNull
  public final RelativeLayout divider;

  @NonNull
  public final FrameLayout header2;

  @NonNull
  public final FrameLayout header4;

  @NonNull
  public final RecyclerView positionButtonsRecyclerView;

  @NonNull
  public final ViewPager2 positionViewPager;

  @NonNull
  public final RelativeLayout retryButtonView;

  @NonNull
  public final SwipeRefreshLayout srlInsuranceList;

  @NonNull
  public final TextView textViewPositions;

  /**
   * Private, so bind is the only way in, and every field it receives has passed a null check.
   */
  private ActivityMainPagerBinding(@NonNull RelativeLayout rootView, @NonNull ImageView btnInbox,
      @NonNull RelativeLayout divider, @NonNull FrameLayout header2, @NonNull FrameLayout header4,
      @NonNull RecyclerView positionButtonsRecyclerView, @NonNull ViewPager2 positionViewPager,
      @NonNull RelativeLayout retryButtonView, @NonNull SwipeRefreshLayout srlInsuranceList,
      @NonNull TextView textViewPositions) {
    this.rootView = rootView;
    this.btnInbox = btnInbox;
    this.divider = divider;
    this.header2 = header2;
    this.header4 = header4;
    this.positionButtonsRecyclerView = positionButtonsRecyclerView;
    this.positionViewPager = positionViewPager;
    this.retryButtonView = retryButtonView;
    this.srlInsuranceList = srlInsuranceList;
    this.textViewPositions = textViewPositions;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainPagerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, any layout_ attributes on the root element are not turned into LayoutParams
    // until the caller adds the view somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is still passed, so the root gets LayoutParams generated from it, but attaching
    // is done here with addView instead of by the inflater.
    View root = inflater.inflate(R.layout.activity_main_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the layout's RelativeLayout root; any other view type fails the cast below
   * with ClassCastException.
   */
  @NonNull
  public static ActivityMainPagerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this block with id still holding the id that was not found;
    // the code after the block runs only on that path.
    missingId: {
      id = R.id.btnInbox;
      // findChildViewById searches the descendants of rootView, so these views may sit at any
      // depth under the root.
      ImageView btnInbox = ViewBindings.findChildViewById(rootView, id);
      if (btnInbox == null) {
        break missingId;
      }

      id = R.id.divider;
      RelativeLayout divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.header2;
      FrameLayout header2 = ViewBindings.findChildViewById(rootView, id);
      if (header2 == null) {
        break missingId;
      }

      id = R.id.header4;
      FrameLayout header4 = ViewBindings.findChildViewById(rootView, id);
      if (header4 == null) {
        break missingId;
      }

      id = R.id.positionButtonsRecyclerView;
      RecyclerView positionButtonsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (positionButtonsRecyclerView == null) {
        break missingId;
      }

      id = R.id.positionViewPager;
      ViewPager2 positionViewPager = ViewBindings.findChildViewById(rootView, id);
      if (positionViewPager == null) {
        break missingId;
      }

      id = R.id.retryButtonView;
      RelativeLayout retryButtonView = ViewBindings.findChildViewById(rootView, id);
      if (retryButtonView == null) {
        break missingId;
      }

      id = R.id.srlInsuranceList;
      SwipeRefreshLayout srlInsuranceList = ViewBindings.findChildViewById(rootView, id);
      if (srlInsuranceList == null) {
        break missingId;
      }

      id = R.id.textViewPositions;
      TextView textViewPositions = ViewBindings.findChildViewById(rootView, id);
      if (textViewPositions == null) {
        break missingId;
      }

      return new ActivityMainPagerBinding((RelativeLayout) rootView, btnInbox, divider, header2,
          header4, positionButtonsRecyclerView, positionViewPager, retryButtonView,
          srlInsuranceList, textViewPositions);
    }
    // getResourceName gives the full package:type/entry name, for example
    // com.dalbelix.saffron:id/divider when the divider is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
