/*
 * Declares a connection that reads bytes into a caller's buffer in two ways, closes, takes a
 * timeout and exposes its RequestQueue.
 */
package com.mimevo.port.android;

import com.mimevo.jpos.request.RequestQueue;

import java.io.IOException;

public interface DeviceConnection {
	public int read(byte[] buffer) throws IOException, InterruptedException;
	public int readData(byte[] buffer) throws IOException, InterruptedException;
	public void close() throws InterruptedException, IOException;
	public void setDevTimeout(int timeout);
	public RequestQueue getQueue();
}
