/*
 * WebSocket client that shows every connection event as a long Toast: the handshake status on
 * open, each text message, the close reason and the error message. The library calls these
 * callbacks off the UI thread, so each one posts its Toast through runOnUiThread. That goes
 * through the activity field, which must be set before connecting.
 */
package com.dalbelix.saffron.utils;

import android.app.Activity;
import android.widget.Toast;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class P1000ClientWebSocket extends WebSocketClient {

    /**
     * Not set by the constructor; while it is null, every callback throws NullPointerException.
     */
    public Activity activity; // to make the Toasts


    public P1000ClientWebSocket(URI serverURI){
        super(serverURI);
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the status message and the status code on two lines.
                Toast toast = Toast.makeText(activity, serverHandshake.getHttpStatusMessage() + "\n" + serverHandshake.getHttpStatus(), Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    @Override
    public void onMessage(final String s) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(activity, s, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    @Override
    public void onClose(int i, final String s, boolean b) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(activity, s, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    @Override
    public void onError(final Exception e) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }
}
