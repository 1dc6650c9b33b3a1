/*
 * Gives typed access to the views of activity_position_selector_2, whose root must be a
 * RelativeLayout. Those views are four header containers, an image, a RecyclerView, a ViewPager2,
 * a retry container and a text view. Both inflate overloads end in bind, which looks up each child
 * by ID in a fixed order. bind throws for the first child that is missing and otherwise builds the
 * binding through the private constructor. The fields are final references into one inflated tree
 * and are never reassigned.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.dalbelix.saffron.R;

public final class ActivityPositionSelector2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout header1;

  @NonNull
  public final FrameLayout header2;

  /**
   * Unlike the other three headers, this one is a RelativeLayout, so bind expects a different
   * class under header3 than under header1, header2 and header4.
   */
  @NonNull
  public final RelativeLayout header3;

  @NonNull
  public final FrameLayout header4;

  @NonNull
  public final ImageView imageView5;

  /**
   * From the AndroidX RecyclerView library. The element under positionButtonsRecyclerView must be
   * a RecyclerView or a subclass of it, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final RecyclerView positionButtonsRecyclerView;

  /**
   * Must be an AndroidX ViewPager2, because that is the class the lookup result is cast to on
   * assignment.
   */
  @NonNull
  public final ViewPager2 positionViewPager;

  @NonNull
  public final RelativeLayout retryButtonView;

  @NonNull
  public final TextView textViewPositions;

  private ActivityPositionSelector2Binding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout header1, @NonNull FrameLayout header2, @NonNull RelativeLayout header3,
      @NonNull FrameLayout header4, @NonNull ImageView imageView5,
      @NonNull RecyclerView positionButtonsRecyclerView, @NonNull ViewPager2 positionViewPager,
      @NonNull RelativeLayout retryButtonView, @NonNull TextView textViewPositions) {
    this.rootView = rootView;
    this.header1 = header1;
    this.header2 = header2;
    this.header3 = header3;
    this.header4 = header4;
    this.imageView5 = imageView5;
    this.positionButtonsRecyclerView = positionButtonsRecyclerView;
    this.positionViewPager = positionViewPager;
    this.retryButtonView = retryButtonView;
    this.textViewPositions = textViewPositions;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPositionSelector2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPositionSelector2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters. inflate returns the layout's own root, and that root
    // is what bind receives.
    View root = inflater.inflate(R.layout.activity_position_selector_2, parent, false);
    // addView needs a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPositionSelector2Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any failed lookup jump straight to the error code, with id naming the
    // missing view.
    missingId: {
      id = R.id.header1;
      FrameLayout header1 = ViewBindings.findChildViewById(rootView, id);
      if (header1 == null) {
        break missingId;
      }

      id = R.id.header2;
      FrameLayout header2 = ViewBindings.findChildViewById(rootView, id);
      if (header2 == null) {
        break missingId;
      }

      id = R.id.header3;
      RelativeLayout header3 = ViewBindings.findChildViewById(rootView, id);
      if (header3 == null) {
        break missingId;
      }

      id = R.id.header4;
      FrameLayout header4 = ViewBindings.findChildViewById(rootView, id);
      if (header4 == null) {
        break missingId;
      }

      id = R.id.imageView5;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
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

      id = R.id.textViewPositions;
      TextView textViewPositions = ViewBindings.findChildViewById(rootView, id);
      if (textViewPositions == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only here, after every lookup. A root of the wrong
      // class therefore fails only once all children have been found, not before the first search.
      return new ActivityPositionSelector2Binding((RelativeLayout) rootView, header1, header2,
          header3, header4, imageView5, positionButtonsRecyclerView, positionViewPager,
          retryButtonView, textViewPositions);
    }
    // If, say, retryButtonView is absent, the seven earlier lookups succeed and id holds
    // R.id.retryButtonView. Its resource name is then appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
