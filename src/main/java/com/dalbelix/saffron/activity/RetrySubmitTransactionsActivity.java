/*
 * Shows the queue of transactions waiting to be resubmitted, above a Persian label that includes
 * how often the retry runs. The list content comes from RetryListAdapter, built with only this
 * activity, and the screen keeps no other state of its own.
 */
package com.dalbelix.saffron.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalbelix.saffron.Helper.RetryUtils;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.adapter.RetryListAdapter;
import com.dalbelix.saffron.utils.FireBaseUtils;

public class RetrySubmitTransactionsActivity extends AppCompatActivity {
    TextView textViewRetryPeriodLabel;
    ListView listViewRetryQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FireBaseUtils.logActivityName(getClass().getSimpleName());

        setContentView(R.layout.activity_retry_submit_transactions);
        textViewRetryPeriodLabel = (TextView) findViewById(R.id.textViewRetryPeriodLabel);
        listViewRetryQueue = (ListView) findViewById(R.id.listViewRetryQueue);
        // The period comes from RetryUtils.RETRY_PERIOD_IN_MINUTES and is joined into the text, so
        // changing that constant changes the label.
        textViewRetryPeriodLabel.setText("این تلاش هر " + RetryUtils.RETRY_PERIOD_IN_MINUTES + " دقیقه یکبار انجام می شود. اگر پس از چند تلاش این اطلاعات در سرور ثبت نشد لطفاً به صورت دستی تسویه را در صندوق ثبت نمایید. ");
        listViewRetryQueue.setAdapter(new RetryListAdapter(this));
    }
}
