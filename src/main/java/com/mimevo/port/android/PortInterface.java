/*
 * Declares a port contract: connect to a string address, disconnect, report link state, and hand
 * out raw input and output streams.
 */
package com.mimevo.port.android;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface PortInterface {
	public void connect(String addr) throws IOException;
	public void disconnect() throws IOException, InterruptedException;
	public boolean isConnected();
	public OutputStream getOutputStream() throws IOException;
	public InputStream getInputStream() throws IOException;
}
