/*
 * Shows the queue of transactions waiting to be resubmitted: the list is backed by a
 * RetryListAdapter built from this activity, and a label explains the retry schedule using
 * RetryUtils.RETRY_PERIOD_IN_MINUTES.
 */
package com.dalbelix.saffron.activity.RetryTransactionActivity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalbelix.saffron.Helper.RetryUtils;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.adapter.RetryListAdapter;
import com.dalbelix.saffron.constants.SaffaronConstants;

public class RetrySubmitTransactionsActivity extends AppCompatActivity {

    TextView textViewRetryPeriodLabel;
    ListView listViewRetryQueue;
    private TextView textViewTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retry_submit_transactions);

        textViewRetryPeriodLabel = findViewById(R.id.textViewRetryPeriodLabel);
        textViewTitle = findViewById(R.id.textViewTitle);
        listViewRetryQueue = findViewById(R.id.listViewRetryQueue);

        textViewTitle.setTypeface(SaffaronConstants.Font.YekanBakhHeavy);
        // Only the period is inserted into otherwise fixed text, so changing
        // RETRY_PERIOD_IN_MINUTES updates this message without any edit here.
        textViewRetryPeriodLabel.setText("این تلاش هر " + RetryUtils.RETRY_PERIOD_IN_MINUTES + " دقیقه یکبار انجام می شود. اگر پس از چند تلاش این اطلاعات در سرور ثبت نشد لطفاً به صورت دستی تسویه را در صندوق ثبت نمایید. ");
        listViewRetryQueue.setAdapter(new RetryListAdapter(this));

    }
}
