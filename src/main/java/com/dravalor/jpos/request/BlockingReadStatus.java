/*
 * Reads a status reply from the shared port input stream within a time limit and copies it into
 * the caller's array, cut to its length. readData resets startTime and starts a ReadStatusThread
 * worker. It waits a fixed 400 ms, then polls every 100 ms until the worker ends or timeOut ms
 * pass, and interrupts it if it is still alive. The worker watches the stream against the same
 * startTime and timeOut and does one read of up to 259 bytes. It passes the bytes back through
 * synchronized getters, and readData returns their count, or -1 if none arrived.
 */
package com.dravalor.jpos.request;

import com.mimevo.jpos.request.RequestQueue;
import com.mimevo.port.PortMediator;

import java.io.IOException;
import java.io.InputStream;

public class BlockingReadStatus {
	private static final String TAG = "ReadStatusThread RThread";

	private RequestQueue queue;	  
	private InputStream inputStream;
	private int timeOut;
	/**
	 * Reset at the start of each readData call; the reader's deadline runs from it.
	 */
	private long startTime = System.currentTimeMillis();
	
	/*
	 * default timeOut : 4000 miliseconds  
	 */
	public BlockingReadStatus(){
		this(4000); // 4 seconds
	}
	
	public BlockingReadStatus(int timeOut) {
		this.timeOut = timeOut;
		queue = RequestQueue.getInstance();
		// The stream is captured once here from PortMediator, so a connection must exist before
		// this is constructed.
		inputStream = PortMediator.getInstance().getIs();
	} 
	
	/** 
	 * @param status buffer receiving the status bytes
	 * @return size read, or -1 if nothing was read
	 * @throws InterruptedException 
	 */
	public int readData(byte[] status) throws InterruptedException{		
		
		startTime = System.currentTimeMillis();
		ReadStatusThread rt = new ReadStatusThread();
		Thread th = new Thread(rt);
		th.start();
		
		long wThreadStart = System.currentTimeMillis();
		// This fixed pause counts against timeOut, because wThreadStart was taken before it, and
		// it makes every call last at least 400 ms even when the reply comes sooner.
		Thread.sleep(400);
		
		while( th.isAlive() && ((System.currentTimeMillis() - wThreadStart) <= timeOut)){
			Thread.sleep(100);
		}
		if(th.isAlive()){
			th.interrupt();
		}
		// A total of 0 means the worker gave up, was interrupted, or hit a stream error, and the
		// call returns -1.
		int totalSize = rt.getSize();
		
		if (totalSize == 0){
			Thread.sleep(100);
			return -1;
		}else{
            byte[] temp = rt.getBuffer();
			// Copying stops at the shorter of the two arrays. For example, 8 bytes read into a
			// 4-byte status array copies and returns 4.
			if(temp.length > status.length){
				System.arraycopy(temp, 0, status, 0, status.length);
				totalSize = status.length;
				
			}else{
				System.arraycopy(temp, 0, status, 0, temp.length);	
				totalSize = temp.length;
			}
		}

		return totalSize;
	}

	class ReadStatusThread implements Runnable {
		private byte[] readData;
		int totalrin = 0;
		@Override
		public void run() {
			final byte[] tempReadData = new byte[259];
			
            try {
            	Thread.sleep(100);
            	boolean isReading = true;

            	while (isReading) {
            		if (inputStream.available() > 0) {
                		int tmpreadsize = inputStream.read( tempReadData, 0,  tempReadData.length);
                		if(tmpreadsize > 0){
                			setBuffer(tempReadData, 0, tmpreadsize);
                			totalrin += tmpreadsize;
                		}
                		// One read is enough for the worker; any bytes that come later are left
                		// for the next readData call.
                		return;
            		}else{
            			long readTime = System.currentTimeMillis();  
            			// Deadline runs from the start of the current readData call.
            			if( (readTime-startTime) > timeOut ){
            				isReading = false;
            			}
            			// The worker checks its deadline only between 125 ms sleeps, so it may
            			// stop up to about 125 ms after timeOut.
            			Thread.sleep(125);
            		}
            	}
			} catch (IOException ex) {
                /* intentionally blank */
				return;
			} catch (final InterruptedException e) {
				return;
			}
		}
		public synchronized byte[] getBuffer(){
			return readData;
		}
		public synchronized int getSize(){
			return totalrin;
		}
		public synchronized void setBuffer(byte[] data, int offset, int size){
			// readData is sized to the bytes actually read, so its length is the received count
			// used by readData.
			readData = new byte[size-offset];
			System.arraycopy( data , offset, readData, 0, size);
		}
		
	}
	
}
