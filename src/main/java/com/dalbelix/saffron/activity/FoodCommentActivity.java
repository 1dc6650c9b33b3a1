/*
 * Hosts the discount and description screens as two tabs of a TabActivity and, on confirm, writes
 * their results back to OrderNewActivity.context. The discount tab edits the food directly. The
 * description tab leaves its text in the static DescriptionActivityOld.COMMENT; the confirm
 * handler cleans that text, saves it as the holder's description and splits it into priced
 * comments before the factor price is updated. The selected tab is drawn with a teal background
 * and the others white. Both tabs need OrderNewActivity.context to be set before this activity
 * starts.
 */
package com.dalbelix.saffron.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.interfaces.UpdateComment;
import com.dalbelix.saffron.model.CommentModel;
import com.dalbelix.saffron.model.OrderHolderModel;
import com.dalbelix.saffron.utils.FireBaseUtils;
import com.dalbelix.saffron.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FoodCommentActivity extends TabActivity implements UpdateComment {
    TabHost mTabHost;
    FoodCommentActivity context;
    ViewPager viewPager;

    TabLayout aTabLayout;
    private static final String TAG = "FoodCmActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FireBaseUtils.logActivityName(this.getClass().getSimpleName());
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        if (Build.VERSION.SDK_INT >= 17) {
            Configuration config = getResources().getConfiguration();
            config.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        setContentView(R.layout.commit_dialog_main);

        // Confirm first updates the list item, then cleans COMMENT, stores it as the description,
        // rebuilds the priced-comment list from it and refreshes the factor price. The screen
        // closes even when a step fails, after a toast showing the error message.
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                OrderNewActivity.context.ofla.updateItem(OrderNewActivity.context.aOrderHolderModel, OrderNewActivity.context.OrderPOsition);
                // Removes every occurrence of this fixed phrase, then a leading Arabic comma. An
                // empty COMMENT makes charAt(0) throw, which the catch only reports.
                DescriptionActivityOld.COMMENT = DescriptionActivityOld.COMMENT.replace("انتخاب کنید", "");
                Log.d(TAG, "onClick: updateFactorPrice Cm=" + DescriptionActivityOld.COMMENT);
                Log.d(TAG, "onClick:Comment= " + DescriptionActivityOld.COMMENT);
                try {

                    if (String.valueOf(DescriptionActivityOld.COMMENT.charAt(0)).equals("،")) {
                        DescriptionActivityOld.COMMENT = DescriptionActivityOld.COMMENT.substring(1);
                    }


                } catch (Exception e) {
                    FireBaseUtils.reportNonFatalCrash(e);
                    e.printStackTrace();
                }
                try {
                    OrderNewActivity.context.aOrderHolderModel.setDescription(DescriptionActivityOld.COMMENT);

                    updateCommentsID(OrderNewActivity.context.aOrderHolderModel, DescriptionActivityOld.COMMENT);
                    OrderNewActivity.context.updateFactorPrice();
                    Log.d(TAG, "onClick: comment final=" + DescriptionActivityOld.COMMENT);
                } catch (Exception e) {
                    FireBaseUtils.reportNonFatalCrash(e);
                    ToastUtils.showMagicLongToast(FoodCommentActivity.this,  getString(R.string.failed_to_update_comments)+ "\r\n" + e.getMessage(), ToastUtils.MagicToastType.Error);

                }
                finish();
            }
        });

        mTabHost = getTabHost();
        // Repaints all tabs white with black titles, then marks the current one with the teal
        // background.
        mTabHost.setOnTabChangedListener(tabId -> {
            for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
                mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff")); // unselected
                TextView tv = mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs
                tv.setTextColor(Color.parseColor("#000000"));

            }

            mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#01abab")); // selected
            TextView tv = mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).findViewById(android.R.id.title); //Selected Tab
            tv.setTextColor(Color.parseColor("#000000"));
        });
        // Tab 0 runs DiscountTypeActivity and tab 1 runs DescriptionActivityOld, each as an
        // embedded activity started from its Intent.
        mTabHost.addTab(mTabHost
                .newTabSpec("تخفیف")
                .setIndicator("تخفیف", getResources().getDrawable(R.drawable.ic_percent))
                .setContent(new Intent(this, DiscountTypeActivity.class)));


        mTabHost.addTab(mTabHost
                .newTabSpec("توضیحات")
                .setIndicator("توضیحات", getResources().getDrawable(R.drawable.ic_des))
                .setContent(new Intent(this, DescriptionActivityOld.class)));



        mTabHost.setCurrentTab(0);
    }





    /**
     * Splits the text on the Arabic comma and sets the holder's priced-comment list. The list
     * holds the comments DataCenter finds by name, in text order, followed by each remaining piece
     * as a zero-price comment with MANUAL_COMMENT_ID. Null or blank text clears the list. Pieces
     * are matched as they are, without trimming.
     */
    private void updateCommentsID(OrderHolderModel aOrderHolderModel, String s) {
        if (s == null || s.trim().equals(""))  {
            aOrderHolderModel.setPricedCommentList(new ArrayList<>());
            return;
        }
        String[] _commentStrings = s.split("،");
        ArrayList<String> commentStrings = new ArrayList<>(Arrays.asList(_commentStrings));
        int order = commentStrings.size();
        List<CommentModel> newPricedCommentList = aOrderHolderModel.getPricedComment();
        // A fresh list is built, so the holder's current list stays untouched until
        // setPricedCommentList at the end.
        newPricedCommentList = new ArrayList<>();
        // Known comments are moved to the list; the rest stay as manual comments
        int index = 0;
        // index tracks the next unchecked piece and stays put after a removal. For ["A","x","B"]
        // with A and B known, the checks read A, then x, then B; the list gets A and B, and "x" is
        // left.
        for (int i = 0; i < order; i++) {
            CommentModel c = DataCenter.getCommentByName(commentStrings.get(index) + "");
            if (c != null) {
                commentStrings.remove(index);
                index--;
                newPricedCommentList.add(c);
            }
            index++;
        }
        if (commentStrings.size() > 0) {

            int len = commentStrings.size();
            for (int i = 0; i < len; i++) {
                String cS = commentStrings.get(i);
                CommentModel c = new CommentModel(SaffaronConstants.ActivityKeys.MANUAL_COMMENT_ID, cS, new BigDecimal(0));
               newPricedCommentList.add(c);
            }
        }
        aOrderHolderModel.setPricedCommentList( newPricedCommentList);

    }
    /**
     * Required by UpdateComment; does nothing here.
     */
    @Override
    public void update() {
    }
    /**
     * Runs after onCreate and on every return, so the description tab is the one shown, overriding
     * the setCurrentTab(0) in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mTabHost.setCurrentTab(1);
    }





}
