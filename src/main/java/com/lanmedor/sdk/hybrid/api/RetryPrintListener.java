/*
 * Reprints when the view it is attached to is clicked, replaying the PrintTask's context, data and
 * callback through the same PrinterManager's doPrint.
 */
package com.lanmedor.sdk.hybrid.api;

import android.view.View;

class RetryPrintListener implements View.OnClickListener {

    final PrintTask task;

    RetryPrintListener(PrintTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        task.printer.doPrint(task.context, task.data, task.callback);
    }
}
