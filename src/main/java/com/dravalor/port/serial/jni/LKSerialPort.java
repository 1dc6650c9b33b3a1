/*
 * Opens a serial device through the SerialJNI native library and wraps the returned file
 * descriptor in input and output streams. It publishes those streams to PortMediator, where the
 * blocking readers fetch the input stream. connect first tries to make the device readable and
 * writable through su and chmod 666 when access is missing. disconnect waits for RequestQueue to
 * empty, closes both streams and then calls the native ClosePort.
 */
package com.dravalor.port.serial.jni;

import com.mimevo.jpos.request.RequestQueue;
import com.mimevo.port.PortMediator;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LKSerialPort {
	static{
		// The library is loaded when the class initialises, so OpenPort and ClosePort are bound
		// before any instance can call them.
		System.loadLibrary("SerialJNI");
	}
	
	private InputStream is;  
	private OutputStream os;
	private FileDescriptor fileDes;
	private boolean connected = false;
	
	public native FileDescriptor OpenPort(String path, int baudrate);
	public native void ClosePort();
	
	public LKSerialPort() {
	 }
	
	public long connect(String deviceName, int baudrate) throws IOException {
		File device = new File(deviceName);

        /* Check access permission */
        if (!device.canRead() || !(device.canWrite())) {
	        try {
	
		            /* Missing read/write permission, trying to chmod the file */
		            Process su;
		            su = Runtime.getRuntime().exec("/system/bin/su");
		            String cmd = "chmod 666 " + device.getAbsolutePath() + "\n"
		            + "exit\n";
		            su.getOutputStream().write(cmd.getBytes());
		            // The su route is accepted only if su exits with 0 and the device is then both
		            // readable and writable; otherwise it fails.
		            if ((su.waitFor() != 0) || !device.canRead()
		                    || !device.canWrite()) {
		                throw new SecurityException();
		            }
	        } catch (Exception e) {
	          	e.printStackTrace();
	            // Any failure in the permission step, including the one thrown just above, leaves
	            // connect as a bare SecurityException.
	            throw new SecurityException();
	        }
        }
       
        fileDes = OpenPort(device.getAbsolutePath(), baudrate);
        
		// A null descriptor from the native open gives -2, with no streams created and connected
		// left false; success returns 0.
		if (fileDes == null)
            return -2;
           
		PortMediator mediator = PortMediator.getInstance();
		
		is = new FileInputStream(fileDes);
		os = new FileOutputStream(fileDes);
		connected = true;
		
		// Publishing the streams here is what lets readers built later get this port's input
		// stream from PortMediator.
		mediator.setIs(is);
		mediator.setOs(os);
		
		return 0;
	} 

	
    public void disconnect() throws IOException, InterruptedException {

    	RequestQueue reqq = RequestQueue.getInstance();
    	int loopCnt = 0;
	
    	// wait up to 10 seconds for pending requests to drain
    	while (!reqq.isEmpty() && loopCnt < 10) {
    		Thread.sleep(1000);
    		loopCnt++;
    	}
	
    	// After the drain wait there is a fixed 2-second pause, so disconnect takes at least 2 s
    	// and up to about 12 s before closing.
    	Thread.sleep(2000);
	
    	if (os != null) {
    		os.close();
    		os = null;
    	}
    	if (is != null) {
		    is.close();
		    is = null;
    	}
        connected = false;
    	// Streams are closed before the native port is closed, and connected is already false by
    	// then.
    	ClosePort();
    }

    public InputStream getInputStream() throws IOException {
    	// Each call wraps the descriptor in a new stream and replaces the field, so the returned
    	// stream is not the one given to PortMediator.
    	if (fileDes != null) {
    		is = new FileInputStream(fileDes);
    	}
		return is;
	}
	
	/**
	 * Like getInputStream, this makes a new stream on the same descriptor whenever one is open,
	 * and otherwise returns the current field, which is null after disconnect.
	 */
	public OutputStream getOutputStream() throws IOException {
		if (fileDes != null) {
		    os = new FileOutputStream(fileDes);
		}
		return os;
	}

	public boolean isConnected(){
		return connected;
	}
	
}
