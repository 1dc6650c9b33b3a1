/*
 * Wraps the commit_dialog_main layout: a RelativeLayout root holding a tab host with its tab strip
 * and content frame, a bottom frame and a confirm view. bind looks up seven children in turn,
 * mixing the app's IDs with the framework IDs that TabHost expects for its parts. It throws with
 * the first ID it cannot find, and the inflate overloads only create the tree and defer to bind.
 */
package com.dalbelix.saffron.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalbelix.saffron.R;

public final class CommitDialogMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final FrameLayout bottomFrame;

  /**
   * Declared as a TextView, not a Button, so callers get only TextView methods on this confirm
   * view.
   */
  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final LinearLayout llContentFrame;

  @NonNull
  public final FrameLayout tabcontent;

  @NonNull
  public final TabHost tabhost;

  @NonNull
  public final TabWidget tabs;

  private CommitDialogMainBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout LinearLayout01, @NonNull FrameLayout bottomFrame,
      @NonNull TextView btnConfirm, @NonNull LinearLayout llContentFrame,
      @NonNull FrameLayout tabcontent, @NonNull TabHost tabhost, @NonNull TabWidget tabs) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.bottomFrame = bottomFrame;
    this.btnConfirm = btnConfirm;
    this.llContentFrame = llContentFrame;
    this.tabcontent = tabcontent;
    this.tabhost = tabhost;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommitDialogMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommitDialogMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, then attaches by hand if asked, so bind gets the RelativeLayout root
    // itself. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.commit_dialog_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommitDialogMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.LinearLayout01;
      LinearLayout LinearLayout01 = ViewBindings.findChildViewById(rootView, id);
      if (LinearLayout01 == null) {
        break missingId;
      }

      id = R.id.bottomFrame;
      FrameLayout bottomFrame = ViewBindings.findChildViewById(rootView, id);
      if (bottomFrame == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.llContentFrame;
      LinearLayout llContentFrame = ViewBindings.findChildViewById(rootView, id);
      if (llContentFrame == null) {
        break missingId;
      }

      // From here the IDs come from android.R rather than the app's R. TabHost.setup locates its
      // TabWidget and content FrameLayout by android.R.id.tabs and android.R.id.tabcontent.
      id = android.R.id.tabcontent;
      FrameLayout tabcontent = ViewBindings.findChildViewById(rootView, id);
      if (tabcontent == null) {
        break missingId;
      }

      // The tab host is looked up after its own children. That order is harmless, because each
      // search covers the whole tree below the root.
      id = android.R.id.tabhost;
      TabHost tabhost = ViewBindings.findChildViewById(rootView, id);
      if (tabhost == null) {
        break missingId;
      }

      id = android.R.id.tabs;
      TabWidget tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout, unlike the LinearLayout roots of the
      // other dialogs.
      return new CommitDialogMainBinding((RelativeLayout) rootView, LinearLayout01, bottomFrame,
          btnConfirm, llContentFrame, tabcontent, tabhost, tabs);
    }
    // For a framework ID, getResourceName gives an android-prefixed name, for example
    // android:id/tabs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
