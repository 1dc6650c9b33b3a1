/*
 * Stand-in for EPLPrinter of the receipt printer SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.mimevo.jpos.printer;

import com.mimevo.jpos.request.RequestQueue;

/**
 * EPL label printer: holds the character set its text is encoded in and the queue it writes to.
 */
public class EPLPrinter {

	private final static String defaultCharset = "ISO-8859-1";

	protected String charSet;
	protected RequestQueue requestQueue;

	public EPLPrinter() {
		this.charSet = defaultCharset;
		requestQueue = RequestQueue.getInstance();
	}

	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}
}
