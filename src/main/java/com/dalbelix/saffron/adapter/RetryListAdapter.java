/*
 * Shows the retry entries read from PreferencesUtils in a list, one row per map of strings. The
 * list is loaded in the constructor and again only by reloadList, which also invalidates the view.
 * getCount and getItem both read this cached list. Each row is built from the keys FactorNoTag,
 * DeskTitle, amount and retry_count, with the amount formatted and followed by the current
 * currency label.
 */
package com.dalbelix.saffron.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;

import leo.utils.StringUtils;

public class RetryListAdapter extends BaseAdapter {
    /**
     * Supplies the layout inflater used to build each row.
     */
    Activity mCurrentActivity;
    /**
     * May be null; getRetryListItemCount then reports 0.
     */
    ArrayList<HashMap<String, String>> retryListItems;

    public RetryListAdapter(Activity activity) {
        super();
        retryListItems = PreferencesUtils.getRetryListItems();
        this.mCurrentActivity = activity;

    }

    public ArrayList<HashMap<String, String>> getRetryListItems() {
        return retryListItems;
    }

    public int getRetryListItemCount() {
        if (retryListItems == null)
            return 0;
        else
            return retryListItems.size();
    }

    public void reloadList() {
        retryListItems = PreferencesUtils.getRetryListItems();
        // Invalidated rather than changed, so the list treats the old rows as no longer valid.
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return getRetryListItemCount();
    }

    @Override
    public Object getItem(int position) {
        // Only valid for positions below getCount; a null list is never indexed because the count
        // is then 0.
        return getRetryListItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated on every call in place of convertView, so a holder is normally
        // created fresh each time.
        convertView = mCurrentActivity.getLayoutInflater().inflate(R.layout.item_retry_list, null, false);
        if (convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            viewHolder.textViewFactorNo = convertView.findViewById(R.id.textViewFactorNo);
            viewHolder.textViewTableName = convertView.findViewById(R.id.textViewTableName);
            viewHolder.textViewAmount = convertView.findViewById(R.id.textViewAmount);
            viewHolder.textViewRetryCount = convertView.findViewById(R.id.textViewRetryCount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, String> detailsMap = retryListItems.get(position);

        // Concatenating with "" turns a missing key into the text "null" instead of throwing.
        String factorNO = "" + detailsMap.get("FactorNoTag");
        String factorTA = "" + detailsMap.get("DeskTitle");
        String amount = "" + detailsMap.get("amount");
        String str_retry_count = detailsMap.get("retry_count");
        // A missing, empty or blank retry_count (not tried yet) is shown as "0".
        if (StringUtils.isNullOrWhiteSpace(str_retry_count)) {
            str_retry_count = "0";
        }

        viewHolder.textViewFactorNo.setText("فاکتور شماره" + factorNO);
        viewHolder.textViewTableName.setText("مکان:" + factorTA);
        // The raw amount string is formatted by StringUtils.formatSimpleMoney, followed by a space
        // and the label of DataCenter's current currency symbol.
        viewHolder.textViewAmount.setText("مبلغ:" + StringUtils.formatSimpleMoney(amount) + " " +
                DataCenter.getCurrentCurrencySymbol().getLabel());
        viewHolder.textViewRetryCount.setText("دفعات تلاش مجدد:" + str_retry_count);


        return convertView;
    }

    class ViewHolder {
        TextView textViewFactorNo;
        TextView textViewTableName;
        TextView textViewAmount;
        TextView textViewRetryCount;
    }
}
