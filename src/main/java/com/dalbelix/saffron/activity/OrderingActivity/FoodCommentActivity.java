/*
 * Shows a dialog-style tab host with a discount tab backed by DiscountTypeActivity and a comments
 * tab backed by DescriptionActivity. The confirm button merges the typed comment with a preset
 * comment picked by index from DataCenter.commentModelList. It stores the result as the held
 * item's description, then refreshes the order's price and list and closes. A tab-change listener
 * restyles the tab strip on each switch, and onResume selects DISCOUNT_TAB_INDEX after onCreate's
 * initial choice.
 */
package com.dalbelix.saffron.activity.OrderingActivity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.interfaces.UpdateComment;
import com.dalbelix.saffron.model.CommentModel;
import com.dalbelix.saffron.utils.ErrorLoggingUtils;
import com.dalbelix.saffron.utils.ToastUtils;

import java.util.Locale;

import leo.utils.StringUtils;

public class FoodCommentActivity extends TabActivity implements UpdateComment {

    TabHost mTabHost;

    private TabHost.TabSpec discountTab;
    private TabHost.TabSpec commentsTab;


    /**
     * Tab ids double as the indicator labels, and the change listener matches on them ignoring
     * case.
     */
    public static final String COMMENTS_TAB_ID = "توضیحات";
    public static final String DISCOUNT_TAB_ID = "تخفیف";
    /**
     * Child indexes in the tab widget; tabs take indexes in the order they are added further down.
     */
    public static final int COMMENTS_TAB_INDEX = 0;
    public static final int DISCOUNT_TAB_INDEX = 1;
    /**
     * Static, so it keeps the last confirmed comment across instances until the next confirm
     * overwrites it at the start of the click.
     */
    public static String COMMENT = "";
    FoodCommentActivity context;
    TabLayout tabLayout;
    ViewPager viewPager;
    private static final String TAG = "FoodCmActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        getWindow().setBackgroundDrawableResource(R.color.transparent);

        context = this;

        Configuration configuration = getResources().getConfiguration();
        Locale locale = new Locale("en");
        configuration.setLayoutDirection(locale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

        setContentView(R.layout.commit_dialog_main);

        TextView confirm = (TextView) findViewById(R.id.btnConfirm);
        confirm.setTypeface(SaffaronConstants.Font.YekanBakhRegular);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The adapter item is refreshed before the description is rebuilt;
                    // updateOrderList refreshes the list again after setDescription.
                    OrderNewActivity.context.orderFoodListAdapter.updateItem(OrderNewActivity.context.getHolderModel(), OrderNewActivity.context.OrderPOsition);
                    COMMENT = OrderNewActivity.context.getHolderModel().tempCommentValue + "";
                    // A fixed phrase is stripped from the temporary comment wherever it appears.
                    COMMENT = COMMENT.replace("انتخاب کنید", "");
                    Log.d(TAG, "onClick: updateFactorPrice Cm=" + COMMENT);
                    Log.d(TAG, "onClick:Comment= " + COMMENT);

                    // A preset is appended only for a position above 0, and only if it is not
                    // already one of the Arabic-comma-separated parts. With COMMENT "a، b" and
                    // preset "b", the trimmed part "b" matches and nothing is added; with an empty
                    // COMMENT the preset becomes the whole comment.
                    if (OrderNewActivity.context.getHolderModel().commentsPoistionId > 0) {
                        CommentModel c = DataCenter.commentModelList.get(OrderNewActivity.context.getHolderModel().commentsPoistionId);
                        String cmnt = c.getComment();
                        boolean hasTheSameComment = false;
                        String[] commValue = COMMENT.split("،");
                        for (int x = 0; x < commValue.length; x++) {
                            if (commValue[x].trim().equals(cmnt.trim())) {
                                hasTheSameComment = true;
                                break;
                            }
                        }

                        if (!hasTheSameComment)
                            if (StringUtils.isNullOrWhiteSpace(COMMENT))
                                COMMENT = cmnt;
                            else
                                COMMENT = COMMENT + "،" + cmnt;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                   // Drops one leading Arabic comma, so "، b" becomes " b"; an empty COMMENT makes
                   // charAt(0) throw, which is reported and otherwise ignored.
                   String firstChar =  String.valueOf(COMMENT.charAt(0));
                   if (firstChar.equals("،"))
                       COMMENT = COMMENT.substring(1);
                } catch (Exception e) {
                    ErrorLoggingUtils.reportNonFatalCrash(e);
                    e.printStackTrace();
                }

                try {
                    // If setting the description or refreshing the order fails, the user sees an
                    // error toast with the exception message, and the dialog still closes.
                    OrderNewActivity.context.getHolderModel().setDescription(COMMENT);
                    OrderNewActivity.context.updateFactorPrice();
                    OrderNewActivity.context.updateOrderList();

                    Log.d(TAG, "onClick: comment final=" + COMMENT);
                } catch (Exception e) {
                    ToastUtils.showMagicLongToast(FoodCommentActivity.this, getString(R.string.failed_to_update_comments)
                            + "\r\n" + e.getMessage(), ToastUtils.MagicToastType.Error);

                }
                finish();
            }
        });


        /** TabHost will have Tabs */
        mTabHost = getTabHost();

        // On each tab change every tab is reset to a white background with the medium font, then
        // the current tab gets the selected background.
        mTabHost.setOnTabChangedListener(tabId -> {
            TextView commentTitle = null;
            TextView discountTitle = null;

            ImageView commentImage = null;
            ImageView discountImage = null;

            for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
                mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#FFFFFF"));

                TextView tv = mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                tv.setTypeface(SaffaronConstants.Font.YekanBakhMedium);


                // The children at COMMENTS_TAB_INDEX and DISCOUNT_TAB_INDEX are captured so their
                // icons and title colours can be set by tab id below.
                if (i == COMMENTS_TAB_INDEX) {
                    commentImage = (ImageView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.icon);
                    commentTitle = tv;
                } else if (i == DISCOUNT_TAB_INDEX) {
                    discountImage = (ImageView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.icon);
                    discountTitle = tv;
                }
            }
            mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundResource(R.color.backgroundColorPositionButtonSelectedDarker); // selected

            if (tabId.equalsIgnoreCase(DISCOUNT_TAB_ID)) {

                if (discountImage != null)
                    discountImage.setImageResource(R.drawable.ic_comments);

                if (commentImage != null)
                    commentImage.setImageResource(R.drawable.ic_percent_selected);

                if (discountTitle != null)
                    discountTitle.setTextColor(getResources().getColor(R.color.black));

                if (commentTitle != null)
                    commentTitle.setTextColor(getResources().getColor(R.color.textColorPositionButtonSelected));

            } else if (tabId.equalsIgnoreCase(COMMENTS_TAB_ID)) {
                if (discountImage != null)
                    discountImage.setImageResource(R.drawable.ic_comments_selected);

                if (commentImage != null)
                    commentImage.setImageResource(R.drawable.ic_percent);

                if (discountTitle != null)
                    discountTitle.setTextColor(getResources().getColor(R.color.textColorPositionButtonSelected));

                if (commentTitle != null)
                    commentTitle.setTextColor(getResources().getColor(R.color.black));
            }
        });

        // Each tab's content is a separate activity started from an Intent; the discount tab is
        // added first, so it sits at child index 0.
        discountTab = mTabHost.newTabSpec(DISCOUNT_TAB_ID).setIndicator(DISCOUNT_TAB_ID, getResources().getDrawable(R.drawable.icon_selector))
                .setContent(new Intent(this, DiscountTypeActivity.class));

        commentsTab = mTabHost.newTabSpec(COMMENTS_TAB_ID).setIndicator(COMMENTS_TAB_ID, getResources().getDrawable(R.drawable.ic_comments_selected))
                .setContent(new Intent(this, DescriptionActivity.class));

        mTabHost.addTab(discountTab);
        mTabHost.addTab(commentsTab);

        mTabHost.setCurrentTab(COMMENTS_TAB_INDEX);
    }


    @Override
    public void update() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, so the tab at DISCOUNT_TAB_INDEX
        // is the one shown.
        mTabHost.setCurrentTab(DISCOUNT_TAB_INDEX);
    }
}
