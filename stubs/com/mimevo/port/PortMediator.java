/*
 * Stand-in for PortMediator of the receipt printer SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.mimevo.port;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds the streams of the port that is connected now, so that the request handler and the
 * blocking readers reach it without knowing the port type.
 */
public class PortMediator {

	private static PortMediator instance;

	private InputStream is;
	private OutputStream os;

	public static synchronized PortMediator getInstance() {
		if (instance == null) {
			instance = new PortMediator();
		}
		return instance;
	}

	public synchronized InputStream getIs() {
		return is;
	}

	public synchronized void setIs(InputStream is) {
		this.is = is;
	}

	public synchronized OutputStream getOs() {
		return os;
	}

	public synchronized void setOs(OutputStream os) {
		this.os = os;
	}
}
