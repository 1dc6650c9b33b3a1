/*
 * onCreate shows an empty list, then hands an Agent tagged GET_INBOX_MESSAGES a Task that calls
 * DataCenter.getInboxMessages. jobDone matches that tag and gives the returned list to the
 * adaptor. The activity is the CEO passed to the Agent, offering its context and a main-thread
 * Handler.
 */
package com.dalbelix.saffron.activity.MessagesActivity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.adapter.MessageListAdaptor;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.model.MessageModel;

import java.util.List;

import leo.utils.agent.Agent;
import leo.utils.task.Task;

/**
 * The user's messages from the server, newest first. Reading them marks them read on the server,
 * so the unread ones are shown in bold this once.
 */
public class InboxActivity extends AppCompatActivity implements CEO {
    public static final String GET_INBOX_MESSAGES = "GET_INBOX_MESSAGES";

    private ListView lstMessages;
    private MessageListAdaptor adaptor;
    /**
     * Built on the main looper, so anything posted to the Handler from getHandler runs on the UI
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);

        lstMessages = findViewById(R.id.lstMessages);
        // Created with null data; the list is set later in jobDone.
        adaptor = new MessageListAdaptor(null, this);
        lstMessages.setAdapter(adaptor);

        Task task = new Task() {
            @Override
            public Object runTask() {
                return DataCenter.getInboxMessages();
            }
        };
        Agent agent = new Agent(task, GET_INBOX_MESSAGES, this, "در حال دریافت پیامها...");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        if (reporterId.equals(GET_INBOX_MESSAGES)) {
            // A non-List result throws ClassCastException here; the element type is not checked
            // until the items are read.
            adaptor.setDataList((List<MessageModel>) dataContainer);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }
}
