/*
 * Stand-in for RequestHandler of the receipt printer SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.dravalor.request.android;

import com.mimevo.jpos.request.RequestQueue;
import com.mimevo.port.PortMediator;

import java.io.OutputStream;

/**
 * Writes the queued requests to the port that is connected now (through PortMediator), until the
 * thread is interrupted.
 */
public class RequestHandler implements Runnable {

	private RequestQueue queue = RequestQueue.getInstance();

	@Override
	public void run() {
		try {
			OutputStream out = PortMediator.getInstance().getOs();

			while (!Thread.currentThread().isInterrupted()) {
				out.write(queue.dequeue().getRequestData());
				out.flush();
				Thread.sleep(10);
			}
		} catch (Exception e) {
			queue.clearQueue();
		}
	}
}
