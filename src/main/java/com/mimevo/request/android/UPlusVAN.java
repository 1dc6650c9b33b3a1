/*
 * Drives a card reader attached to a printer link by wrapping commands in framed packets, queueing
 * them on a RequestQueue and reading the replies back. Callers get an instance, set a Handler,
 * then call startWatching, which starts an MSRReaderThread that checks card presence, sends the
 * stored user command and posts each reply packet to the Handler. Without a connection, reads
 * block through BlockingReadBleICR, each guarded by a TimeOutStripe thread. With a WiFi or USB
 * connection, the thread only drains raw bytes. The thread and the caller share szFinalBuffer,
 * readsize, isExit, isERR and exitForce, so only one exchange should be in flight at a time.
 */
package com.mimevo.request.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mimevo.jpos.command.ESCPOS;
import com.dravalor.jpos.request.BlockingReadBleICR;
import com.mimevo.jpos.request.RequestQueue;
import com.mimevo.jpos.request.TimeOutStripe;
import com.mimevo.port.android.DeviceConnection;
import com.mimevo.port.android.USBPortConnection;
import com.mimevo.port.android.WiFiPortConnection;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class UPlusVAN {
	String TAG = "UPlusVAN";

	private static final boolean dD = false;

	/**
	 * Lazily built by getInstance with no connection, so that instance always takes the blocking
	 * BLE read path in readByteData.
	 */
	private static UPlusVAN standardPG;

	private byte[] szRep;			//temp
	private byte[] szFinalBuffer;
	/**
	 * Base read timeout; the BLE read and the TimeOutStripe guard both use this value plus 3000,
	 * and the USB path passes it to setDevTimeout.
	 */
	private int totalStripeTimeout = 10000;
	/**
	 * Byte count gathered by readWaitNonBlock; the reader thread copies it into message arg1 when
	 * posting the first batch of packets.
	 */
	private int iTotalReadSize = 0;

	/* Private field for thread interaction */
	private Handler handler;
	/**
	 * Polled by readWaitNonBlock to end its loop; also keeps run from posting an error message
	 * when an exception follows a forced stop.
	 */
	private boolean exitForce;
	/**
	 * Tracks whether the last command queued by setBypass was the enable or the disable form.
	 */
	private boolean bBypassEnabled = false;
	/* Private field command sent to the printer */
	private byte[] enableICRCmd = { 0x1B, 0x5B, 0x49, 0x01 };
	private byte[] disableICRCmd = { 0x1B, 0x5B, 0x49 };

	/**
	 * The single MSRReaderThread; startICRTask stops any live one before replacing it.
	 */
	private Thread icrThread;
	/**
	 * Timeout guard started around each BLE read and interrupted as soon as the read returns;
	 * stopWatching also interrupts it.
	 */
	private Thread vanThread;
	private byte[] szUserCommand;
	private int szUserCommandLen;
	private RequestQueue requestQueue;
	private DeviceConnection connection;
	private ESCPOS escpos;
	/**
	 * Bytes gathered by the last receive. The reader thread then shrinks it packet by packet while
	 * splitting szFinalBuffer.
	 */
	private int readsize = 0;
	/**
	 * Set whenever a reply fails the frame checks. The reader thread tests it after the user
	 * command's reply, and zepePG_Receive also sets it for short replies.
	 */
	private boolean isERR = false;
	/**
	 * True while a reply is awaited. stopWatching uses it to decide whether to request status and
	 * wait before killing the thread.
	 */
	boolean isExit = true;
	public static final String track1 = "track1";
	public static final String track2 = "track2";
	public static final String track3 = "track3";

	public static final String rawData = "RawData";
	public static final String rawDataSize = "RawDataSize";
	public static final String errorMsg = "ErrorMessage";
	private static final boolean D = false;

	/**
	 * Takes the shared queue from RequestQueue and leaves connection null, which selects the BLE
	 * read path.
	 */
	private UPlusVAN() {
		escpos = new ESCPOS();
		requestQueue = RequestQueue.getInstance();
	}

	/**
	 * Creates an instance that communicates over the given connection.
	 *
	 * @param connection the connection to the device.
	 */
	public UPlusVAN(DeviceConnection connection){
		escpos = new ESCPOS();
		// Requests are queued on the connection's own queue, and reads go through the connection
		// in readByteData.
		requestQueue = connection.getQueue();
		this.connection = connection;
	}

	/**
	 * Only queues the enable or disable sequence and records the state; it always returns 0,
	 * whatever the queue does.
	 */
	private int setBypass(boolean enable) {
		if ( enable ) {
			requestQueue.addRequest(enableICRCmd);
			bBypassEnabled = true;
		} else {
			requestQueue.addRequest(disableICRCmd);
			bBypassEnabled = false;
		}
		return 0;
	}

	/**
	 * Applies to reads started after the call, since readByteData reads the value on every call.
	 */
	public void setTimeOut(int iTime) {
		totalStripeTimeout = iTime;
	}

	public long getTimeOut() {
		return totalStripeTimeout;
	}

	/**
	 * This method returns a singleton instance of the UPlusVAN class,
	 * this is so that only a single UPlusVAN object is created.
	 * @return a UPlusVAN instance.
	 */
	public static UPlusVAN getInstance(){
		// Not guarded by a lock, so two threads calling first at the same moment could each
		// construct an instance.
		if(standardPG == null){
			standardPG = new UPlusVAN();
		}
		return standardPG;
	}
	
	/**
	 * This method releases the singleton instance of the UPlusVAN class.
	 */
    public void releaseInstance() throws InterruptedException {
        // Only clears the static reference; existing holders keep their object, and the next
        // getInstance builds a fresh one.
        standardPG = null;
    }
    
	/**
	 * This method stores the user command and starts the card reader
	 * thread on a new Thread.
	 *
	 */
	public int startWatching(byte[] userCmd) throws InterruptedException,IOException {
		// Copies the command so that later changes to the caller's array don't alter what the
		// reader thread sends; a non-zero length is what makes the thread run step 2.
		szUserCommand = new byte[userCmd.length];
		
		szUserCommandLen = userCmd.length;
		System.arraycopy(userCmd, 0, szUserCommand, 0, szUserCommandLen);

		startICRTask();		
		return 0;
	}

	/**
	 * Setting the length to 0 first stops a reader thread that hasn't reached step 2 yet from
	 * sending the user command. A Handler must already be set, because message 8 is sent
	 * unconditionally.
	 */
	public void stopWatching() throws InterruptedException {
		szUserCommandLen = 0;
		
		setBypass(false);
		handler.sendEmptyMessage(8);
	
		/* 응답이 완료 될때까지 기다린다. */
		if (isExit) {
			/* MSR 응답을 갱신하기 위해 현재까지 응답이 완료된 상태를 보내준다. */
			sendPrinterStatus();
			Thread.sleep(200);
			if (isExit) {
				Thread.sleep(300);
			}
		}
		// Runs after the status request and the waits, so a reply still in flight can arrive
		// before the thread is interrupted.
		killICRTask();
		Thread.sleep(200);
		
		if (vanThread != null && vanThread.isAlive()) {
			vanThread.interrupt();
		}
	}

	/**
	 * This method allows the Handler to be set so that the App can be
	 * notified of the card reader events.
	 *
	 * @param handler the Handler to use for the card reader events.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * This method gets the Handler.
	 *
	 * @return the Handler that was sent by the App.
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * When no reader thread is alive, the enable sequence is queued first so that the framed
	 * command follows it on the same queue. The command is wrapped by zepePG_Send, and the result
	 * is always 0.
	 */
	public int userWrite(byte[] userCmd) {
		try {
			if( icrThread != null && icrThread.isAlive()) {
				SendCmd( userCmd,  userCmd.length);
			} else {
				setBypass(true);
				SendCmd( userCmd,  userCmd.length);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * With isQueue false the command is framed as in userWrite; with true the raw bytes are queued
	 * without a header, length or LRC.
	 */
	public int userWrite(byte[] userCmd, boolean isQueue) {
		if ( !isQueue ) {
			userWrite( userCmd);
		} else {
			if( icrThread != null && icrThread.isAlive()) {
				requestQueue.addRequest(userCmd);
			} else {
				setBypass(true);
				requestQueue.addRequest(userCmd);				
			}
		}
		return 0;
	}
	
	/**
	 * Blocks for one reply and copies it into userRcv, which must be at least as long as the
	 * reply. It returns the reply length, or a negative code from RecvCmd (-1 if the reply doesn't
	 * start with 0x02, -2 for the stop code, -3 if nothing valid arrived). Bypass is disabled only
	 * on failure.
	 */
	public int userRead(byte[] userRcv) {
		int iResult = 0, i;

	
		setBypass(true);
		try {
			iResult = RecvCmd();
			if( iResult != 0 ) {
				setBypass(false);
				return iResult;
			}
			
			for( i = 0 ; i < szFinalBuffer.length ; i++ )
				userRcv[i] = szFinalBuffer[i];
			iResult = szFinalBuffer.length;
				
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return iResult;
	}
	
	/**
	 * This method will force the thread to stop.
	 * @param exit setting this to true forces the thread to stop.
	 */
	public void setExitForce( boolean exit ) throws InterruptedException {
		// The flag is only read by readWaitNonBlock and by run's error path; blocking BLE reads
		// don't see it, so killICRTask also interrupts the thread.
		exitForce = exit;
	}
	
	/**
	 * The 300 ms pause gives readWaitNonBlock time to notice exitForce before the interrupt breaks
	 * any blocking sleep or read.
	 */
	private boolean killICRTask() throws InterruptedException{
		if (icrThread != null && icrThread.isAlive()) {
			setExitForce(true);
			Thread.sleep(300);
			icrThread.interrupt();
			return true;
		}
		return false;
	}
	
	/**
	 * This method runs the MSRReaderThread. A thread that is still
	 * running is forced to finish first so that only a single
	 * thread is used.
	 */
	private void startICRTask() {
		// exitForce is set back to false only after the old thread is gone, so the new thread
		// doesn't start with the flag already set and leave at once.
		try {
			if (icrThread != null && icrThread.isAlive()) {
				setExitForce(true);
				Thread.sleep(300);
				icrThread.interrupt();
				icrThread = null;
			}
			setExitForce(false);
			icrThread = new Thread(new MSRReaderThread());
			icrThread.start();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method sends the Printer Status command to the Printer.
	 */
	private void sendPrinterStatus() {
		// Queued with the second argument false, unlike the framed commands, which use the
		// one-argument addRequest.
		requestQueue.addRequest(escpos.DLE_EOT(1), false);
	}

    /**
     * Returns the hex digit of the upper or lower nibble of the byte.
     */
    private char uplow(byte Invar, boolean upper) {
        int th,result;
        char ch;

        // Maps a signed byte to 0..255 so that the division and modulo give nibble values. For
        // example, byte -1 becomes 255, giving 15 in each nibble and so 'F','F', while 0x3A gives
        // '3' and 'A'.
        th = (Invar < 0) ? Invar+256 : Invar;

        result = (upper ? (th/16) : (th%16));
        if (result > 9) {
            switch (result) {
                case 10: ch = 'A'; break;
                case 11: ch = 'B'; break;
                case 12: ch = 'C'; break;
                case 13: ch = 'D'; break;
                case 14: ch = 'E'; break;
                case 15: ch = 'F'; break;
                default: ch = '\0';
            }
        } else {
            ch = (char)(result + 0x30);
        }
        return ch;
    }

    /**
     * Adds one line break every 8 bytes and a second at each multiple of 16, so 16-byte rows are
     * separated by a blank line and split in half. For example, len 20 gives breaks before bytes 0
     * (two), 8 and 16 (two).
     */
    private String getHexString(byte[] inByte, int len) {
        StringBuffer hexString = new StringBuffer();
        char ch1, ch2;

        for(int j=0;j<len;j++){
            if( j%8 == 0)
                hexString.append("\r\n");
            if( j%16 == 0)
                hexString.append("\r\n");
            ch1 = uplow(inByte[j], true);
            ch2 = uplow(inByte[j], false);
            hexString.append(ch1);
            hexString.append(ch2);
            hexString.append(" ");

        }
        return hexString.toString();
    }

	
	/**
	 * Only the first byte is checked: 0 when it is STX (0x02), -1 otherwise. An empty array would
	 * throw.
	 */
	private int CheckResponse(byte[] szData) throws UnsupportedEncodingException {
		if (szData[0] != 0x2)
			return -1;
		else
			return 0;
	}

	/**
	 * Frames and queues without waiting for a reply; the szRep allocation isn't read on this path.
	 */
	private int SendCmd(byte[] szCmdData, int len)  throws UnsupportedEncodingException {
		int iResult;
		szRep = new byte[2062];
		iResult = zepePG_Send( len, szCmdData);
		return iResult;
	}
	
	/**
	 * A reply of exactly the two bytes 0xFD 0xFE is reported as -2 before the STX check. Any reply
	 * that fails to arrive or parse gives -1.
	 */
	private int SendRecvCmd(byte[] szCmdData, int len)  throws UnsupportedEncodingException {
		int iResult;
		int tmp_1st = 0, tmp_2nd = 0;
		szRep = new byte[2062];
		iResult = zepePG_SendReceive( len, szCmdData, szRep);
		if (iResult > 0) {
			if (iResult == 2) {
				tmp_1st = szRep[0] & 0xFF;
				tmp_2nd = szRep[1] & 0xFF;
				if (tmp_1st == 0xFD && tmp_2nd == 0xFE)
					return -2;
			}
			return CheckResponse(szRep);
		} else
			return -1;
	}
	
	/**
	 * Checks szFinalBuffer, not szRep, because zepePG_Receive stores the accepted bytes there. A
	 * failed or interrupted receive leaves iResult at 0 or -1, which maps to -3.
	 */
	private int RecvCmd()  throws UnsupportedEncodingException {
		int iResult = 0;
		int tmp_1st = 0, tmp_2nd = 0;
		szRep = new byte[2062];
		try {
			iResult = zepePG_Receive( szRep);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (iResult > 0) {
			if (iResult == 2) {
				tmp_1st = szFinalBuffer[0] & 0xFF;
				tmp_2nd = szFinalBuffer[1] & 0xFF;
				if (tmp_1st == 0xFD && tmp_2nd == 0xFE)
					return -2;
			}
			
			return CheckResponse(szFinalBuffer);
		} else
			return -3;
	}
	
	
	/**
	 * Frame layout: a 3-byte header, a two-byte big-endian length of commandSize+3, STX, the
	 * payload, ETX, then an XOR over the payload and ETX (STX excluded). For example, a 2-byte
	 * command makes a 10-byte frame whose length bytes are 0x00,0x05. A commandSize of 0 means the
	 * whole array is sent.
	 */
	private int zepePG_SendReceive( int commandSize, byte[] command, byte[] response) {
		
		int i = 0;
		// Make a new string of the command
		byte[] commandString;
		byte xorValue = 0;
		
		if (commandSize == 0) {
			commandSize = command.length;
		}
	
		commandString = new byte[commandSize + 8];
		// <ESC>[B|commandSize+3|STX
	
		commandString[0] = 0x1B;			// <ESC>
		commandString[1] = 0x5B;			// [
		commandString[2] = 0x42;			// B
		commandString[3] = (byte) ((commandSize + 3) / 256);
		commandString[4] = (byte) ((commandSize + 3) % 256);
	
		commandString[5] = 0x02;			// <STX>
		for (i = 0; i < commandSize; i++) {
			commandString[i + 6] = command[i];
		}
	
		commandString[commandString.length - 2] = 0x03;	// <ETX>
	
		for (int j = 0; j < commandSize + 1; j++) {
			xorValue ^= commandString[j+6];
		}
		commandString[commandString.length - 1] = xorValue; // XOR value LRC
		
		requestQueue.addRequest(commandString);
		
		
		
	    int retryCnt = 0;
	    int ret = 0, bufSize = 2062, bytesPos = 0;
	    byte[] tempBuf = new byte[bufSize];
	    byte[] finalBuffer = new byte[bufSize];
	    boolean received = false;


	    try {
	        readsize = 0;

	        // Up to five reads (retryCnt 0..4), each after a 500 ms pause, are added to
	        // finalBuffer at bytesPos. More than 2062 bytes in total would make arraycopy throw,
	        // which the catch turns into -1.
	        do {         		
	        	Thread.sleep(500);

		    	if( connection == null ) {
	    			vanThread = new Thread(new TimeOutStripe(null, totalStripeTimeout + 3000));
		    		vanThread.start();
		    	}
		    	
		        ret = readByteData(tempBuf);	// < 0 is Error, otherwise data length
		        
	        	if( vanThread != null && vanThread.isAlive())
	        		vanThread.interrupt();
		        	
	            if ( 0 > ret ) { //check for the invalid data size
	            	isExit = false;
	            	return -1;
	            } else {
	        		System.arraycopy(tempBuf, 0, finalBuffer, bytesPos, ret);
	        		bytesPos += ret;
	        		readsize = bytesPos;
	                retryCnt ++;

	            	if( readsize > 4 ) {
	            		// Reply length is taken from bytes 2..3 big-endian plus 2. For example,
	            		// 0x00,0x06 expects 8 bytes in total, with ETX at index 6.
	            		int expectSize = (finalBuffer[2]&0xFF) * 256 + (finalBuffer[3]&0xFF);
	            		if( finalBuffer[0] == 0x2 ) {
	            			if( finalBuffer[0] == 0x2 && readsize == expectSize+2 && finalBuffer[readsize-2] == 0x03 ) {
	            				szFinalBuffer = new byte[readsize];
	            				for( int i1 = 0 ; i1 < readsize ; i1++ )
	            					szFinalBuffer[i1] = finalBuffer[i1];
	            				isExit = false;
	            				received = true;
	            				break;
	            			} else {
	            				isERR = true;
				            	isExit = false;
				            	return -1;
	            			}
	            		} else {
	            			if( readsize == expectSize+2 ) {
	            				isERR = true;
				            	isExit = false;
				            	return -1;
	            			} else if( finalBuffer[1] == 0x2 ) {
	            				isERR = true;
				            	isExit = false;
				            	return -1;
	            			}
	            			// invalid protocol
	            			isERR = true;
	            			isExit = false;
	            		}
	            	} else {
	            		isERR = true;
		            	isExit = false;
		            	return -1;	            		
	            	}
	            }
	        } while (retryCnt <= 4);
		
	    } catch (Exception e) {
	    	isERR = true;
	    	isExit = false;
	    	return -1;
		}
	    
	
	    if( received ) {
			for (int i1 = 0; i1 < readsize; i1++) {
				response[i1] = finalBuffer[i1];
			}
	    } else {
	    	isERR = true;
	    	isExit = false;
	    	return -1;
	    }
	    
		return readsize;
	}

	/**
	 * Builds the same frame as zepePG_SendReceive but returns 0 right after queueing, without
	 * reading.
	 */
	private int zepePG_Send(int commandSize, byte[] command) {
		int i = 0;
		// Make a new string of the command
		byte[] commandString;
		byte xorValue = 0;
	
		if (commandSize == 0) {
			commandSize = command.length;
		}
	
		commandString = new byte[commandSize + 8];
		// <ESC>[B|commandSize+3|STX
	
		commandString[0] = 0x1B;			// <ESC>
		commandString[1] = 0x5B;			// [
		commandString[2] = 0x42;			// B
		commandString[3] = (byte) ((commandSize + 3) / 256);
		commandString[4] = (byte) ((commandSize + 3) % 256);
	
		commandString[5] = 0x02;			// <STX>
		for (i = 0; i < commandSize; i++) {
			commandString[i + 6] = command[i];
		}
	
		commandString[commandString.length - 2] = 0x03;	// <ETX>
	
		for (int j = 0; j < commandSize + 1; j++) {
			xorValue ^= commandString[j+6];
		}
		commandString[commandString.length - 1] = xorValue; // XOR value LRC
		requestQueue.addRequest(commandString);
		
		return 0;
	}
	
	/**
	 * Accumulates reads like zepePG_SendReceive but accepts more cases. Replies of 4 bytes or
	 * fewer are returned as they are. Replies longer than one frame are accepted if the total ends
	 * with ETX at readsize-2, so szFinalBuffer may hold several packets back to back. Error breaks
	 * leave received false, so the result is -1.
	 */
	private int zepePG_Receive( byte[] response) throws InterruptedException {
	    int retryCnt = 0;
	    int ret = 0, bufSize = 2062, bytesPos = 0;
	    byte[] tempBuf = new byte[bufSize];
	    byte[] finalBuffer = new byte[bufSize];
	    boolean received = false;


	    try {
	        readsize = 0;

	        do {    	
	        	Thread.sleep(500);
	        	
		    	if( connection == null ) {
	    			vanThread = new Thread(new TimeOutStripe(null, totalStripeTimeout + 3000));
		    		vanThread.start();
		    	}

		        ret = readByteData(tempBuf);	// < 0 is Error, otherwise data length
	        	if( vanThread != null && vanThread.isAlive())
	        		vanThread.interrupt();
		        	
	            if ( 0 > ret ) { //check for the invalid data size
	            	isExit = false;
	            	return -1;
	            } else {
	        		System.arraycopy(tempBuf, 0, finalBuffer, bytesPos, ret);
	        		bytesPos += ret;
	        		readsize = bytesPos;
	                retryCnt ++;

	            	// A short reply (e.g. the stop code) is handed back as it is
	            	if( readsize <= 4 ) {
	            		szFinalBuffer = new byte[readsize];
	            		for( int i1 = 0 ; i1 < readsize ; i1++ )
	            			szFinalBuffer[i1] = finalBuffer[i1];
	            		isExit = false;
	            		isERR = true;
	            		received = true;
	            		break;
	            	}
	            	
	            	// Here expectSize already includes the extra 2 bytes. For example, 0x00,0x0A
	            	// in bytes 2..3 expects 12.
	            	int expectSize = ((finalBuffer[2]&0xFF) * 256 + (finalBuffer[3]&0xFF))+2;
	            	if( readsize > expectSize ) {
	            		if( finalBuffer[0] != 0x2 ) {
	            			// not a packet start, read again
	            		} else {
	                		if( finalBuffer[0] == 0x2 && finalBuffer[readsize-2] == 0x03 ) {
	                			szFinalBuffer = new byte[readsize];
	                			for( int i1 = 0 ; i1 < readsize ; i1++ )
	                				szFinalBuffer[i1] = finalBuffer[i1];
	                			isExit = false;
	                			received = true;
	    	            		break;
	                		} else {
	                			isExit = false;
	    	            		isERR = true;
	    	            		break;
	                		}
	            		}
	            	} else {
	                	if( finalBuffer[0] == 0x2 ) {
	                		if( finalBuffer[0] == 0x2 && readsize == expectSize && finalBuffer[readsize-2] == 0x03 ) {
	                			szFinalBuffer = new byte[readsize];
	                			for( int i1 = 0 ; i1 < readsize ; i1++ )
	                				szFinalBuffer[i1] = finalBuffer[i1];
	                			isExit = false;
	                			received = true;
	    	            		break;
	                		} else {
	                			isExit = false;
	    	            		isERR = true;
	    	            		break;
	                		}
	                	} else {
	                		if( readsize == expectSize ) {
	                			isExit = false;
	    	            		isERR = true;
	    	            		break;
	                		} else if( finalBuffer[1] == 0x2 ) {
	                			isExit = false;
	    	            		isERR = true;
	    	            		break;
	                		}
	                		isExit = false;
	                		isERR = true;
	                	}
	            	}
	            }
	        } while (retryCnt <= 4);
	    } catch (Exception e) {
	    	isERR = true;
	    	isExit = false;
	    	return -1;
		}


	    if( received ) {
			for (int i1 = 0; i1 < readsize; i1++) {
				response[i1] = szFinalBuffer[i1];
			}
	    } else {
	    	isERR = true;
	    	isExit = false;	
	    	return -1;
	    }
	    
		return readsize;

	}

	/**
	 * A new BlockingReadBleICR is made for every read when there is no connection. A connection
	 * that is neither WiFi nor USB gives -1, which both receive loops treat as a read error.
	 */
	private int readByteData(byte[] szReadData) throws IOException,
	InterruptedException {
		if ( connection == null ) {
			BlockingReadBleICR br = new BlockingReadBleICR(totalStripeTimeout+3000);
			return br.readData(szReadData);
		} else if (connection instanceof WiFiPortConnection) {
			return (connection.readData(szReadData));
		} else if (connection instanceof USBPortConnection) {
			connection.setDevTimeout(totalStripeTimeout);
			return (connection.readData(szReadData));
		}
		return -1;
	}

	/**
	 * Reads the card data and reports it through the Handler.
	 */

	class MSRReaderThread implements Runnable {
		
		/**
		 * Sized for readWaitNonBlock's raw reads on the connection path; the BLE path uses the
		 * 2062-byte buffers of the receive methods.
		 */
		private final int bufSize = 512;
		private boolean exitRead;
		private boolean bCardInserted = false;
		
		
		/**
		 * Without a connection it runs the card exchange. Step 1 checks presence, and non-zero
		 * RecvCmd results end the thread with message 13 for -2 and 12 for -3. Step 2 sends the
		 * user command and posts its reply packets. It then receives further replies until one
		 * fails. With a connection it only drains bytes through readWaitNonBlock.
		 */
		public void run() {
			exitRead = false;
			try {
				byte[] rcvBuf = new byte[bufSize];

				if( connection == null ) {

					isERR = false;
					
					
					// 1. 카드 삽입 유무를 검사한다.
					byte[] szCardCmd = { (byte)0xd7,  (byte)0x04 };
					setBypass(true);
	
					isExit = true;	
					SendCmd(szCardCmd, szCardCmd.length);
					
					int iResult = RecvCmd();
					isExit = false;
					if( iResult != 0 ) {
						setBypass(false);
						
						if( iResult == -2 ) {
							// user pressed print stop button
							handler.sendEmptyMessage(13);
						} else if( iResult == -3 ) {
							// device communication error
							handler.sendEmptyMessage(12);
						}
						return;
					}
	
					// Byte 4 of the presence reply is the card state. 0x00 and 0x30 post message
					// 14 and clear bCardInserted, while 0x01 and 0x31 post 3 and set it; other
					// values post nothing.
					switch( szFinalBuffer[4] ) {
						case 0x00 : // card detached
							handler.sendEmptyMessage(14);
							bCardInserted = false;
							break;
						case 0x01 :
							handler.sendEmptyMessage(3);
							bCardInserted = true;
							break;
						case 0x30 : // card detached
							handler.sendEmptyMessage(14);
							bCardInserted = false;
							break;
						case 0x31 :
							handler.sendEmptyMessage(3);
							bCardInserted = true;
							break;
					}
	
	
					// 2. 카드가 삽입된 상태에서 명령어를 수행한다.
					setBypass(true);
					isExit = true;	
	
					if( szUserCommandLen > 0 ) {
						SendCmd(szUserCommand, szUserCommand.length);
						
						handler.sendEmptyMessage(2);
						
						iResult = RecvCmd();
						isExit = false;
						
						if( iResult != 0 ) {
							setBypass(false);
							if( iResult == -2 ) {
								// user pressed print stop button
								handler.sendEmptyMessage(13);
							}
							return;
						}
	
						if( isERR ) {
							// 에러 처리
							handler.sendEmptyMessage(9);
							return;
						}
	
						handler.sendEmptyMessage(4);
						exitRead = true;
	
						isERR = false;
	
						int iWriteBufferCnt = iTotalReadSize;
					    // szFinalBuffer may hold several packets; each is sized from its bytes
					    // 2..3 plus 2 and then shifted out. For example, readsize 20 with a first
					    // length of 6 sends 8 bytes and moves the remaining 12 to the front.
					    // Packets with 0xD8 after STX are treated as card-state notices, not data.
					    while(readsize > 0)
					    {
						    byte[] buffer = null;	    
						    int exptected_sizePacketSize =  (szFinalBuffer[2]&0xFF) * 256 + (szFinalBuffer[3]&0xFF);
						    exptected_sizePacketSize += 2;
	
		            		if( szFinalBuffer[0] == 0x2 && (szFinalBuffer[1]&0xFF) == 0xD8 ) {
			    	            switch( szFinalBuffer[4] ) {
									case 0x00 : // card detached
										handler.sendEmptyMessage(14);
										break;
									case 0x01 :
										handler.sendEmptyMessage(3);
										break;
									case 0x30 : // card detached
										handler.sendEmptyMessage(14);
										break;
									case 0x31 :
										handler.sendEmptyMessage(3);
										break;
								}
	
		            		} else {
						    	buffer = new byte[exptected_sizePacketSize];
						    	System.arraycopy(szFinalBuffer, 0, buffer, 0, exptected_sizePacketSize);
						    	
							    Bundle bundle = new Bundle();
								bundle.putByteArray("ReceivedData", buffer);
								bundle.putInt("ReceivedDataSize", exptected_sizePacketSize);
								bundle.putString("ErrorMsg", "None");
		
								Message message = handler.obtainMessage();
							    message.what = 6;
	
							    message.setData(bundle);
							    message.obj = bundle;
							    message.arg1 = iWriteBufferCnt;
	
							    handler.sendMessage(message);
		            		}
						    
						    
						    for (int i = exptected_sizePacketSize, j = 0; i < readsize ; j++,i++) 
						    {
						    	 szFinalBuffer[j] = szFinalBuffer[i];
						    }
						    readsize -= exptected_sizePacketSize;
	
					    };
	
					    // 카드 데이터 전송 시작 명령 날리기 끝났음을 체크한다.
					    setBypass(true);
					    isExit = true;	
						// Keeps receiving until RecvCmd returns non-zero, so the thread ends only
						// on an error, a stop code or an exception. Each reply is split into
						// packets the same way.
						while( true ) {
							isExit = true;	
							iResult = RecvCmd();
							isExit = false;
							if( iResult != 0 ) {
								setBypass(false);
								if( iResult == -2 ) {
									// user pressed print stop button
									handler.sendEmptyMessage(13);
								} else if( iResult == -3 ) {
									// device communication error
									handler.sendEmptyMessage(12);
								}
								setBypass(false);
								return;
							} else {
								setBypass(true);
								iWriteBufferCnt = iTotalReadSize;
							    while(readsize > 0)
							    {
								    byte[] buffer = null;	    
								    int exptected_sizePacketSize =  (szFinalBuffer[2]&0xFF) * 256 + (szFinalBuffer[3]&0xFF);
								    exptected_sizePacketSize += 2;
			
				            		if( szFinalBuffer[0] == 0x2 && (szFinalBuffer[1]&0xFF) == 0xD8 ) {
					    	            switch( szFinalBuffer[4] ) {
											case 0x00 : // card detached
												handler.sendEmptyMessage(14);
												break;
											case 0x01 :
												handler.sendEmptyMessage(3);
												break;
											case 0x30 : // card detached
												handler.sendEmptyMessage(14);
												break;
											case 0x31 :
												handler.sendEmptyMessage(3);
												break;
										}
		
				            		} else {
								    	buffer = new byte[exptected_sizePacketSize];
								    	System.arraycopy(szFinalBuffer, 0, buffer, 0, exptected_sizePacketSize);
								    	
									    Bundle bundle = new Bundle();
										bundle.putByteArray("ReceivedData", buffer);
										bundle.putInt("ReceivedDataSize", readsize);
										bundle.putString("ErrorMsg", "None");
				
										Message message = handler.obtainMessage();
									    message.what = 6;
		
									    message.setData(bundle);
									    message.obj = bundle;
									    message.arg1 = exptected_sizePacketSize;
		
									    handler.sendMessage(message);
				            		}
								    
								    
								    for (int i = exptected_sizePacketSize, j = 0; i < readsize ; j++,i++) 
								    {
								    	 szFinalBuffer[j] = szFinalBuffer[i];
								    }
								    readsize -= exptected_sizePacketSize;
			
							    };
						    	
						    }
						
						}
					} else {
						setBypass(false);
						handler.sendEmptyMessage(11);		
					}
				} else {
					readWaitNonBlock(rcvBuf);
				}
			} catch (Exception e) {
				// The exception path always disables bypass but reports message 12 only when the
				// stop wasn't forced and a Handler exists.
				setBypass(false);
				if (!exitForce && handler != null) {
					// device communication error
					handler.sendEmptyMessage(12);
				}
			}
		}
			
		/**
		 * Reads with no blocking until data has arrived and then 100 ms pass with no new bytes,
		 * which returns at once. Before the first bytes arrive it loops without pausing, and only
		 * exitForce leaves it then; only that path reaches the log line.
		 */
		protected void readWaitNonBlock(byte[] rcvBuf)throws IOException, InterruptedException {
			boolean first = true;
			long startTime = 0;
			iTotalReadSize = 0;
	
			while (true) {
				int iReadSize = connection.read(rcvBuf);
	
				if (iReadSize > 0) {
					if (first) {
						first = false;
					}
	
					startTime = System.currentTimeMillis();
	
					iTotalReadSize += iReadSize;
				}			
				if(!first && (iReadSize <= 0)) {
					if(System.currentTimeMillis() - startTime > 100) {
						exitRead = true;			
						return;
					}
				}
				if( exitForce ) {
					break;
				}
			}
			Log.d( TAG, "readWaitNonBlock=" + iTotalReadSize);
			
		}
	
		/**
		 * Polls every 25 ms and sets exitRead once 100 ms have passed since construction. An
		 * exception during the sleep is logged and ends the loop.
		 */
		class TimeChecker implements Runnable {
	
			final String TAG = "TimeChecker";
			long startTime;
	
			public TimeChecker() {
				startTime = System.currentTimeMillis();
			}
	
			public void run() {
				boolean on = true;
				while (on) {
					try {
	
						if ((System.currentTimeMillis() - startTime) > 100) {
								exitRead = true;
								on = false;
						}
						Thread.sleep(25);
					} catch (Exception e) {
						Log.e(TAG, "run() :" + e.getMessage());
	                    break;
					}
				}
			}
		}
		
	}
}
