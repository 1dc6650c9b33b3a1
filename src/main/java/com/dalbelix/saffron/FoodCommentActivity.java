/*
 * Hosts a two-tab dialog for an order line: a discount tab running DiscountTypeActivity and a
 * description tab running DescriptionActivityOld, each as an embedded activity. The confirm button
 * reads the comment text that the description tab leaves in the static
 * DescriptionActivityOld.COMMENT and cleans it. It then writes the comment into the order holder
 * model exposed through the static OrderNewActivity.context, asks that activity to update, and
 * closes. OrderNewActivity.context must therefore be set before this screen opens.
 */
package com.dalbelix.saffron;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalbelix.saffron.interfaces.UpdateComment;

import java.util.Locale;

public class FoodCommentActivity extends TabActivity
       implements UpdateComment {

    private static final String TAG = "FoodCmActivity";

    FoodCommentActivity context;
    TabLayout aTabLayout;
    ViewPager viewPager;
    TabHost mTabHost;

    @Override
    public void update() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature( Window.FEATURE_NO_TITLE);
        context = this;
        // On API 17 and later the layout direction is set from an English locale, which makes it
        // left-to-right, so the tabs and button do not mirror under a right-to-left system locale.
        if (Build.VERSION.SDK_INT >= 17){
            Configuration config =  getResources().getConfiguration();
            config.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        setContentView(R.layout.commit_dialog_main);

        View btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list item at OrderPOsition is refreshed first, before the cleaned comment
                // below is stored into the same model.
                OrderNewActivity.context.ofla.updateItem(OrderNewActivity.context.aOrderHolderModel, OrderNewActivity.context.OrderPOsition);

                // update comment
                DescriptionActivityOld.COMMENT = DescriptionActivityOld.COMMENT.replace("انتخاب کنید", "");
                Log.d(TAG, "onClick: update Cm=" + DescriptionActivityOld.COMMENT);
                Log.d(TAG, "onClick:Comment= " + DescriptionActivityOld.COMMENT);
                // Drops one leading comma left behind once the placeholder phrase is removed. For
                // example, the placeholder followed by ",spicy" becomes ",spicy" and then "spicy".
                // An empty comment makes charAt(0) throw, which is caught here so the empty text
                // is still saved.
                try {
                    String First = String.valueOf(DescriptionActivityOld.COMMENT.charAt(0));

                    if (First.equals(",")) {
                        DescriptionActivityOld.COMMENT = DescriptionActivityOld.COMMENT.substring(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                OrderNewActivity.context.aOrderHolderModel.setDescription(DescriptionActivityOld.COMMENT);
                OrderNewActivity.context.update();
                Log.d(TAG, "onClick: comment final=" + DescriptionActivityOld.COMMENT);
                finish();

            }
        });

        mTabHost = getTabHost();
        // Each tab change first resets every indicator to a white background with black title
        // text, then colours only the current tab, so exactly one tab carries the highlight.
        mTabHost.setOnTabChangedListener(tabId -> {
            for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
                mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
                ((TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.parseColor("#000000"));
            }
            mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#01abab"));
            ((TextView) mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).findViewById(android.R.id.title)).setTextColor(Color.parseColor("#000000"));
        });

        mTabHost.addTab(
                mTabHost.newTabSpec("تخفیف").setIndicator("تخفیف", getResources().getDrawable(R.drawable.ic_percent))
                        .setContent(new Intent(this, DiscountTypeActivity.class))
        );
        mTabHost.addTab(mTabHost.newTabSpec("توضیحات").setIndicator("توضیحات", getResources().getDrawable(R.drawable.ic_des))
                .setContent(new Intent(this, DescriptionActivityOld.class)));
        mTabHost.setCurrentTab(0);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including the first one right after onCreate, switches to the description
        // tab, so the tab 0 selection made in onCreate is replaced before the user sees the
        // screen.
        mTabHost.setCurrentTab(1);
    }
}
