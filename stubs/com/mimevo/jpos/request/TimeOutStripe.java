/*
 * Stand-in for TimeOutStripe of the receipt printer SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.mimevo.jpos.request;

/**
 * Watches a blocking card (stripe/ICR) read: when the reader has not interrupted it within the
 * time-out, the given command (if any) is sent.
 */
public class TimeOutStripe implements Runnable {

	private byte[] command;
	private int timeOut;

	public TimeOutStripe(byte[] command, int timeOut) {
		this.command = command;
		this.timeOut = timeOut;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(timeOut);
		} catch (InterruptedException e) {
			return;
		}
		if (command != null) {
			RequestQueue.getInstance().addRequest(command, false);
		}
	}
}
