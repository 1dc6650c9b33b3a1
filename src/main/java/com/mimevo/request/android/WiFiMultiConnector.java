/*
 * Sends queued requests over a WiFi port on a background thread. connect opens the port, then
 * starts a handler that dequeues each request, writes and flushes its bytes, and pauses 10 ms. The
 * writing flag is shared with disconnect to mark a write in progress. disconnect waits for an
 * empty queue and no active write, then closes the port and interrupts the handler.
 */
package com.mimevo.request.android;

import com.mimevo.jpos.request.RequestQueue;
import com.mimevo.port.android.WiFiPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WiFiMultiConnector implements MultiConnector {

	private RequestQueue queue = new RequestQueue();	
	
	public WiFiPort wifiport = new WiFiPort();
	private Thread hThread;
	/**
	 * Volatile so the thread calling disconnect sees the handler's updates to this flag.
	 */
	private volatile boolean writing;
	
	public WiFiMultiConnector(){
		
	}
	
	@Override
	public RequestQueue getQueue() {
		return queue;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return wifiport.getInputStream();
	}

	@Override
	public void connect(String setting) throws IOException {
		wifiport.connect(setting);
		
		RequestMultiHandler handler = new RequestMultiHandler();
		hThread = new Thread(handler);
		hThread.start();
	}

	@Override
	public void disconnect() throws IOException, InterruptedException {
		// give pending requests up to about one second to be sent
		for (int i = 0; (!queue.isEmpty() || writing) && i < 20; i++) {
			Thread.sleep(50);
		}		
		
		// Reached even if requests remain after the wait, so those requests are not sent.
		wifiport.disconnect();
		if (hThread != null && hThread.isAlive())
			hThread.interrupt();
	}
	
	class RequestMultiHandler implements Runnable {
		@Override
		public void run() {

			try {
				OutputStream out = wifiport.getOutputStream();			
				
				while (!Thread.currentThread().isInterrupted()){
					byte[] data = queue.dequeue().getRequestData();
					writing = true;
					out.write(data); 
					out.flush();
					writing = false;
					Thread.sleep(10);
				}			 
				
			} catch (Exception e) {
				// Any exception, including an interrupt during the sleep, ends the loop; resetting
				// the flag and clearing the queue drops all unsent requests.
				writing = false;
				queue.clearQueue();
			}
		}
	}
}
