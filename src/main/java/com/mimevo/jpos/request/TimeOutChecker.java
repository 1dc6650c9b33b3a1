package com.mimevo.jpos.request;

/**
 * Watches a blocking status read: if the reader has not interrupted it within the time-out, the
 * status command is sent once more so that a lost request gets an answer.
 */
public class TimeOutChecker implements Runnable {

	private byte[] command;
	private int timeOut;

	public TimeOutChecker(byte[] command) {
		this(command, 4000);
	}

	public TimeOutChecker(byte[] command, int timeOut) {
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
