/*
 * Stand-in for TimeOutChecker of the receipt printer SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.mimevo.jpos.request;

/**
 * Watches a blocking status read: if the reader has not interrupted it within the time-out, the
 * status command is sent once more so that a lost request gets an answer.
 */
public class TimeOutChecker extends TimeOutStripe {

	public TimeOutChecker(byte[] command) {
		this(command, 4000);
	}

	public TimeOutChecker(byte[] command, int timeOut) {
		super(command, timeOut);
	}
}
