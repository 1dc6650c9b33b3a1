/*
 * Holds one shared TCP socket to a printer, default port 9100, and its streams. connect publishes
 * the streams to PortMediator, getModel queries the printer over them, and disconnect waits for
 * the shared RequestQueue to drain before closing them. open instead wraps a separate
 * SocketChannel, leaving that state untouched.
 */
package com.mimevo.port.android;

import com.mimevo.jpos.request.RequestQueue;
import com.mimevo.port.PortMediator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;

public class WiFiPort implements PortInterface {
	/**
	 * Milliseconds: connect timeout in connect(addr, port), read timeout in the three-argument
	 * connect.
	 */
	private int timeout = 3000;
	
	private OutputStream os;
	private InputStream is;
	
	private Socket socket;
	private SocketChannel socketChannel;
	
	private static int defaultPort = 9100;
	
	private static WiFiPort wifiPort;
	
	/**
	 * Created on first call; every caller then shares one socket.
	 */
	public static WiFiPort getInstance() {
		if (wifiPort == null) {
			wifiPort = new WiFiPort();
		}
		return wifiPort;
	}
	
	public WiFiPortConnection open(String addr) throws IOException {
		return open(addr, defaultPort);
	}
	
	public WiFiPortConnection open(String addr, int port) throws IOException {
		SocketChannel socketChannel = 
				SocketChannel.open(new InetSocketAddress(InetAddress.getByName(addr), port));
		
		return new WiFiPortConnection(socketChannel);
	}
	
	public void connect(String addr, int port) throws IOException {
		PortMediator pm = PortMediator.getInstance();
		
		InetSocketAddress socketAddr = new InetSocketAddress(InetAddress.getByName(addr), port);
		socket = new Socket();
		socket.connect(socketAddr, timeout);

		os = socket.getOutputStream();
		is = socket.getInputStream();
		
		pm.setIs(is);
		pm.setOs(os);
	}
	
	public void connect(String addr, int port, int timeout) throws IOException {
		PortMediator pm = PortMediator.getInstance();
		
		InetSocketAddress socketAddr = new InetSocketAddress(InetAddress.getByName(addr), port);
		socket = new Socket();
		// Uses the field, not the parameter, as read timeout; the parameter bounds only the
		// connect.
		socket.setSoTimeout(this.timeout);
		socket.connect(socketAddr, timeout);

		os = socket.getOutputStream();
		is = socket.getInputStream();
		
		pm.setIs(is);
		pm.setOs(os);
	}
	
	@Override
	public void connect(String addr) throws IOException {
		connect(addr, defaultPort);
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Re-fetched while a socket exists; after disconnect this returns null.
		if (socket != null) {
			is = socket.getInputStream();
		}
		
		return is;
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		if (socket != null) {
			os = socket.getOutputStream();
		}
		
		return os;
	}

	public int getModel() {
		int model = -1;
		
		byte[] res = new byte[256];
		// Asks the printer for its model name
		byte[] cmd = {0x1B, 0x76};
		
		try {
			os.write(cmd);
			os.flush();
			
			Thread.sleep(100);
			
			// Only bytes that arrived within the 100 ms pause count; with none, the result stays
			// -1.
			int len = is.available() > 0 ? is.read(res) : 0;
			
			if (len > 0) {
				String name = new String(res, 0, len);
				
				// Checked in order, so a reply with both LK-P and B30 gives 2; any other reply
				// gives 0.
				if (name.indexOf("LK-P") != -1) {
					model = 2;
				} else if (name.indexOf("LK-B30") != -1) {
					model = 1;
				} else if (name.indexOf("B30") != -1) {
					model = 1;
				} else {
					model = 0;
				}
			}
		} catch (Exception ex) {
			model = -1;
		}
		
		return model;
	}

	@Override
	public void disconnect() throws IOException, InterruptedException {
		RequestQueue q = RequestQueue.getInstance();
		int i = 0;
		// If the queue never empties, sleeps at i = 0..3 and breaks at i = 4: at most about 4
		// seconds, then closes anyway.
		while (true) {
			if (q.isEmpty()) {
				break;
			} else {
				if (i >= 4) {
					break;
				}
				
				Thread.sleep(1000);
				i++;
			}
		}
		
		// Nulling the fields makes isConnected false and the getters return null until the next
		// connect.
		if (os != null) {
			os.close();
			os = null;
		}
		
		if (is != null) {
			is.close();
			is = null;
		}
		
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}
	
	public void disconnect(int delay) throws IOException, InterruptedException {
		RequestQueue q = RequestQueue.getInstance();
		int i = 0;
		while (true) {
			if (q.isEmpty()) {
				break;
			} else {
				if (i >= 4) {
					break;
				}
				
				Thread.sleep(1000);
				i++;
			}
		}
		
		// Extra pause in milliseconds before closing.
		Thread.sleep(delay);
		
		if (os != null) {
			os.close();
			os = null;
		}
		
		if (is != null) {
			is.close();
			is = null;
		}
		
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	@Override
	public boolean isConnected() {
		boolean isConnected = false;
		if (socket != null) {
			// Socket.isConnected stays true after a peer drops the link; this turns false only
			// once disconnect clears the field.
			isConnected = socket.isConnected();
		}
		
		return isConnected;
	}
}
