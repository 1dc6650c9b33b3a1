/*
 * Stand-in for MultiConnector of the receipt printer SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.mimevo.request.android;

import com.mimevo.jpos.request.RequestQueue;

import java.io.IOException;
import java.io.InputStream;

/**
 * A printer link with its own request queue, for talking to several printers at once.
 */
public interface MultiConnector {
	public RequestQueue getQueue();
	public InputStream getInputStream() throws IOException;
	public void connect(String setting) throws IOException;
	public void disconnect() throws IOException, InterruptedException;
}
