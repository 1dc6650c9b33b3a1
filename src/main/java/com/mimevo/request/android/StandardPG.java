/*
 * Runs an ICR read over a printer command channel and reports progress and results to an Android
 * Handler. Outgoing payloads are wrapped by zepePG_Send or zepePG_SendReceive in an ESC '[' 'B'
 * packet that carries an STX, two length fields, ETX and an XOR check byte, and the packet is
 * queued on the RequestQueue. Replies come back through readByteData and are reassembled until the
 * frame is complete. readICR starts MSRReaderThread. With a DeviceConnection the thread only
 * collects raw bytes until the line goes quiet. Without one it runs a receive, a '43' exchange and
 * a '41' exchange, each bracketed by setBypass(true) and setBypass(false). The packet helpers
 * record their outcome in instance fields (szRep, szFinalBuffer, isICR, isERR, errCode,
 * bBCCerror), and the thread reads those fields after each step.
 */
package com.mimevo.request.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mimevo.jpos.command.ESCPOS;
import com.dravalor.jpos.request.BlockingReadICR;
import com.mimevo.jpos.request.RequestQueue;
import com.mimevo.jpos.request.TimeOutStripe;
import com.mimevo.port.android.DeviceConnection;
import com.mimevo.port.android.USBPortConnection;
import com.mimevo.port.android.WiFiPortConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

//------------------------------------------------>>
public class StandardPG
{
	String				TAG					= "standardPG";
	public static final String track1 			= "track1";
	public static final String track2 			= "track2";
	public static final String track3 			= "track3";

	/**
	 * Bundle key under which parsingICRData stores the whole received buffer for the handler.
	 */
	public static final String rawData 			= "RawData";
	
	/**
	 * Bundle key for the length that goes with the rawData buffer.
	 */
	public static final String rawDataSize 		= "RawDataSize";
	public static final String errorMsg 		= "ErrorMessage";
	
	private static final boolean D 				= false;
	/**
	 * Holds the connectionless instance built by getInstance; releaseInstance clears it.
	 */
	private static StandardPG standardPG 		= null;
	/**
	 * Every outgoing packet is added here; it comes from conn.getQueue() or from
	 * RequestQueue.getInstance().
	 */
	private RequestQueue 		requestQueue;									/* Request Queue */
	/**
	 * Null for the getInstance path; that choice decides both the branch taken in run and the read
	 * method used in readByteData.
	 */
	private DeviceConnection 	connection; 									/* Device Connection */
	private Thread 				icrThread;
	private Handler 			handler; 										/* Handler variables */
	/**
	 * In milliseconds. It becomes the USB device timeout directly, and 3000 is added to it for
	 * BlockingReadICR and TimeOutStripe.
	 */
	private int 				totalStripeTimeout 	= 5000; 					/* Device Timeout */
	/**
	 * Set by cancelICR so that a failed receive reports message 8 instead of 12; the
	 * connectionless path clears it at the start of each run.
	 */
	private boolean 			bCancelIt; 										/* Cancel Boolean Variable */
	/**
	 * Byte count gathered by readWaitNonBlock, later passed as arg1 of the result message.
	 */
	private int 				iTotalReadSize 		= 0;
	private boolean 			bBypassEnabled 		= false;

	/**
	 * Queued by setBypass(true); the disable command that follows is the same prefix without the
	 * trailing 1.
	 */
	private byte[] 	enableICRCmd 				= {27, 0x5B, 'I', 1};
	private byte[] 	disableICRCmd 				= {27, 0x5B, 'I'};

	//--------------------------------------------------------------------------------------------
	// Response receive
	//--------------------------------------------------------------------------------------------
	private byte[] 	szRep;
	/**
	 * Data handed to parsingICRData at the end of run. It is reset to null when each run starts
	 * and filled only by an 'M' or 'I' reply or by readWaitNonBlock.
	 */
	private byte[] 	szFinalBuffer;

	/**
	 * Running byte total of the last receive. It decides how many bytes are copied into the
	 * caller's reply array.
	 */
	private int		readsize 					= 0;

	/**
	 * Starts true, so the connection path, which never resets it, parses in ICR mode unless an
	 * earlier connectionless run left it false.
	 */
	private boolean isICR 						= true;
	/**
	 * Set together with errCode whenever a reply has 'N' at byte 3.
	 */
	private boolean isERR 						= false;
	private int		errCode						= 0;

	/**
	 * Ends the readWaitNonBlock loop and makes run skip the '43' and '41' steps.
	 */
	private boolean exitForce 					= false; // Forced exit from read
	private boolean bBCCerror;
	private String 	hexData;

	private ESCPOS escpos = new ESCPOS();
	//--------------------------------------------------------------------------------------------
	private int setBypass(boolean flag)
	{
		// Only queues the command and records the state without waiting for a reply; always
		// returns 0.
		if (flag)
		{
			// Enable ICR
			requestQueue.addRequest(enableICRCmd);
			bBypassEnabled = true;
		} else
		{
			// Disable ICR
			requestQueue.addRequest(disableICRCmd);
			bBypassEnabled = false;
		}
		return 0;
	}

	//--------------------------------------------------------------------------------------------
	private StandardPG() {
		// Leaves connection null, so every read goes through a new BlockingReadICR.
		requestQueue = RequestQueue.getInstance();
	}
	
	/**
	 * Instances built here are not stored in the singleton field.
	 */
	public StandardPG(DeviceConnection conn) {
		requestQueue = conn.getQueue();
		connection = conn;
	}

	public void setTimeOut(final int time) {
		this.totalStripeTimeout = time;
	}

	public long getTimeOut() {
		return this.totalStripeTimeout;
	}

	public static StandardPG getInstance() {
		if (standardPG == null) {
			standardPG = new StandardPG();
		}
		return standardPG;
	}

	/**
	 * Stops any running read first (this can block for about half a second), then drops the static
	 * reference so the next getInstance builds a fresh object.
	 */
	public void releaseInstance() throws InterruptedException {
		cancelICR();
		standardPG = null; // Release singleton.
	}

	/**
	 * Returns 0 as soon as the thread starts; all results arrive later on the handler. On the
	 * connectionless path setHandler must already have been called, because run sends messages
	 * without a null check.
	 */
	public int readICR() throws InterruptedException, IOException {
		startICRTask();
		return 0;
	}

	/**
	 * The flag is raised before the thread is stopped, so a receive that fails during cancellation
	 * is reported as message 8. The extra 200 ms sleep blocks the caller.
	 */
	public void cancelICR() throws InterruptedException {
		bCancelIt = true;
		killICRTask();
		Thread.sleep(200);
	}

	public void setHandler(Handler handler) {

		this.handler = handler;
	}
	
	public Handler getHandler(){
		return handler;
	}
	//--------------------------------------------------------------------------------------------
	// User Write/Read Functions
	//--------------------------------------------------------------------------------------------
	// Send command to the physical.
	public int userWrite(final byte[] data) {

		// Frames and queues the data; the result is always 0, not a byte count.
		return zepePG_Send(data.length, data);
	}
	
	public int userWrite(final byte[] data,
						 final boolean pending) {
		int lengthOrErrno;
		// A pending write queues the bytes unframed, while a non-pending write wraps them in the
		// ESC '[' 'B' packet.
		if (pending) {
			requestQueue.addRequest(data);
			lengthOrErrno = 0;
		} else {
			lengthOrErrno = zepePG_Send(data.length, data);
		}
		return lengthOrErrno;
	}

	public int userRead(final byte[] data) {
		// Receives into a full-size frame buffer and copies the bytes out, so data must hold at
		// least as many bytes as the reply. On -1 the loop does not run and -1 is returned.
		byte[] rawData = new byte[2062];
		int n = zepePG_Receive(rawData);
		for(int i = 0; i< n; i++){
			data[i] = rawData[i];
		}
		return n;
	}

	public void setExitForce(final boolean forced) throws InterruptedException {
		this.exitForce = forced;
	}

	private boolean killICRTask() throws InterruptedException {
		// Acts only on a live thread: it raises exitForce, waits 300 ms so the read loop can see
		// it, then interrupts. It returns whether a thread was found.
		if (icrThread != null && icrThread.isAlive() == true) {
			setExitForce(true);
			Thread.sleep(300);
			icrThread.interrupt();
			return true;
		}
		return false;
	}

	private void startICRTask() {
		try {

			// exitForce is cleared before the new thread starts, so a previous cancel does not end
			// this read at once. The catch only exists because setExitForce declares
			// InterruptedException.
			setExitForce(false);
			icrThread = new Thread(new MSRReaderThread());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		icrThread.start();
	}

	private void sendPrinterStatus() {
		requestQueue.addRequest(escpos.DLE_EOT(1), false);
	}

	/**
	 * One read per thread. Each failure branch sends its handler message and returns early, and
	 * result delivery at the end requires exitRead to be true.
	 */
	class MSRReaderThread implements Runnable {

		private final int bufSize = 512;

		/**
		 * Set by readWaitNonBlock when the line goes quiet, or at the end of the connectionless
		 * sequence. It gates the final Bundle delivery.
		 */
		private boolean exitRead;

		@Override
		public void run() {
			exitRead = false;
			// Cleared so that data from an earlier run cannot be delivered again.
			szFinalBuffer = null;
			try {
				byte[] buf = new byte[bufSize];
				Message msg;
				if (connection != null) {
					readWaitNonBlock(buf);
				} else {

					int status = 0;

					isERR = false;
					isICR = false;
					bCancelIt = false;

					handler.sendEmptyMessage(2);

					isERR = false;
					bBCCerror = false;

					//--------------------------------------------------------------------------------------------
					setBypass(true);
					// Waits for the first reply. -1 means no bytes, a first byte other than 0x02,
					// or a read failure. -2 means the two-byte reply FD FE.
					status = RecvCmd();

					// Bypass is turned off before every early return, so the device is never left
					// with it enabled.
					if (status != 0) {
						if (status == -1) {
							if (bCancelIt) {

								handler.sendEmptyMessage(8);
							}
							else
								handler.sendEmptyMessage(12);
						} else if (status == -2){

							handler.sendEmptyMessage(13);
						}
						setBypass(false);
						return;
					}
					setBypass(false);

					if (isERR) {
						msg 		= handler.obtainMessage();
						msg.what 	= 9;
						msg.arg1 	= errCode;
						handler.sendMessage(msg);

						SetBuzzer(false);
						errCode = 0;
						return;
					}

					// isICR becomes true only when CheckStatus saw bit 0x02 in byte 4 of the
					// reply; otherwise message 5 is sent and no further commands go out.
					if (isICR) {

						handler.sendEmptyMessage(3);

						if (!exitForce) {

							//--------------------------------------------------------------------------------------------
							byte[] cmd;
							cmd = new byte[2];
							cmd[0] = '4';
							cmd[1] = '3';

							isERR = false;
							bBCCerror = false;

							setBypass(true);
							// SendCmd only queues and returns 0, so the status checked below comes
							// from RecvCmd.
							status = SendCmd(cmd, cmd.length);

							status = RecvCmd();

							// In this branch -2 is tested before the cancel flag, so an FD FE
							// reply reports message 13 even when the read was cancelled.
							if (status != 0) {
								if (status == -2) {
									handler.sendEmptyMessage(13);
								} else if (bCancelIt) {
									handler.sendEmptyMessage(8);
								} else {
									handler.sendEmptyMessage(12);
								}

								SetBuzzer(false);
								setBypass(false);
								return;
							}
							setBypass(false);

							if (isERR) {
								msg 		= handler.obtainMessage();
								msg.what 	= 9;
								msg.arg1 	= errCode;
								handler.sendMessage(msg);

								SetBuzzer(false);
								errCode 	= 0;
								return;
							}

							//--------------------------------------------------------------------------------------------
							handler.sendEmptyMessage(4);

							if (!exitForce) {

								// bBCCerror is set by checkBCC while an 'M' or 'I' reply is parsed
								// in zepePG_Receive.
								if (bBCCerror) {
									handler.sendEmptyMessage(11);
									SetBuzzer(false);
									bBCCerror = false;
									return;
								}

								// CheckStatus sets isICR but never clears it, so this test still
								// holds here.
								if (isICR) {

									cmd = new byte[2];
									cmd[0] = '4';
									cmd[1] = '1';

									isERR = false;

									setBypass(true);
									// If this step fails, only the failure buzz is given and no
									// handler message is sent.
									status = SendRecvCmd(cmd, cmd.length);

									if (status != 0) {

										SetBuzzer(false);
										setBypass(false);
										return;
									}
									setBypass(false);

									if (isERR) {
										msg 		= handler.obtainMessage();
										msg.what 	= 9;
										msg.arg1 	= errCode;
										handler.sendMessage(msg);

										SetBuzzer(false);
										errCode 	= 0;
										return;
									}
								}
							}
						}
					} else {

						handler.sendEmptyMessage(5);
					}

					setBypass(false);
					// Marks the sequence as finished so the delivery block below runs.
					exitRead = true;
				}

				// These checks also run after the connection path, where the flags keep whatever
				// values an earlier run left.
				if (isERR) {
					msg 		= handler.obtainMessage();
					msg.what 	= 9;
					msg.arg1 	= errCode;
					handler.sendMessage(msg);

					SetBuzzer(false);
					errCode 	= 0;
					return;
				}

				if (bBCCerror) {
					handler.sendEmptyMessage(11);

					SetBuzzer(false);
					bBCCerror = false;
					return;
				}

				// Only readWaitNonBlock updates iTotalReadSize, so on the connectionless path this
				// keeps the previous value.
				int totalReadSize = iTotalReadSize;

				if(exitRead){
					if (handler != null && szFinalBuffer != null) {
						// szFinalBuffer is only set by a parsed 'M' or 'I' reply or by data read
						// from the connection. If nothing set it in this run, no data is sent.
						Bundle bundle = parsingICRData(szFinalBuffer, szFinalBuffer.length);

						if (bundle != null) {
							msg = handler.obtainMessage();
							// Message 6 is sent for ICR-mode data and message 7 otherwise,
							// matching the field counts parsingICRData accepted.
							if (isICR) {
								msg.what = 6;
							} else {
								msg.what = 7;
							}
							msg.setData(bundle);
							msg.obj = bundle;
							msg.arg1 = totalReadSize;
							handler.sendMessage(msg);

							SetBuzzer(true);
						} else {
							// A null Bundle means the field count did not fit the current mode.
							handler.sendEmptyMessage(11);

							SetBuzzer(false);
							isERR = true;
						}
					}
				}
			} catch (Exception e) {
				// Exceptions are only logged, and the handler gets no message for them.
				Log.e(TAG, "doInBackground() " + e.getMessage());
			}
		}

		/**
		 * Waits with no time limit for the first bytes. After that, each chunk resets startTime,
		 * and once a read returns nothing and more than 100 ms have passed since the last data,
		 * the buffer is published. Example: chunks arrive at t=0 and t=40, then empty reads
		 * follow; the method finishes at the first empty read after t=140. If exitForce ends the
		 * loop first, szFinalBuffer stays null and nothing is delivered.
		 */
		protected void readWaitNonBlock(final byte[] buf) throws IOException, InterruptedException {

			boolean firstFlag = true;
			int readSize;
			long startTime = 0;
			iTotalReadSize = 0;
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			do {
				readSize = connection.read(buf);
				if (readSize > 0) {
					if (true == firstFlag) {
						firstFlag = false;
					}
					startTime = System.currentTimeMillis();

					iTotalReadSize += readSize;
					received.write(buf, 0, readSize);
				}

				// continue jumps to the while condition, so exitForce is still checked while data
				// is flowing.
				if (firstFlag == true || readSize > 0) {
					continue;

				} else if ((System.currentTimeMillis() - startTime) > 100) {
					szFinalBuffer = received.toByteArray();
					exitRead = true;
					return;
				}

			} while (!StandardPG.this.exitForce);

			Log.d(TAG, "readWaitNonBlock=" + iTotalReadSize);
			return;
		}

		/**
		 * Polls every 25 ms and sets the enclosing exitRead once 100 ms have passed since it was
		 * constructed.
		 */
		class TimeChecker implements Runnable {
			long startTime;

			final String TAG = "TimeChecker";

			public TimeChecker() {
				startTime = System.currentTimeMillis();
			}

			@Override
			public void run() {

				for (boolean running = true; running;) {

					try {

						if ((System.currentTimeMillis() - startTime) > 100) {
							exitRead = true;
							running = false;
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

	/**
	 * Splits the text at the first 0x03 and then at the single zero byte in b1, and returns up to
	 * three fields that follow the leading empty piece. Example: bytes 00 'A' 00 'B' 03 give ["",
	 * "A", "B"], so datas = {"A", "B", null}. Any other count leaves all three null. new String
	 * uses the platform default charset.
	 */
	private static String[] parsingICRData(final byte[] buffer) {
		byte[] b1 = new byte[1];

		byte[] b2 = new byte[1];
		b2[0] 	= (byte) 0x03;
		String raw = new String(buffer);
		String[] datas 	= new String[3];
		String[] splits = raw.split(new String(b2));

		String tmp = splits[0];
		splits = tmp.split(new String(b1));
		switch (splits.length) {

		case 2:
			datas[0] = splits[1];

			break;

		case 3:
			datas[0] = splits[1];
			datas[1] = splits[2];
			break;

		case 4:
			datas[0] = splits[1];
			datas[1] = splits[2];
			datas[2] = splits[3];
			break;
		}
		return datas;
	}

	/**
	 * Uses the same split as the array version, but only checks the field count. ICR mode accepts
	 * exactly 3 pieces; otherwise 2 to 4 are accepted. Example: 'I' data 00 00 'X' 'Y' 'Z' 00 00
	 * 03 splits into ["", "", "XYZ"] (trailing empties are dropped), so it is accepted in ICR
	 * mode. On acceptance the Bundle holds the unmodified buffer, its length and "ErrorMsg" set to
	 * "None".
	 */
	private Bundle parsingICRData(final byte[] buffer,
			final int bufferLength) {
		byte[] b1 		= new byte[1];

		byte[] b2 		= new byte[1];
		b2[0] 			= (byte) 0x03;

		Bundle bundle 	= new Bundle();
		String raw 		= new String(buffer);
		String[] splits = raw.split(new String(b2));

		String tmp = splits[0];

		splits = tmp.split(new String(b1));
		int splitSize = splits.length;
		if (splitSize != 4&& splitSize != 3&& splitSize != 2) {
			return null;
		}

		if (isICR) {
			switch (splitSize) {

			case 3:
				//------------------------------------------------------------
				bundle.putByteArray(rawData,	buffer);
				//------------------------------------------------------------
				bundle.putInt(rawDataSize,		bufferLength);
				//------------------------------------------------------------
				bundle.putString("ErrorMsg",		"None");
				//------------------------------------------------------------
				return bundle;

			default:
				return null;
			}
		} else {

			switch (splitSize) {

			case 4:
				//------------------------------------------------------------------
				bundle.putByteArray(rawData,	buffer);

				//------------------------------------------------------------------
				bundle.putInt(rawDataSize, 		bufferLength);

				//------------------------------------------------------------------
				bundle.putString("ErrorMsg", 		"None");
				return bundle;

			case 3:
				//------------------------------------------------------------------
				bundle.putByteArray(rawData,	buffer);

				//------------------------------------------------------------------
				bundle.putInt(rawDataSize, 		bufferLength);

				//------------------------------------------------------------------
				bundle.putString("ErrorMsg", 		"None");
				return bundle;

			case 2:
				//------------------------------------------------------------------
				bundle.putByteArray(rawData, 	buffer);

				//------------------------------------------------------------------
				bundle.putInt(rawDataSize, 		bufferLength);

				//------------------------------------------------------------------
				bundle.putString("ErrorMsg", 		"None");
				return bundle;

			default:
				return null;
			}
		}
	}

	private char uplow(byte data, final boolean up) {
		// Maps the signed byte to 0..255 first. Example: byte -81 becomes 175, the high nibble
		// 175/16 = 10 gives 'A', and the low nibble 175%16 = 15 gives 'F'.
		int value = data;
		if (value < 0) {
			value += 256;
		}

		int tmp;
		// ==================================================================
		if (up) {
			tmp = value / 16;
		} else {
			tmp = value % 16;
		}

		// ==================================================================
		char result;
		// tmp is always 0..15, so the default branch is never taken.
		if (tmp > 9) {
			switch (tmp) {
			case 10:
				result = 'A';
				break;

			case 11:
				result = 'B';
				break;

			case 12:
				result = 'C';
				break;

			case 13:
				result = 'D';
				break;

			case 14:
				result = 'E';
				break;

			case 15:
				result = 'F';
				break;

			default:
				result = 0;
				break;
			}

			return result;
		}

		result = (char) (48 + tmp);
		return result;
	}

	/**
	 * Produces two hex digits and a space per byte. At indexes that are multiples of 16 both tests
	 * match, so a double line break is written there; at other multiples of 8 a single one is
	 * written. Index 0 therefore starts with a double break.
	 */
	private String getHexString(final byte[] buf,
			final int bufSize) {
		int i = 0;
		StringBuffer sb = new StringBuffer();
		for (i = 0; i < bufSize; i++) {
			if (i % 8 == 0) {
				sb.append("\r\n");
			}
			if (i % 16 == 0)
			{
				sb.append("\r\n");
			}
			sb.append(uplow(buf[i], true));
			sb.append(uplow(buf[i], false));
			sb.append(" ");
		}
		return sb.toString();
	}

	//--------------------------------------------------------------------------------------------
	// Check Device Status
	//--------------------------------------------------------------------------------------------
	private int CheckStatus(final byte[] rep) throws UnsupportedEncodingException {
		int B9_7;
		int B6_5;
		int B3_2;
		int B4;
		int B1_0;
		int B7_0;

		B9_7 = rep[4];
		B6_5 = rep[4];
		B4 	 = rep[4];
		B3_2 = rep[4];
		B1_0 = rep[4];
		B7_0 = rep[4];

		// This is the only effect of the method, and it returns 0 in every case. isICR is set here
		// but never cleared.
		if (((rep[4]) & 0x02) > 0) {
			isICR = true;
		}

		return 0;
	}

	private int CheckResponse(final byte[] rep) throws UnsupportedEncodingException {

		// Only the 0x02 start byte is checked here; a completed frame was already validated by the
		// receive loop.
		if (rep[0] != 0x02) {
			return -1;
		}

		if (rep[3] == 'N') {
			isERR = true;
			// The bytes are used as signed values, so 0x01 0x02 give 258, while a byte of 0x80 or
			// more contributes a negative value.
			errCode  = (rep[7] << 8) + rep[8];
		}

		return 0;
	}

	private int SendCmd(final byte[] cmdRow, final int cmdLen) throws UnsupportedEncodingException {

		// szRep is replaced before every command, so a reply from an earlier step is discarded.
		szRep = new byte[2062];

		return zepePG_Send(cmdLen, cmdRow);
	}

	private int SendRecvCmd(final byte[] cmdRow, final int cmdLen) throws UnsupportedEncodingException {
		int iReturn;
		szRep = new byte[2062];

		iReturn = zepePG_SendReceive(cmdLen, cmdRow, szRep);
		if (iReturn <= 0) {
			return -1;
		}

		// The FD FE pair is tested before the 0x02 start byte, so it yields -2 instead of -1.
		if (iReturn == 2 && (szRep[0] & 0xFF) == 0xfd	&& (szRep[1] & 0xFF) == 0xfe) {
			return -2;
		}

		iReturn = CheckResponse(szRep);
		if (iReturn != 0) {
			return -1;
		}

		iReturn = CheckStatus(szRep);
		if (iReturn != 0) {
			return -1;
		}

		return 0;
	}

	private int RecvCmd()throws UnsupportedEncodingException {
		int iReturn;
		szRep = new byte[2062];

		iReturn = zepePG_Receive(szRep);
		if (iReturn <= 0) {
			return -1;
		}

		if (iReturn == 2 && (szRep[0] & 0xFF) == 0xfd	&& (szRep[1] & 0xFF) == 0xfe) {
			return -2;
		}

		iReturn = CheckResponse(szRep);
		if (iReturn != 0) {
			return -1;
		}

		iReturn = CheckStatus(szRep);
		if (iReturn != 0) {
			return -1;
		}

		return 0;
	}

	private int checkBCC(final byte[] rep) {
		byte bcc = 0;

		bBCCerror = false;

		// Runs over the whole array passed in. Callers pass the 2062-byte receive buffer, so the
		// comparison uses the array's last element, not the last received byte.
		for (int i = 1; i < rep.length - 1; i++) {

			bcc ^= rep[i];
		}

		if (bcc != rep[rep.length - 1]) {

			bBCCerror = true;
			return -1;
		}

		return 0;
	}

	//--------------------------------------------------------------------------------------------
	// Basic Functions
	//--------------------------------------------------------------------------------------------
	private int zepePG_SendReceive(int szDataLen,
			final byte[] szData,
			final byte[] szRep) {
		// A zero length means the whole buffer
		if (szDataLen == 0) {
			szDataLen = szData.length;
		}
		// The packet is ESC '[' 'B', a big-endian length of szDataLen+5, 0x02, a big-endian
		// szDataLen, the payload, 0x03 and a check byte, szDataLen+10 bytes in all. Example:
		// payload '4' '3' gives 1B 5B 42 00 07 02 00 02 34 33 03 06.
		byte[] cmd 		= new byte[szDataLen + 10];
		byte[] result 	= new byte[2062];
		byte[] buf 		= new byte[2062];
		int i = 0;

		cmd[i++] = 0x1b;
		cmd[i++] = 0x5b;
		cmd[i++] = 'B';
		cmd[i++] = (byte) ((szDataLen + 5) / 256);
		cmd[i++] = (byte) ((szDataLen + 5) % 256);
		cmd[i++] = 0x02;
		cmd[i++] = (byte) (szDataLen / 256);
		cmd[i++] = (byte) (szDataLen % 256);

		for (int j = 0; j < szDataLen; j++) {
			cmd[i++] = szData[j];
		}

		cmd[i++] = 0x03;
		cmd[i++] = 0;

		for (int j = 0; j < (szDataLen + 3); j++) {
			// Over j = 0..szDataLen+2 this XORs cmd[6] through the 0x03. The check byte therefore
			// covers the inner length, the payload and the ETX, but not the 0x02. Example:
			// 00^02^34^33^03 = 06.
			cmd[i - 1] ^= cmd[j + 8 - 2];
		}

		requestQueue.addRequest(cmd);

		try
		{
			readsize = 0;

			int readCnt = 0;
			Thread tsChecker = null;

			// Makes at most five reads, appending each chunk. Once more than 4 bytes are held,
			// bLen is taken from bytes 1 and 2. A frame starting with 0x02 is complete at bLen+5
			// bytes with 0x03 second to last; any other frame is complete at bLen+2. Example: 02
			// 00 07 ... gives 12 bytes. A first read of 4 bytes or fewer stops the loop, and an
			// unfinished frame is returned as is after five reads.
			for (int loop = 0; loop < 5; loop++)
			{				

				if (connection == null) {
					// Started only on the connectionless path, and interrupted if it is still
					// alive once the read returns.
					tsChecker = new Thread(new TimeOutStripe(null,
							totalStripeTimeout + 3000));
					tsChecker.start();
				}

				int readSize = readByteData(result);
				//==================================================================================
				if (tsChecker != null && tsChecker.isAlive() == true) {
					tsChecker.interrupt();
				}
				//==================================================================================
				if (readSize < 0) {
					return -1;
				}

				// Chunks that push the total past 2062 bytes throw an exception, which is caught
				// and returns -1.
				System.arraycopy(result, 0, buf, readCnt, readSize);

				readCnt += readSize;
				readsize = readCnt;
 
				if (readCnt > 4) {
					int bLen = (buf[1] & 0xff) * 256 + (buf[2] & 0xff);

					if (buf[0] == 0x02) {
						if (buf[0] == 0x02 && readsize == bLen + 5&& buf[readsize - 2] == 0x03) {
							checkBCC(buf);

							if (buf[3] == 'N') {
								isERR = true;
								errCode  = (buf[7] << 8) + buf[8];
							}

							break;
						}
					} else if (readsize == (bLen + 2)) {
						break;
					}
				} else {
					break;
				}
			}// end for

		} catch (Exception e) {
			return -1;
		}

		// The caller's szRep must hold readsize bytes; both callers pass 2062-byte arrays.
		for (i = 0; i < readsize; i++) {

			szRep[i] = buf[i];
		}


		return readsize;
	}

	//------------------------------------------------------------------------------------------------------------------------------------------------------
	// zepePG_Send()
	//------------------------------------------------------------------------------------------------------------------------------------------------------
	private int zepePG_Send(int szDataLen,
			final byte[] szData) {
		// A zero length means the whole buffer
		if (szDataLen == 0) {
			szDataLen = szData.length;
		}
		// Frames the payload exactly as zepePG_SendReceive does, then queues it without reading;
		// it always returns 0.
		byte[] cmd 	= new byte[szDataLen + 10];
		int i 		= 0;

		cmd[i++] = 0x1b;
		cmd[i++] = 0x5b;
		cmd[i++] = 'B';

		cmd[i++] = (byte) ((szDataLen + 5) / 256);
		cmd[i++] = (byte) ((szDataLen + 5) % 256);
		cmd[i++] = 0x02;
		cmd[i++] = (byte) (szDataLen / 256);
		cmd[i++] = (byte) (szDataLen % 256);

		for (int j = 0; j < szDataLen; j++) {
			cmd[i++] = szData[j];
		}

		cmd[i++] = 0x03;
		cmd[i++] = 0;

		for (int j = 0; j < (szDataLen + 3); j++) {
			cmd[i - 1] ^= cmd[j + 8 - 2];
		}

		requestQueue.addRequest(cmd);

		return 0;
	}

	//------------------------------------------------------------------------------------------------------------------------------------------------------
	// zepePG_Receive()
	//------------------------------------------------------------------------------------------------------------------------------------------------------
	private int zepePG_Receive(final byte[] szRep) {
		// Uses the same reassembly loop as zepePG_SendReceive, but also acts on byte 3 of a
		// complete 0x02 frame: 'M' and 'I' fill szFinalBuffer, and 'N' records an error. Other
		// values only return the bytes.
		int i;
		int j;
		byte[] result = new byte[2062];
		byte[] buf = new byte[2062];

		try
		{
			readsize = 0;
			int readCnt = 0;
			Thread tsChecker = null;

			for (int loop = 0; loop < 5; loop++)
			{
				if (connection == null) {
					tsChecker = new Thread(new TimeOutStripe(null,
							totalStripeTimeout + 3000));
					tsChecker.start();
				}
				int readSize = readByteData(result);
				//==================================================================================
				if (tsChecker != null && tsChecker.isAlive() == true) {
					tsChecker.interrupt();
				}

				if (readSize < 0) {

					return -1;
				}

				System.arraycopy(result, 0, buf, readCnt, readSize);

				readCnt += readSize;
				readsize = readCnt;

				if (readCnt > 4) {
					int bLen = (buf[1] & 0xff) * 256 + (buf[2] & 0xff);

					if (buf[0] == 0x02) {
						if (buf[0] == 0x02 && readsize == bLen + 5&& buf[readsize - 2] == 0x03) {
							switch (buf[3]) {
							case 'M':
								checkBCC(buf);
								// Skips the 4 header bytes and the 9 bytes after them, keeps
								// everything up to and including the 0x03, drops the check byte,
								// and prepends one zero byte. Example: readCnt 16 gives 00 buf[13]
								// 03.
								byte[] mData = new byte[readCnt - 9 - 4];

								mData[0] = 0x00;

								for (j = 0; j < readCnt - 9 - 5; j++) {
									mData[j + 1] = buf[j + 4 + 9];
								}

								// The returned fields are not used; only szFinalBuffer carries the
								// data on.
								parsingICRData(mData);
								szFinalBuffer = new byte[mData.length];
								for (j = 0; j < mData.length; j++) {
									szFinalBuffer[j] = mData[j];
								}
								break;
								//------------------------------------------------------------------------------------------------------------------------------------
							case 'I':
								checkBCC(buf);
								// Produces 00 00, then buf[7..readCnt-3], then 00 00 and the 0x03
								// taken from buf[readCnt-2]. Example: readCnt 12 gives 00 00
								// buf[7] buf[8] buf[9] 00 00 03, which is readCnt-4 = 8 bytes.
								byte[] iData = new byte[readCnt - 4];
								iData[0] = 0x00;
								iData[1] = 0x00;

								for (i = 0; i < readCnt - 4 - 5; i++) {
									iData[i + 2] = buf[i + 4 + 3];
								}

								iData[i + 2] = 0x00;
								iData[i + 1 + 2] = 0x00;
								iData[i + 1 + 1 + 2] = buf[readCnt - 2];

								parsingICRData(iData);
								szFinalBuffer = new byte[iData.length];
								for (j = 0; j < iData.length; j++) {
									szFinalBuffer[j] = iData[j];
								}
								break;
								//------------------------------------------------------------------------------------------------------------------------------------
							case 'N':
								isERR = true;
								errCode  = (buf[7] << 8) + buf[8];
								break;
							}
							break;
						}
					} else if (readsize == (bLen + 2)) {
						break;
					}
				} else {
					break;
				}
			}
		}catch (Exception e) {
			return -1;
		}


		for (int k = 0; k < readsize; k++) {

			szRep[k] = buf[k];
		}

		return readsize;

	}

	/**
	 * Connection types other than Wi-Fi and USB return -1, and the receive loops treat that as a
	 * failure.
	 */
	private int readByteData(final byte[] readBuffer) throws IOException, InterruptedException {

		if (connection == null) {

			// A new reader is built for each call, so a change made through setTimeOut applies to
			// the next read.
			BlockingReadICR blockingReadICR = new BlockingReadICR(
					totalStripeTimeout + 3000);
			return blockingReadICR.readData(readBuffer);

		} else if (connection instanceof WiFiPortConnection) {

			return connection.readData(readBuffer);

		} else if (connection instanceof USBPortConnection) {

			connection.setDevTimeout(totalStripeTimeout);

			return connection.readData(readBuffer);
		}

		return -1;
	}

	/**
	 * Builds the 8-byte command '5' '2', then beepInterval and Delay low byte first, then 1 for
	 * success or 2 for failure, then 0, and exchanges it within bypass. SendRecvCmd replaces szRep
	 * and can set isICR, isERR and errCode.
	 */
	private void SetBuzzer(final boolean OnOff) throws UnsupportedEncodingException {
		byte[] cmd = new byte[8];

		byte[] beepInterval = new byte[2];

		byte[] Delay = new byte[2];

		cmd[0] = (byte) 0x35;
		cmd[1] = (byte) 0x32;

		beepInterval[0] = 0;
		beepInterval[1] = (byte) 50;

		Delay[0] = 0;
		Delay[1] = (byte) 30;
		
		cmd[2] = beepInterval[1];
		cmd[3] = beepInterval[0];
		cmd[4] = Delay[1];
		cmd[5] = Delay[0];

		if (OnOff) {
			cmd[6] = 1;
		} else {
			cmd[6] = 2;
		}

		cmd[7] = 0;

		setBypass(true);

		if (SendRecvCmd(cmd, cmd.length) != 0) {

			setBypass(false);
		}

		setBypass(false);
	}
}
