// Stand-in for the printer SDK's USB host connection, which is not served: no USB printer is
// attached, so reads report nothing (-1).
package com.mimevo.port.android;

import com.mimevo.jpos.request.RequestQueue;

public class USBPortConnection implements DeviceConnection {

    private RequestQueue queue = new RequestQueue();

    @Override
    public int read(byte[] buffer) {
        return -1;
    }

    @Override
    public int readData(byte[] buffer) {
        return -1;
    }

    @Override
    public void close() {
        queue.clearQueue();
    }

    @Override
    public void setDevTimeout(int timeout) {
    }

    @Override
    public RequestQueue getQueue() {
        return queue;
    }
}
