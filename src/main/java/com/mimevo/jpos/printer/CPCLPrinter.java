package com.mimevo.jpos.printer;

import com.mimevo.jpos.command.CPCL;
import com.dravalor.jpos.request.BlockingReadStatus;
import com.mimevo.jpos.request.RequestQueue;
import com.mimevo.jpos.request.TimeOutChecker;
import com.mimevo.port.android.DeviceConnection;
import com.mimevo.port.android.USBPortConnection;
import com.mimevo.port.android.WiFiPortConnection;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * The <code>CPCLPrinter</code> class is a class that controls Linkosprinter.
 * 
 */
public class CPCLPrinter extends CPCL {
	
	private final static String defaultCharset = "ISO-8859-1";

	private int statusVal;
	private int blockingTimeout = 5000;
	
	private DeviceConnection connection;
	
	private GS1Command gs1cmd;
	
	private StringBuffer gs1Buffer;
	
	/**
	 * <p>
	 * Creates a device using the Linkosprinter.
	 * </p>
	 * 
	 * @param charSet Char Set
	 */
	public CPCLPrinter(String charSet) {
		this.charSet = charSet;
		requestQueue = RequestQueue.getInstance();
		gs1cmd = GS1Command.getInstance();
	}
	
	public CPCLPrinter(String charSet, DeviceConnection connection)
	{
		this.charSet = charSet;
		this.requestQueue = connection.getQueue();
		this.connection = connection;
		gs1cmd = GS1Command.getInstance();
	}

	/**
	 * Creates a device using the Linkosprinter.
	 */
	public CPCLPrinter() {
		this(defaultCharset);
	}

	public CPCLPrinter(DeviceConnection connection)
	{
		this(defaultCharset, connection);	
	}
	
	private int readByteData(byte[] data) throws IOException, InterruptedException {
		int readValue = -1;
		if(connection == null) {
			readValue = new BlockingReadStatus(blockingTimeout).readData(data);
		}
		else
		{
			if(connection instanceof WiFiPortConnection) {
				readValue = connection.readData(data);
			}
			else if(connection instanceof USBPortConnection) {
				connection.setDevTimeout(blockingTimeout);
				readValue = connection.readData(data);
			} 
		}
		return readValue;
	}
	
	/**
	 * Printer sends all data directly
	 *
	 * @param writeData byte[]
	 */
    public void write(byte[] writeData) {
    	requestQueue.addRequest(writeData, true);
    }
    
    public void sendByte(byte[] writeData) {
    	requestQueue.addRequest(writeData, false);
    }
    
    public int receiveByte(byte[] returnData) throws IOException, InterruptedException {
    	return readByteData(returnData);
    }
	
	/**
	 * <p>
	 * Prints a form and sends the buffered commands to the printer.
	 * </p>
	 * 
	 * @throws UnsupportedEncodingException
	 */
	@Override
	public void printForm() throws UnsupportedEncodingException {
		super.printForm();
		requestQueue.addRequest(getBuffer().toString().getBytes(charSet));
		clearBuffer();
	}

	/**
	 * Checks if a printer is able to print.
	 * 
	 */
	public int printerCheck() {
		// Resets the shared timeout to 5000 ms before checking, so a timeout from an earlier call
		// never carries over.
		return printerCheck(blockingTimeout = 5000);
	}

	/**
	 * Checks if a printer is able to print.
	 * 
	 * @param timeout Read timeout in milliseconds
	 * @return 0 : status was read, -1 : write error, 256 : read error,
	 *         128 : BTP-2200 command is different
	 */
	public int printerCheck(int timeout) {
		// The reply is read into 8 bytes; only the last byte read carries the status.
		byte[] out = new byte[8];
		byte[] writeData = new byte[]{(byte)0x1B,0x66};
		blockingTimeout = timeout;
		requestQueue.addRequest(writeData);
		Thread checkTimer=null;
		int readVal = 0;
		try {
			// Waits 100 ms after queuing the request so the printer can answer before the blocking
			// read.
			Thread.sleep(100);
			if(connection == null) {
				// Without a connection the read blocks, so a separate TimeOutChecker thread bounds
				// it by the timeout.
				checkTimer = new Thread(new TimeOutChecker(writeData, timeout));
				checkTimer.start();
			}
			readVal = readByteData(out);
			if(checkTimer != null && checkTimer.isAlive()) {
				checkTimer.interrupt();
				checkTimer = null;
			}
			if (readVal > 0) {
				if (readVal >= 2) {
					// A reply starting or ending with 0xFD 0xFE marks the other command set,
					// reported as 128 instead of a status.
					if (((out[0] & 255) == (253 & 255)) && ((out[1] & 255) == (254 & 255))
						|| ((out[readVal - 2] & 255) == (253 & 255)) && ((out[readVal - 1] & 255) == (254 & 255))) {
						statusVal = 128;
						return statusVal;
					}
					// Only the low four bits of the last byte are kept, e.g. 0x38 becomes 8.
					statusVal = (int)out[readVal - 1];
					statusVal &= 0x0F;
				} else {
					statusVal = (int)out[readVal - 1];
					statusVal &= 0x0F;
				}
			}
		} catch (Exception e) {
			return -1;
		}

		// A negative read count gives 256, so the -1 branch below is never reached for it; -1
		// comes only from an exception.
		if(readVal < 0)	return 256;
		if(readVal < 0){
			return -1;	// Print write error
		}
		else{
			return 0;
		}
	}

	/**
	 * Returns printer's status.
	 *
	 * @return 0 : success, 256 : read error, -1 : write error, 8 : no paper, 4 : no ribbon,
	 * 2 : not correct ribbon, 16 : other error, 128 : BTP-2200 command is different
	 */
	public int printerResults() {

		// Resets the shared timeout to 5000 ms, as printerCheck() does.
		return printerResults(blockingTimeout = 5000);
	}
	
	/**
	 * Returns printer's status.
	 * 
	 * @param timeout Sets connection timeout
	 * @return 0 : success, 256 : read error, -1 : write error, 8 : no paper, 4 : no ribbon,
	 *            2 : not correct ribbon, 16 : other error, 128 : BTP-2200 command is different
	 */
	public int printerResults(int timeout) {
		byte[] out = new byte[8];
		byte[] writeData = new byte[]{(byte)0x1B,0x66};
		blockingTimeout = timeout;
		long t1 = System.currentTimeMillis();
		Thread checkTimer=null;
		int readVal = 0;
		try {
			// Initial 1500 ms pause; the loop budget below adds the same 1500 ms, e.g. timeout
			// 5000 polls for up to 6500 ms.
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		while ((System.currentTimeMillis() - t1) < (blockingTimeout + 1500)) {  // Response Wait
			requestQueue.addRequest(writeData);
			try {
				// Preset to 0x0F so stale data in out[0] is not taken for a reply.
				out[0] = 0x0F;
				Thread.sleep(100);
				if(connection == null) {
					checkTimer = new Thread(new TimeOutChecker(writeData, timeout));
					checkTimer.start();
				}
				readVal = readByteData(out);
				if(checkTimer != null && checkTimer.isAlive()) {
					checkTimer.interrupt();
					checkTimer = null;
				}
				// No bytes read ends the poll at once with 256 rather than retrying.
				if (readVal <= 0) return 256;		// Print read error
				if(readVal >= 2) {
					if (((out[0] & 255) == (253 & 255)) && ((out[1] & 255) == (254 & 255))
							|| ((out[readVal - 2] & 255) == (253 & 255)) && ((out[readVal - 1] & 255) == (254 & 255))) {
							return 128;
					}
				}
				statusVal = (int)out[readVal - 1];

				statusVal &= 0x0F;

				// Busy bit set: waits a second and polls again until the deadline.
				if ((statusVal & 0x01) > 0) {		// When Busy Status
					Thread.sleep(1000);
				} else if ((statusVal & 0x0E) > 0) {		// When Error Status

					// Bits are tested in order: paper 0x08 first, then ribbon 0x04 with 0x02, then
					// 0x02 alone; any other error bit gives 16.
					if ((statusVal & 0x08) > 0) {			// No Paper Status
						return 8;
					} else if ((statusVal & 0x04) > 0 && (statusVal & 0x02) > 0) {	// No Ribbon
						return 4;
					} else if ((statusVal & 0x02) > 0) {	// Not Correct Ribbon
						return 2;
					} else {
						return 16;
					}
				}

				if ((statusVal & 0x0F) == 0) {
					return 0; // Success
				}

			} catch (Exception e) {
				return -1; // Print write error
			}
		}
		// Reaching the deadline while still busy is reported as 0, the same as success.
		return 0;
	}
	
	/**
	 *
	 * Returns the last status value read from the printer.
	 *
	 * @return Status value (low four bits of the printer's reply)
	 */
	public int status() {
		return statusVal;
	}

	/**
	 * Checks the emulation of printer.
	 * 
	 * @return Emulation code reported by the printer, -1 : error
	 */
	public int getEmulation() {
		byte[] out = new byte[8];
		byte[] setEmulation = new byte[]{(byte)0x1C, 0x45, 0x43};
		requestQueue.addRequest(setEmulation);
		int readVal = 0;
		try {
			Thread.sleep(100);

			readVal = readByteData(out);
			// Returns the last byte read; a zero or negative count makes the index fail, which is
			// caught and gives -1.
			return (int)out[readVal - 1];
		}
		catch(Exception e) {
			return -1;
		}
	}
	
	/**
	 * <p>
	 * Sends a command directly to the printer and reads its reply.
	 * </p>
	 * 
	 * @param command Command
	 * @param length Number of bytes to send from command, 0 sends the whole command
	 * @param returnData Receives the reply
	 * @return Number of bytes read, 0 : no reply, -1 : error
	 */
	public int getPrinterInfo(byte[] command, int length, byte[] returnData) {
		byte[] out = new byte[256];
		int readVal = 0;
		byte[] setEmulation;
		Thread checkTimer = null;
		// A length of 0 sends the whole command; otherwise only the first length bytes are copied,
		// so length must not exceed command.length.
		if (length == 0) {
			setEmulation = new byte[command.length];
			System.arraycopy(command, 0, setEmulation, 0, command.length);
		}
		else {
			setEmulation = new byte[length];
			System.arraycopy(command, 0, setEmulation, 0, length);
		}

		// Queued with the second argument false, as sendByte() does, unlike the status queries.
		requestQueue.addRequest(setEmulation, false);

		try {
			Thread.sleep(200);			
			if(connection == null) {
				checkTimer = new Thread(new TimeOutChecker(setEmulation, blockingTimeout));
				checkTimer.start();
			}
			readVal = readByteData(out);
			if(checkTimer != null && checkTimer.isAlive()) {
				checkTimer.interrupt();
			}
		} catch (Exception e) {
			return -1;
		}

		// Read errors and empty replies both give 0, so callers cannot tell them apart.
		if(readVal < 0) {
			return 0;
		}
		
		if(readVal < 1) {
			return 0;
		}
		
		// Copies readVal bytes, up to 256, so returnData must be at least that large.
		for(int i = 0; i<readVal; i++) {
			returnData[i] = out[i];
		}
		return readVal;
	}
	
    /**
     * Sends a setting command directly to the printer.
     * 
     * @param command -command
     * @param length Length of message to be written, 0 sends the whole command
     * @return 0
     */	
	public int setPrinterInfo(byte[] command, int length) {
		
		byte[] setEmulation;
		
		if(length == 0)
		{
			setEmulation = new byte[command.length];
			System.arraycopy(command, 0, setEmulation, 0, command.length);
		}
		else
		{
			setEmulation = new byte[length];
			System.arraycopy(command, 0, setEmulation, 0, length);
		}

		requestQueue.addRequest(setEmulation, false);

		return 0;
	}
	
	/**
	 * Directly send command to printer in order to get printer model.
	 *
	 * @return Printer model information<br>
	 *   LK-B30 = 1<br>
	 *   LK-P = 2<br>
     *   Otherwise = 0<br>
     *   Error = -1;
     */
    public int getModel()
    {
    	 byte[] out = new byte[256];
    	 byte[] Hookir_command = new byte[]
    	 {
    			 (byte)0x1B, (byte)0x76       //Command
    	 };
    	 
    	 requestQueue.addRequest(Hookir_command);
    	 try
    	 {
    		 Thread.sleep(100);
    		 int read_s = readByteData(out);
    		 if(read_s > 0)
    		 {
    			 // The reply is decoded with the platform default charset; "LK-B30" is tested
    			 // before the broader "LK-P".
    			 String strRet = new String(out, 0, read_s);
    			 if(strRet.indexOf("LK-B30") != -1)
    			 {
    				 return 1;
    			 }
    			 else if(strRet.indexOf("LK-P") != -1)
    			 {
    				 return 2;
    			 }
    			 return 0;
    		 }
      		
    	 }
    	 catch(Exception e)
    	 {
    		
    	 }
    	 return -1;
    }
	

	public int printForm(boolean checkStatus) throws UnsupportedEncodingException {
		super.printForm();
		requestQueue.addRequest(getBuffer().toString().getBytes(charSet));
		clearBuffer();
		// With checkStatus, polls the status after printing, using the same bit rules as
		// printerResults().
		if(checkStatus)
		{
    		byte[] out = new byte[8];
    		byte[] writeData = new byte[]{(byte)0x1B,0x66};
    		blockingTimeout = 5000;
    		long t1 = System.currentTimeMillis();
    		Thread checkTimer = null;
    		while ((System.currentTimeMillis() - t1) < blockingTimeout) {  // Response Wait
    			requestQueue.addRequest(writeData);
    			try {
    				out[0] = 0x0F;
    				Thread.sleep(100);
    				if(connection == null) {
    					checkTimer = new Thread(new TimeOutChecker(writeData, blockingTimeout));
    					checkTimer.start();
    				}
    				int readVal = readByteData(out);
    				if(checkTimer != null && checkTimer.isAlive()) {
						checkTimer.interrupt();
						checkTimer = null;
					}

    				if (readVal <= 0) return 256;		// Print read error

    				statusVal = (int)out[readVal - 1];

    				statusVal &= 0x0F;

    				if ((statusVal & 0x01) > 0) {		// When Busy Status
    					// Busy restarts the 5000 ms deadline, so a printer that stays busy keeps
    					// the loop running.
    					t1= System.currentTimeMillis();
    					Thread.sleep(500);
    				} else if ((statusVal & 0x0E) > 0) {		// When Error Status

    					if ((statusVal & 0x08) > 0) {			// No Paper Status
    						return 8;
    					} else if ((statusVal & 0x04) > 0 && (statusVal & 0x02) > 0) {	// No Ribbon
    						return 4;
    					} else if ((statusVal & 0x02) > 0) {	// Not Correct Ribbon
    						return 2;
    					} else {
    						return 16;
    					}
    				}

    				if ((statusVal & 0x0F) == 0) {
    					return 0; // Success
    				}

    			} catch (Exception e) {
    				return -1; // Print write error
    			}
    		}
    		return 0;
				
		}
		return 0;
	}
	
	private int SearchNextAi(String bcData)
	{
		// 200 is a sentinel above any expected position; if unchanged, the whole remaining string
		// is taken.
		int tempCount = 200;
		for(int i = 0; i < gs1cmd.getAiTotalLength(); i++)
		{
			int FindAi = bcData.indexOf(gs1cmd.getAiString(i));
			// Matches at index 0 to 3 are ignored, so the current AI's own digits and a short data
			// start are not taken as the next AI.
			if(FindAi != 0 && FindAi != -1)
			{
				if(FindAi >= 4)
				{
					if(FindAi < tempCount)
					{
						tempCount = FindAi;
					}				
				}				
			}			
		}
		
		if(tempCount == 200)
		{
			tempCount = bcData.length();
		}
		return tempCount;
	}
	
	
	/**
	 * <p>Prints Gs1 Barcode. Data not starting with "[" is split into bracketed AIs first.</p>
	 * 
	 * @param opt
	 *             Not used
	 * @param rotation
	 *             Rotation
	 * @param Height
	 *             Barcode Height.
	 * @param width
	 *            Module width
	 * @param Ratio
	 *             Ratio
	 * @param position
	 *             Position
	 * @param data
	 *             Printing Data
	 * @return 0 : Success, -1 : data could not be split
	 */
	
	public int printGS1(int opt, String rotation, int Height, int width, int Ratio, int position, String data) {
		// Data already in bracketed AI form is passed through unchanged.
		if(data.startsWith("[") == true)
		{
			userString("B " + rotation + " " + Height + " " + width + " " + Ratio + " " + position + " " + data, true);
		}
		else
		{
			gs1Buffer = new StringBuffer();
					
			int Length = data.length();
			int gs1SplitCount = 0;
			int gs1GLOBALSPLITCOUNT = 20;
			
			String tempString = null;
			String tempString2 = null;
			
			while(Length > 0)
			{			        
				for(int i = 0; i < gs1cmd.getAiTotalLength();)
				{
					if(data.startsWith(gs1cmd.getAiString(i)) == true)
					{
						// variable-length data runs up to the next AI
						if(gs1cmd.getAiDataLength(i) == 100)
						{
							if(data.startsWith("91") == true && data.length() == 19)
							{
								// AI 91 is only split when the data is exactly 19 characters: 2
								// for the AI plus 17 for the data.
								if(data.length() == 19)
								{
									tempString = data.substring(0, gs1cmd.getAiStringLength(i));								
									gs1Buffer.append("[" + tempString + "]");

									// Removes the AI prefix just appended.
									data = data.substring(tempString.length());
								
									tempString = data.substring(0, 17);
								}							
							}
							else
							{
								tempString = data.substring(0, gs1cmd.getAiStringLength(i));							
								gs1Buffer.append("[" + tempString + "]");

								data = data.substring(tempString.length());

								tempString = data.substring(0, SearchNextAi(data));
							}
							gs1Buffer.append(tempString);
							data = data.substring(tempString.length());
							Length = data.length();
						}
						else
						{
							tempString = data.substring(0, gs1cmd.getAiStringLength(i));	
							
							// If fewer characters remain than the fixed length needs, the rest is
							// appended without brackets and splitting ends.
							if(tempString.length() + gs1cmd.getAiDataLength(i) > data.length())
							{
								gs1Buffer.append(data);
								Length = Length - data.length();
								break;
							}

							gs1Buffer.append("[" + tempString + "]");

							tempString2 = data.substring(tempString.length());

							tempString = tempString2.substring(0, gs1cmd.getAiDataLength(i));	
							gs1Buffer.append(tempString);
							data = tempString2.substring(tempString.length());
							Length = data.length();
						}
						break;
					}
					else
					{
						i++;
					}
				}
				// More than 20 passes, e.g. from input that matches no AI, aborts with -1 rather
				// than looping forever.
				gs1SplitCount++;
				if(gs1SplitCount > gs1GLOBALSPLITCOUNT)
				{
					return -1;
				}
			}	

			// Sends the same B command as above, with the rebuilt bracketed data.
			userString("B " + rotation + " " + Height + " " + width + " " + Ratio + " " + position + " " + gs1Buffer, true);
		}
		return 0;
	}
	/*
	 * @deprecated replaced by {@link printForm}.
	 */
	@Deprecated
	public void sendPrinter() throws UnsupportedEncodingException {
		
	}
	
}
