/*
 * Runs a Task off the main thread and reports back to a CEO. The constructor may show a progress
 * dialog. doInBackground runs the task, dismisses the dialog and posts jobDone with the ticket and
 * result to the CEO's handler, so jobDone runs on that handler's thread.
 */
package leo.utils.agent;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.dalbelix.saffron.interfaces.CEO;

import leo.utils.task.Task;

public class Agent extends AsyncTask {

    Task task;
    String ticket;
    CEO ceo;
    ProgressDialog progressBar;
    boolean showLoad;

    public Agent(Task task, String ticket, CEO ceo, String message) {
        this.task = task;
        this.ticket = ticket;
        this.ceo = ceo;
        showLoad = true;
        if(message!=null)
            progressBar = ProgressDialog.show(ceo.getContext(),"",message);

    }

    public Agent(Task task, String ticket, CEO ceo, String message, boolean showLoad) {
        this.task = task;
        this.ticket = ticket;
        this.ceo = ceo;
        this.showLoad = showLoad;
        // The dialog appears only when showLoad is true and a message is given, whereas the
        // four-argument form needs only a message.
        if(showLoad && message!=null)
            progressBar = ProgressDialog.show(ceo.getContext(),"",message);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        final Object result = task.runTask();
        if(progressBar!=null && progressBar.isShowing())
            progressBar.dismiss();
        ceo.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ceo.jobDone(ticket, null, result, this);
            }
        });
        return null;
    }

}
