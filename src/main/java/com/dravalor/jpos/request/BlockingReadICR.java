/*
 * Reads one response from the shared port input stream within a time limit and copies it into the
 * caller's array. It cuts the data down to the array's length if needed. readData resets
 * startTime, starts a ReadStatusThread worker, polls every 100 ms until the worker ends or timeOut
 * ms pass, and then interrupts the worker if it is still alive. The worker polls the stream
 * against the same startTime and timeOut. It does one read of up to 259 bytes, and readData gets
 * the result through synchronized getters.
 */
package com.dravalor.jpos.request;

import com.mimevo.jpos.request.RequestQueue;
import com.mimevo.port.PortMediator;

import java.io.IOException;
import java.io.InputStream;

public class BlockingReadICR {
	private static final String TAG = "ReadICRThread RThread";

	private RequestQueue queue;	
	private InputStream inputStream;
	private int timeOut;
	/**
	 * Reset at the start of each readData call, so every worker gets its own deadline.
	 */
	private long startTime = System.currentTimeMillis();
	
	/*
	 * default timeOut : 4000 miliseconds  
	 */
	public BlockingReadICR(){
		this(4000); // 4 seconds
	}
	
	public BlockingReadICR(int timeOut) {
		this.timeOut = timeOut;
		queue = RequestQueue.getInstance();
		// The stream is fetched once at construction, so the port must be connected before this
		// object exists.
		inputStream = PortMediator.getInstance().getIs();
	} 
	
	public int readData(byte[] icrResponse) throws InterruptedException{
		
		startTime = System.currentTimeMillis();
		ReadStatusThread rt = new ReadStatusThread();
		Thread th = new Thread(rt);
		th.start();
		
		long wThreadStart = System.currentTimeMillis();
		while( th.isAlive() && ((System.currentTimeMillis() - wThreadStart) <= timeOut)){  //wait until timeOut (ms) elapses or the thread ends
			Thread.sleep(100);
		}
		if(th.isAlive()){
			th.interrupt();
		}
		// The worker's total decides the outcome: 0 means nothing arrived in time and the call
		// returns -1.
		int totalSize = rt.getSize();
		
		if (totalSize == 0){
			Thread.sleep(100);
			return -1;
		}else{
            byte[] temp = rt.getBuffer();
			// The returned size is the number of bytes copied, not always the number read. If the
			// worker read 150 bytes and icrResponse holds 100, then 100 are copied and 100 is
			// returned. With a 200-byte array, all 150 are copied and 150 is returned.
			if(temp.length > icrResponse.length){
				System.arraycopy(temp, 0, icrResponse, 0, icrResponse.length);
				totalSize = icrResponse.length;
				
			}else{
				System.arraycopy(temp, 0, icrResponse, 0, temp.length);	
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
			// Each read takes at most 259 bytes, and the worker does only one read per call.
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
                		// After the first non-empty read the worker ends, so a longer response
                		// needs more calls.
                		return;
            		}else{
            			long readTime = System.currentTimeMillis();  
            			// Counted from the start of the current readData call.
            			if( (readTime-startTime) > timeOut ){
            				isReading = false;
            			}
            			Thread.sleep(125);
            		}
            	}
			} catch (IOException ex) {
				// Both a stream error and an interrupt end the worker quietly, and readData then
				// sees whatever total was reached, often 0, which becomes -1.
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
		/**
		 * The buffer is sized to exactly the bytes read, which is why readData can use temp.length
		 * as the received count.
		 */
		public synchronized void setBuffer(byte[] data, int offset, int size){
			readData = new byte[size-offset];
			System.arraycopy( data , offset, readData, 0, size);
		}
	}
	
}
