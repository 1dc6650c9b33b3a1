/*
 * Stand-in for RequestQueue of the receipt printer SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.mimevo.jpos.request;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * FIFO of byte requests waiting to be written to the printer port. One shared instance serves the
 * mediated ports (Bluetooth, serial, WiFiPort); a DeviceConnection or MultiConnector holds its own.
 */
public class RequestQueue {

	private static RequestQueue instance;

	private final LinkedBlockingQueue<Request> queue = new LinkedBlockingQueue<Request>();
	private boolean async = true;

	public RequestQueue() {
	}

	public static synchronized RequestQueue getInstance() {
		if (instance == null) {
			instance = new RequestQueue();
		}
		return instance;
	}

	/**
	 * @param async false makes addRequest(byte[]) wait until the writer has taken the request
	 */
	public void setRequest(boolean async) {
		this.async = async;
	}

	public void addRequest(byte[] data) {
		addRequest(data, !async);
	}

	/**
	 * @param data     bytes to write
	 * @param waitSent true waits (at most 3 s) until the writer has taken the request
	 */
	public void addRequest(byte[] data, boolean waitSent) {
		Request request = new Request(data);
		queue.add(request);
		if (waitSent) {
			request.awaitTaken(3000);
		}
	}

	public boolean isEmpty() {
		return queue.isEmpty();
	}

	public void clearQueue() {
		queue.clear();
	}

	/**
	 * Blocks until a request is queued.
	 */
	public Request dequeue() throws InterruptedException {
		Request request = queue.take();
		request.taken();
		return request;
	}

	public static class Request {
		private final byte[] requestData;
		private boolean taken;

		Request(byte[] data) {
			requestData = data.clone();
		}

		public byte[] getRequestData() {
			return requestData;
		}

		synchronized void taken() {
			taken = true;
			notifyAll();
		}

		synchronized void awaitTaken(long timeout) {
			long end = System.currentTimeMillis() + timeout;
			try {
				while (!taken && System.currentTimeMillis() < end) {
					wait(Math.max(1, end - System.currentTimeMillis()));
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
