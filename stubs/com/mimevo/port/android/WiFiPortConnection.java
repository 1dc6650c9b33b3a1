// Stand-in for the printer SDK's Wi-Fi (TCP) printer connection, which is not served: it holds the
// socket channel it is given, reads report nothing (-1) and close closes the channel.
package com.mimevo.port.android;

import com.mimevo.jpos.request.RequestQueue;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public class WiFiPortConnection implements DeviceConnection {

    private SocketChannel channel;
    private RequestQueue queue = new RequestQueue();

    public WiFiPortConnection(SocketChannel channel) {
        this.channel = channel;
    }

    @Override
    public int read(byte[] buffer) {
        return -1;
    }

    @Override
    public int readData(byte[] buffer) {
        return -1;
    }

    @Override
    public void close() throws IOException {
        queue.clearQueue();
        channel.close();
    }

    @Override
    public void setDevTimeout(int timeout) {
    }

    @Override
    public RequestQueue getQueue() {
        return queue;
    }
}
