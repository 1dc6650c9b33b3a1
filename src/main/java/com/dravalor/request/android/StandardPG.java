/*
 * Drives an IC-card and magnetic-stripe reader over a printer connection and reports each read to
 * an Android Handler as numbered messages. readICR starts an MSRReaderThread on a new thread. With
 * a DeviceConnection, that thread only collects raw bytes until the stream goes quiet. Without
 * one, it runs a command/response exchange: wait for the card, request its data, then send a
 * closing command, with bypass mode switched on around each exchange. Commands are framed and
 * queued on a RequestQueue, and replies are read back through readByteData. Shared fields such as
 * isICR, isERR, errCode, bBCCerror, szFinalBuffer and exitForce carry state between the reader
 * thread and the helpers, so the Handler should be set before readICR.
 */
package com.dravalor.request.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dravalor.jpos.command.ESCPOS;
import com.dravalor.jpos.request.BlockingReadICR;
import com.dravalor.jpos.request.RequestQueue;
import com.dravalor.jpos.request.TimeOutStripe;
import com.dravalor.port.android.DeviceConnection;
import com.dravalor.port.android.USBPortConnection;
import com.dravalor.port.android.WiFiPortConnection;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class StandardPG {
    /**
     * Compile-time false, so the if(DEBUG) log calls never run.
     */
    private static final boolean DEBUG = false;
    /**
     * Size of every receive buffer; if replies pile up past it, System.arraycopy throws, and the
     * receive loops catch that and return -1.
     */
    private static final int MSG_SIZE_MAX = 2062;

    /**
     * Bundle keys under which the two-argument parsingICRData stores the raw packet and its
     * length.
     */
    public static final String rawData = "RawData";
    public static final String rawDataSize = "RawDataSize";
    public static final String errorMsg = "ErrorMessage";

    public static final String track1 = "track1";
    public static final String track2 = "track2";
    public static final String track3 = "track3";

    String TAG = "standardPG";
    /**
     * Milliseconds; readByteData adds 3000 to it for the blocking read and the watchdog, and uses
     * it as is for the USB device timeout.
     */
    private int totalStripeTimeout = 5000;
    /**
     * Written only by readWaitNonBlock and sent as arg1 of the completion message.
     */
    private int iTotalReadSize = 0;
    private java.lang.Thread icrThread;
    /**
     * Cleared by startICRTask and set by killICRTask; the reader thread polls it to stop after
     * card events and inside readWaitNonBlock.
     */
    private boolean exitForce;

    private boolean bBypassEnabled = false;
    /**
     * Command bytes that setBypass queues to switch bypass mode on or off.
     */
    private byte[] enableICRCmd = {0x1b, 0x5b, 0x49, 0x01};
    private byte[] disableICRCmd = {0x1b, 0x5b, 0x49, 0x00};

    private RequestQueue requestQueue;
    private Handler handler;
    /**
     * isICR picks the IC-card branch and message 6 over 7, and is set only by CheckStatus; isERR
     * is raised when a reply carries 'N' at byte 3.
     */
    private boolean isICR, isERR;
    /**
     * errCode holds bytes 7 and 8 of an 'N' reply; readsize holds the bytes gathered by the latest
     * receive loop.
     */
    private int errCode, readsize;
    private boolean bCancelIt;
    private boolean bBCCerror;
    private String hexData;
    /**
     * szRep is reallocated by each SendCmd, SendRecvCmd and RecvCmd; szFinalBuffer is the payload
     * parsed at the end of the reader thread.
     */
    private byte[] szRep;
    private byte[] szFinalBuffer;

    private ESCPOS escpos;

    private static StandardPG standardPG = null;

    private DeviceConnection connection = null;

    /**
     * Used only by getInstance; without a connection, readByteData falls back to BlockingReadICR
     * and the reader thread takes the command/response path.
     */
    private StandardPG() {
    	isICR = true;
        isERR = false;
        errCode = 0;
        escpos = new ESCPOS();
        requestQueue = RequestQueue.getInstance();
        readsize = 0;
    }

    /**
     * Shares the connection's own queue, and a non-null connection sends the reader thread down
     * the raw readWaitNonBlock path.
     */
    public StandardPG(DeviceConnection connection) {
        isICR = true;
        isERR = false;
        errCode = 0;
        escpos = new ESCPOS();
        requestQueue = connection.getQueue();
        this.connection = connection;
    }

    /**
     * Only queues the command and records the mode; always returns 0.
     */
    private int setBypass(boolean enable) {
        if(enable) {
            requestQueue.addRequest(enableICRCmd);
            bBypassEnabled = true;
        }
        else {
            requestQueue.addRequest(disableICRCmd);
            bBypassEnabled = false;
        }
        return 0;
    }

    public void setTimeOut(int timeOut){
        totalStripeTimeout = timeOut;
    }

    public long getTimeOut(){
        return totalStripeTimeout;
    }

    /**
     * Built lazily on first call and without a connection; after releaseInstance clears it, the
     * next call builds a fresh one.
     */
    public static StandardPG getInstance() {
        if (standardPG == null) {
            standardPG = new StandardPG();
        }
        return standardPG;
    }

    /**
     * Stops any running read first, which can block for about half a second, then drops the static
     * reference.
     */
    public void releaseInstance() throws InterruptedException {
        cancelICR();
        standardPG = null;
    }

    /**
     * Returns 0 at once; the outcome arrives later through the Handler.
     */
    public int readICR() throws InterruptedException, IOException {
           startICRTask();
        return 0;
    }

    /**
     * bCancelIt makes a failed receive report message 8 rather than 12; the 200 ms sleep follows
     * the thread kill before control returns.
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

    /**
     * Frames and queues the buffer; the result is zepePG_Send's, which is always 0.
     */
    public int userWrite(byte[] buffer) {
        int retValue = zepePG_Send(buffer.length, buffer);
        return retValue;
    }

    /**
     * With isqueue true the buffer is queued unframed; either way the return value is 0.
     */
    public int userWrite(byte[] buffer, boolean isqueue) {
        int numBytes = 0;
        if(isqueue) {
            requestQueue.addRequest(buffer);
        }
        else{
            numBytes = zepePG_Send(buffer.length, buffer);
        }
        return numBytes;
    }

    /**
     * Reads one framed reply (up to five reads) and copies it out, so buffer must hold at least
     * the reply length; on failure len is -1, nothing is copied and -1 is returned.
     */
    public int userRead(byte[] buffer) {
        byte[] readBuf = new byte[MSG_SIZE_MAX];
        int len = 0;
        len = zepePG_Receive(readBuf);
        for(int i=0; i<len; i++)
            buffer[i] = readBuf[i];
        return len;
    }

    public void setExitForce(boolean b) throws InterruptedException {
        exitForce = b;
    }

    /**
     * Acts only on a live thread: it raises exitForce, gives the thread 300 ms to notice, then
     * interrupts it to break a blocking read or sleep. Returns whether it did so.
     */
    private boolean killICRTask() throws InterruptedException {
        boolean success = false;
        if((icrThread != null) && (icrThread.isAlive())) {
            setExitForce(true);
            Thread.sleep(300);
            icrThread.interrupt();
            success = true;
        }
        return success;
    }

    /**
     * The catch exists only because setExitForce declares InterruptedException; a new thread
     * object is created for each read.
     */
    private void startICRTask() {
        try {
            setExitForce(false);
            icrThread = new java.lang.Thread(new MSRReaderThread());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        icrThread.start();

    }

    /**
     * Queues the ESCPOS DLE_EOT(1) request through the two-argument addRequest, passing false.
     */
    private void sendPrinterStatus() {
        requestQueue.addRequest(escpos.DLE_EOT(1), false);
    }

    /**
     * One read session per thread; both paths meet in the shared result handling at the end of
     * run.
     */
    class MSRReaderThread implements Runnable {
        /**
         * Chunk size for each connection.read in readWaitNonBlock.
         */
        private final int bufSize = 512;
        /**
         * Gate for the final parse: set by readWaitNonBlock when data goes quiet, by the command
         * path when the exchange ends, or by TimeChecker.
         */
        private boolean exitRead;

        @Override
        public void run() {
            exitRead = false;
            try {
                byte[] buffer = new byte[bufSize];
                if(connection != null)
                    readWaitNonBlock(buffer);
                else{
                    // Command path: reset per-read flags, since isICR can later only be set true
                    // by CheckStatus.
                    isERR = false;
                    isICR = false;
                    bCancelIt = false;
                    // reading started
                    handler.sendEmptyMessage(2);
                    if(DEBUG) Log.i(TAG, "MSR reading start(waiting card)");
                    isERR = false;
                    bBCCerror = false;
                    // No command precedes this receive; the first reply is awaited as the card
                    // event. RecvCmd gives -2 for the bare 0xFD 0xFE answer, -1 for no data or a
                    // wrong start byte, else 0.
                    setBypass(true);
                    int iRet = RecvCmd();
                    if(iRet != 0) {
                        if(iRet == -1) {
                            if(bCancelIt)
                                handler.sendEmptyMessage(8); // canceled by user
                            else
                                handler.sendEmptyMessage(12); // read failed
                        }
                        if(iRet == -2)
                            handler.sendEmptyMessage(13); // device answered 0xFD 0xFE
                        // Bypass is switched off before every return so the device is not left in
                        // bypass mode.
                        setBypass(false);
                        return;
                    }
                    setBypass(false);
                    // An 'N' reply: report code 9 with errCode, sound the failure buzzer and clear
                    // the code for the next read.
                    if(isERR) {
                        Message msg = handler.obtainMessage();
                        msg.what = 9; // error response, code in arg1
                        msg.arg1 = errCode;
                        handler.sendMessage(msg);
                        SetBuzzer(false);
                        errCode = 0;
                        return;
                    }
                    if(isICR) {
                        handler.sendEmptyMessage(3); // card inserted
                        if(exitForce == true) {
                            if(DEBUG) Log.i(TAG, "User Canceled Operation after Card Inserted");
                            handler.sendEmptyMessage(8); // canceled by user
                            return;
                        }
                        else {
                            isERR = false;
                            bBCCerror = false;
                            // SendCmd only queues this command; RecvCmd then reads the answer, and
                            // an 'I' reply is reshaped into szFinalBuffer by zepePG_Receive.
                            byte[] msg = {0x34, 0x33};
                            setBypass(true);
                            SendCmd(msg, msg.length);
                            if(RecvCmd() != 0) {
                                handler.sendEmptyMessage(bCancelIt ? 8 : 12);
                                SetBuzzer(false);
                                setBypass(false);
                                return;
                            }
                            setBypass(false);

                            if(isERR) {
                                Message msgMsg = handler.obtainMessage();
                                msgMsg.what = 9;
                                msgMsg.arg1 = errCode;
                                handler.sendMessage(msgMsg);
                                SetBuzzer(false);
                                errCode = 0;
                                return;
                            }

                            handler.sendEmptyMessage(4); // card data received
                            if(exitForce == true) {
                                if(DEBUG) Log.i(TAG, "User Canceled Operation after Card SWiped");
                                handler.sendEmptyMessage(8); // canceled by user
                                return;
                            } else {
                                // bBCCerror was set by checkBCC during the receive just done.
                                if(bBCCerror == true) {
                                    handler.sendEmptyMessage(11); // BCC error
                                    SetBuzzer(false);
                                    bBCCerror = false;
                                    return;
                                }
                                if(isICR) {
                                    // SendRecvCmd queues the closing command and waits for its
                                    // reply in one call.
                                    byte[] msgEnd = {0x34, 0x31};
                                    isERR = false;
                                    setBypass(true);
                                    iRet = SendRecvCmd(msgEnd, msgEnd.length);
                                    if(iRet != 0) {
                                        handler.sendEmptyMessage(bCancelIt ? 8 : 12);
                                        SetBuzzer(false);
                                        setBypass(false);
                                        return;
                                    }
                                    setBypass(false);

                                    if(isERR) {
                                        Message msgMsg = handler.obtainMessage();
                                        msgMsg.what = 9;
                                        msgMsg.arg1 = errCode;
                                        handler.sendMessage(msgMsg);
                                        SetBuzzer(false);
                                        errCode = 0;
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    else {
                        // Not an IC card; on this path szFinalBuffer was filled by the first
                        // RecvCmd if its reply carried 'M'.
                        handler.sendEmptyMessage(5); // magnetic card swiped
                    }
                    setBypass(false);
                    // Enables the shared parse below, which runs only for the command path or a
                    // quiet-ended raw read.
                    exitRead = true;
                }


                // Reached on both paths. On the DeviceConnection path szFinalBuffer holds the
                // bytes collected by readWaitNonBlock.
                if(isERR) {
                    // On the raw path nothing in this thread sets isERR or bBCCerror, so these
                    // checks act on values left by earlier calls.
                    Message msgMsg = handler.obtainMessage();
                    msgMsg.what = 9;
                    msgMsg.arg1 = errCode;
                    handler.sendMessage(msgMsg);
                    SetBuzzer(false);
                    errCode = 0;
                    return;
                }

                if(bBCCerror) {
                    handler.sendEmptyMessage(11);
                    SetBuzzer(false);
                    bBCCerror = false;
                    return;
                }

                // On the command path this is the value left by an earlier raw read, 0 if none
                // ran.
                int iTotalSize = iTotalReadSize;

                // exitRead stays false when readWaitNonBlock ended on exitForce, so a cancelled
                // raw read posts nothing.
                if(exitRead==true && handler !=null) {
                    // A null Bundle means the field count did not fit the card type, and it is
                    // reported as message 11 with isERR raised.
                    Bundle data = parsingICRData(szFinalBuffer,szFinalBuffer.length);
                    if(data!=null) {
                        //message send to UI ThreadHandler
                        Message msgMsg = handler.obtainMessage();
                        if(isICR)
                            msgMsg.what = 6; // IC card read complete
                        else
                            msgMsg.what = 7; // magnetic card read complete
                        // The same Bundle goes in both data and obj, with the byte count in arg1;
                        // the success buzzer follows.
                        msgMsg.setData(data);
                        msgMsg.obj = data;
                        msgMsg.arg1 = iTotalSize;
                        handler.sendMessage(msgMsg);
                        SetBuzzer(true);
                    }
                    else{
                        handler.sendEmptyMessage(11);
                        SetBuzzer(false);
                        isERR = true;
                    }
                }
            } catch (Exception e) {
                // Any exception, including the InterruptedException from killICRTask, ends the
                // thread here with only a log line and no Handler message.
                Log.e(TAG, "doInBackground() " + e.getMessage());
            }
        }

        /**
         * Once run, it polls every 25 ms and sets exitRead once more than 100 ms have passed since
         * construction; an interrupt ends it through the catch.
         */
        class TimeChecker implements Runnable {
            final String TAG = "TimeChecker";
            long startTime = 0;
            public TimeChecker(){
                startTime = System.currentTimeMillis(); //check started time
            }
            public void run() {
                boolean isRun = true;
                while(isRun) {
                    try {
                        long elapsedTime = System.currentTimeMillis() - startTime;
                        if(elapsedTime > 100) {
                            exitRead = true;
                            isRun = false;
                        }
                        Thread.sleep(25);
                    }catch (Exception e) {
                        Log.e(TAG, "run() :" + e.getMessage());
                        break;
                    }
                }
            }
        }

        /**
         * Returns once at least one byte has arrived and then reads return nothing for over 100
         * ms. Before the first byte it spins until exitForce is set. Byte counts are summed and
         * the data is appended to szFinalBuffer.
         */
        protected void readWaitNonBlock(byte[] buffer) throws IOException, InterruptedException {
            iTotalReadSize = 0;
            szFinalBuffer = new byte[0];
            boolean blankFlag = true;
            long startTime = 0;
            while(true) {
                // A return of 0 or less counts as "no data this pass" for the quiet timer below.
                int readSize = connection.read(buffer);
                if(readSize > 0) {
                    if(blankFlag){
                        blankFlag = false;
                    }
                    // Reset on every chunk, so the 100 ms is measured from the last data. Example:
                    // chunks at 0 ms and 40 ms, then nothing, returns on the first empty pass
                    // after 140 ms.
                    startTime = System.currentTimeMillis();
                    // Growing by exact size keeps szFinalBuffer.length equal to iTotalReadSize,
                    // which the final parse relies on.
                    byte[] grown = new byte[iTotalReadSize + readSize];
                    System.arraycopy(szFinalBuffer, 0, grown, 0, iTotalReadSize);
                    System.arraycopy(buffer, 0, grown, iTotalReadSize, readSize);
                    szFinalBuffer = grown;
                    iTotalReadSize += readSize;
                }
                // data stopped arriving for more than 100 ms
                if(!blankFlag && (readSize <= 0) && (System.currentTimeMillis()-startTime) > 100) {
                    exitRead = true;
                    return;
                }
                // Leaving by exitForce keeps exitRead false; only this exit reaches the log line.
                if(exitForce)
                    break;
            }
            Log.d(TAG, "readWaitNonBlock=" + iTotalReadSize);
        }
    }

    /**
     * Returns one hex digit of the byte treated as unsigned. Example: byte -81 becomes 175, giving
     * 'A' for the high digit (10) and 'F' for the low one (15).
     */
    private char uplow(byte c, boolean up) {
        int n = c;
        if(n < 0 ) n += 256;
        int num = up ? n/16 : n%16;
        char value = 0;
        if (num>9) {
            switch(num) {
                case 10 : value='A'; break;
                case 11 : value='B'; break;
                case 12 : value='C'; break;
                case 13 : value='D'; break;
                case 14 : value='E'; break;
                case 15 : value='F'; break;
            }
        }
        else
            value = (char)(num + 48);
        return value;
    }

    /**
     * Each byte becomes two hex digits and a space. A CRLF precedes every 8th byte and another
     * every 16th, so byte 0 is preceded by two.
     */
    private String getHexString(byte[] cmd, int size) {
        StringBuffer stringBuffer = new StringBuffer();
        for(int i=0; i<size; i++) {
            if(i%8 == 0)
                stringBuffer.append("\r\n");
            if(i%16 == 0)
                stringBuffer.append("\r\n");
            stringBuffer.append(uplow(cmd[i], true));
            stringBuffer.append(uplow(cmd[i], false));
            stringBuffer.append(" ");
        }
        return stringBuffer.toString();
    }

    /**
     * Needs at least five bytes. Bit 0x02 of byte 4 sets isICR, but nothing here clears it, and
     * the result is always 0.
     */
    private int CheckStatus(byte[] szRep) throws UnsupportedEncodingException {
        byte info = szRep[4];
        if(DEBUG) Log.i(TAG, "Status information=" + info);

        if((szRep[4] & 0x02) > 0)
            isICR = true;

        return 0;
    }

    /**
     * -1 only when byte 0 is not 0x02. Example: error bytes 0x01 0x02 give errCode 258; bytes are
     * signed, so one of 0x80 or above adds a negative amount.
     */
    private int CheckResponse(byte[] szRep) throws UnsupportedEncodingException {
        if(szRep[0] != 0x02)
            return -1;
        if(szRep[3] == 'N') {
            isERR = true;
            errCode = (szRep[7] << 8) + szRep[8];
        }
        return 0;
    }

    /**
     * Resets szRep, then queues the framed message; returns zepePG_Send's 0.
     */
    private int SendCmd(byte[] msg, int size) throws UnsupportedEncodingException {
        szRep = new byte[MSG_SIZE_MAX];
        int numSend = zepePG_Send(size, msg);
        return numSend;
    }

    /**
     * Unlike RecvCmd, the reply goes through zepePG_SendReceive, which leaves szFinalBuffer
     * unchanged.
     */
    private int SendRecvCmd(byte[] msg, int size) throws UnsupportedEncodingException {
        szRep = new byte[MSG_SIZE_MAX];
        int numRec = zepePG_SendReceive(size, msg, szRep);
        if(numRec > 0) {
            if(numRec==2 && ((szRep[0] & 0xff) == 0xfd) && ((szRep[1] & 0xff) == 0xfe))
                return -2;
            if(CheckResponse(szRep) != 0)
                return -1;
            return CheckStatus(szRep);
        }
        return -1;
    }

    /**
     * Same checks as SendRecvCmd, but no command is sent first; an 'I' or 'M' reply also refills
     * szFinalBuffer.
     */
    private int RecvCmd() throws UnsupportedEncodingException {
        szRep = new byte[MSG_SIZE_MAX];
        int numRec = zepePG_Receive(szRep);
        if(numRec > 0) {
            if(numRec==2 && ((szRep[0] & 0xff) == 0xfd) && ((szRep[1] & 0xff) == 0xfe))
                return -2;
            if(CheckResponse(szRep) != 0)
                return -1;
            return CheckStatus(szRep);
        }
        return -1;
    }

    /**
     * XORs every byte from index 1 to the second-to-last of the whole array and compares the
     * result with the last one. Example: {0x02,0x01,0x03,0x02} gives 0x01^0x03=0x02, a match, so
     * 0.
     */
    private int checkBCC(byte[] data) {
        bBCCerror = false;
        byte bcc = 0;
        for(int i=1; i<data.length-1; i++)
            bcc ^= data[i];
        if(bcc == data[data.length-1])
            return 0;
        bBCCerror = true;
        return -1;
    }

    /**
     * A bLength of 0 means the whole data array. The frame is a 3-byte prefix, a 2-byte length of
     * size+5, 0x02, a 2-byte size, the payload, 0x03 and an XOR of bytes 6 through the 0x03.
     * Example: payload {0x34,0x33} gives 12 bytes, with length bytes 0,7 and XOR 0x06.
     */
    private int zepePG_SendReceive(int bLength, byte[] data, byte[] Resp) {
        int byteSent, size;
        int bReceived = 0;
        int bResplen = 0;
        byte[] RecvBuf = new byte[MSG_SIZE_MAX];
        byte[] RespBuf = new byte[MSG_SIZE_MAX];
        int retry;

        if (bLength == 0)
            size = data.length;
        else
            size = bLength;
        byte[] MsgBuf = new byte[size+10];

        MsgBuf[0] = 0x1b;
        MsgBuf[1] = 0x5b;
        MsgBuf[2] = 0x42;
        MsgBuf[3] = (byte)((size+5) / 256);
        MsgBuf[4] = (byte)((size+5) % 256);
        MsgBuf[5] = 0x02;
        MsgBuf[6] = (byte)(size / 256);
        MsgBuf[7] = (byte)(size % 256);

        for (int i = 0; i < size; i++)
            MsgBuf[i+8] = data[i];
        MsgBuf[MsgBuf.length - 2] = 0x03;

        byte xbcc = 0;
        for (int i=0; i<size+3; i++)
            xbcc ^= MsgBuf[i+6];
        MsgBuf[MsgBuf.length - 1] = xbcc;

        // Each pass does one read; once more than four bytes are in, bytes 1–2 give dataSize. A
        // 0x02 reply is complete at dataSize+5 bytes ending in 0x03 before the XOR byte; any other
        // reply is complete at dataSize+2; four or fewer bytes stop at once, so the two-byte 0xFD
        // 0xFE answer returns 2.
        requestQueue.addRequest(MsgBuf);
        try {
            readsize = 0;
            Thread tTimer = null;
            for(retry=0; retry<5; retry++)  {
                if(connection==null) {
                    // The watchdog is created only when there is no connection, and it is
                    // interrupted after the read if still alive.
                    tTimer = new Thread(new TimeOutStripe(null, totalStripeTimeout + 3000)); //create watchDogTimer thread
                    tTimer.start();//run watchDogTimer thread
                }
                byteSent = readByteData(RecvBuf);
                if(tTimer!=null && tTimer.isAlive())
                    tTimer.interrupt();
                if(byteSent < 0)
                    return -1;
                System.arraycopy(RecvBuf, 0, RespBuf, bReceived, byteSent);
                bReceived += byteSent;
                readsize = bReceived;
                if (bReceived > 4) {
                    int dataSize = RespBuf[1] & 0xff;
                    dataSize = dataSize * 256 +(RespBuf[2] &  0xff);
                    if(RespBuf[0] == 0x02) {
                        if(RespBuf[0] == 0x02 && readsize == (dataSize + 5) && RespBuf[readsize-2] == 0x03) {
                            checkBCC(RespBuf);
                            if(RespBuf[3] == 'N') {
                                isERR = true;
                                errCode = (RespBuf[7] << 8) + RespBuf[8];

                            }
                            break;
                        }
                    }
                    else if(readsize == (dataSize + 2)) {
                        break;
                    }
                }
                else
                    break;
            }
        }
        catch (Exception e) {
            return -1;
        }
        // Resp must hold readsize bytes; an incomplete reply after five reads is still copied and
        // returned.
        for(int i=0; i<readsize; i++)
            Resp[i] = RespBuf[i];
        bResplen = readsize;
        return bResplen;
    }

    private int zepePG_Send(int bLength, byte[] data) {
        int size;

        if (bLength == 0)
            size = data.length;
        else
            size = bLength;
        byte MsgBuf[] = new byte[size+10];

        MsgBuf[0] = 0x1b;
        MsgBuf[1] = 0x5b;
        MsgBuf[2] = 0x42;
        MsgBuf[3] = (byte)((size+5 )/ 256);
        MsgBuf[4] = (byte)((size+5) % 256);
        MsgBuf[5] = 0x02;
        MsgBuf[6] = (byte)(size / 256);
        MsgBuf[7] = (byte)(size % 256);

        for (int i = 0; i < size; i++)
            MsgBuf[i+8] = data[i];
        MsgBuf[MsgBuf.length - 2] = 0x03;

        byte xbcc = 0;
        for (int i=0; i<size+3; i++)
            xbcc ^= MsgBuf[i+6];
        MsgBuf[MsgBuf.length - 1] = xbcc;

        requestQueue.addRequest(MsgBuf);
        return 0;
    }

    /**
     * Same receive loop as zepePG_SendReceive, but complete 'I' and 'M' replies are also reshaped
     * into szFinalBuffer.
     */
    private int zepePG_Receive(byte[] Resp) {
        int byteSent;
        int bReceived = 0;
        byte[] RecvBuf = new byte[MSG_SIZE_MAX];
        byte[] RespBuf = new byte[MSG_SIZE_MAX];
        int retry;


        try {
            readsize = 0;
            Thread tTimer = null;
            for(retry=0; retry<5; retry++)  {
                if(connection==null) {
                    tTimer = new Thread(new TimeOutStripe(null, totalStripeTimeout + 3000)); //create watchDogTimer thread
                    tTimer.start();//run watchDogTimer thread
                }
                byteSent = readByteData(RecvBuf);
                if(tTimer!=null && tTimer.isAlive())
                    tTimer.interrupt();
                if(byteSent < 0)
                    return -1;
                System.arraycopy(RecvBuf, 0, RespBuf, bReceived, byteSent);
                bReceived += byteSent;
                readsize = bReceived;
                if (bReceived > 4) {
                    int dataSize = RespBuf[1] & 0xff;
                    dataSize = dataSize * 256 +(RespBuf[2] &  0xff);
                    if(RespBuf[0] == 0x02) {
                        if(RespBuf[0] == 0x02 && readsize == (dataSize + 5) && RespBuf[readsize-2] == 0x03) {
                            if(RespBuf[3] == 'I') {
                                checkBCC(RespBuf);
                                // 'I' layout: two NULs, the bytes from index 7 up to the one
                                // before the 0x03, two NULs, then the 0x03. Example: 20 bytes give
                                // 16, with RespBuf[7..17] at 2..12. With no NUL in the payload,
                                // this splits into 3 fields, which the IC branch of parsingICRData
                                // accepts.
                                byte data2[] = new byte[bReceived - 4];
                                data2[0] = 0x0;
                                data2[1] = 0x0;
                                int i;
                                for (i=0; i < bReceived - 9; i++)
                                    data2[i+2] = RespBuf[i+7];
                                data2[i+2] = 0x0;
                                data2[i+3] = 0x0;
                                data2[i+4] = RespBuf[bReceived - 2];
                                parsingICRData(data2);
                                szFinalBuffer = new byte[data2.length];
                                for(int j=0; j<data2.length; j++)
                                    szFinalBuffer[j] = data2[j];
                            }
                            else if(RespBuf[3] == 'M') {
                                checkBCC(RespBuf);
                                // 'M' layout: one NUL, then bytes 13 through the closing 0x03.
                                // Example: 20 bytes give 7.
                                byte data2[] = new byte[bReceived - 13];
                                data2[0] = 0x0;
                                for (int i=0; i < bReceived -14; i++)
                                    data2[i+1] = RespBuf[i+13];
                                parsingICRData(data2);
                                szFinalBuffer = new byte[data2.length];
                                for(int i=0; i<data2.length; i++)
                                    szFinalBuffer[i] = data2[i];
                            }
                            else if(RespBuf[3] == 'N') {
                                isERR = true;
                                errCode = (RespBuf[7] << 8) + RespBuf[8];

                            }
                            break;
                        }
                    }
                    else if(readsize == (dataSize + 2)) {
                        break;
                    }
                }
                else
                    break;
            }
        }
        catch (Exception e) {
            return -1;
        }
        for(int i=0; i<readsize; i++)
            Resp[i] = RespBuf[i];
        return readsize;
    }

    /**
     * Splits the packet at ETX and then at NUL into up to three track strings.
     *
     * @param Packet
     * @return track strings, unused entries are null
     */
    private static String[] parsingICRData(byte[] Packet) {
        // Splits at 0x03 and then at NUL, skipping field 0, which is empty because packets start
        // with NUL. String.split drops trailing empty fields; 1 field, or more than 4, leaves all
        // three entries null.
        byte[] strem1 = new byte[1];
        byte etx = 0x03;
        byte[] strem2 = new byte[1];
        strem2[0] = etx;

        String srcString = new String(Packet);
        String[] strEtx = srcString.split(new String(strem2));
        String[] strTmp = strEtx[0].split(new String(strem1));

        String[] strBuf = new String[3];
        switch (strTmp.length) {
            case 1: // null char is not inserted
                break;
            case 2:
                strBuf[0] = strTmp[1];
                break;
            case 3:
                strBuf[0] = strTmp[1];
                strBuf[1] = strTmp[2];
                break;
            case 4: //all data exist track1~3
                strBuf[0] = strTmp[1];
                strBuf[1] = strTmp[2];
                strBuf[2] = strTmp[3];
                break;
        }

        return strBuf;
    }

    /**
     * Wraps the raw packet in a Bundle when its field count fits the card type.
     *
     * @param Packet
     * @param length
     * @return the bundle, or null if the packet does not fit
     */
    private Bundle parsingICRData(byte[] Packet, int length) {
        byte[] strem1 = new byte[1];
        byte etx = 0x03;
        byte[] strem2 = new byte[1];
        strem2[0] = etx;
        int trackIndex;

        Bundle bundle = new Bundle();

        String srcString = new String(Packet);

        String[] strEtx = srcString.split(new String(strem2));
        String[] strTmp = strEtx[0].split(new String(strem1));

        // Accepts 2 to 4 NUL-separated fields; an IC card needs exactly 3, while a magnetic card
        // takes any of 2, 3 or 4. The Bundle holds the unsplit packet.
        if( (strTmp.length == 4) || (strTmp.length == 3) || (strTmp.length == 2)){
            if(isICR) {    //ICR Card, USim Card
                if(strTmp.length == 3)
                {
                    bundle.putByteArray(rawData, Packet);
                    bundle.putInt(rawDataSize, length);
                    bundle.putString("ErrorMsg", "None");
                }
                else
                    return null;
            }
            else {     //MSR Card(Track 1/2/3)
                if(strTmp.length == 4) {
                    bundle.putByteArray(rawData, Packet);
                    bundle.putInt(rawDataSize, length);
                    bundle.putString("ErrorMsg", "None");
                }
                else if(strTmp.length == 3) {
                    bundle.putByteArray(rawData, Packet);
                    bundle.putInt(rawDataSize, length);
                    bundle.putString("ErrorMsg", "None");
                }
                else if(strTmp.length == 2){
                    bundle.putByteArray(rawData, Packet);
                    bundle.putInt(rawDataSize, length);
                    bundle.putString("ErrorMsg", "None");
                }
                else
                    return null;
            }
        }
        else
            return null;


        return bundle;
    }

    /**
     * Any other connection type returns -1, which the receive loops treat as failure.
     */
    private int readByteData(byte[] buffer) throws IOException, InterruptedException {
        if(connection==null){
            BlockingReadICR blockingRead = new BlockingReadICR(totalStripeTimeout + 3000);
            return blockingRead.readData(buffer);
        }
        else if(connection instanceof WiFiPortConnection)
            return connection.readData(buffer);
        else if(connection instanceof USBPortConnection){
            connection.setDevTimeout(totalStripeTimeout);
            return connection.readData(buffer);
        }
        return -1;
    }

    /**
     * Builds an 8-byte command: two fixed bytes, frequency 50 and period 30 each stored low byte
     * first (0x32,0x00 and 0x1E,0x00), 1 for success or 2 for failure, then 0.
     */
    private void SetBuzzer(boolean value) throws UnsupportedEncodingException {
        byte msg[] = new byte[8];
        msg[0] = 0x35;
        msg[1] = 0x32;
        int freq = 50;
        byte lo = (byte)(freq & 0xff);
        byte ho =(byte)((freq >> 8) & 0xff);
        byte[] i_m = {ho,lo};
        int period = 30;
        lo = (byte)(period & 0xff);
        ho = (byte)((period >> 8) & 0xff);
        byte[] i_i = {ho,lo};

        msg[2] = i_m[1];
        msg[3] = i_m[0];
        msg[4] = i_i[1];
        msg[5] = i_i[0];

        if(value)
            msg[6] = 0x01;
        else
            msg[6] = 0x02;
        msg[7] = 0x00;
        setBypass(true);
        // The result only adds an early disable; bypass ends up off on both paths. The reply can
        // still raise isERR or isICR through SendRecvCmd.
        int iRet = SendRecvCmd(msg, msg.length);
        if(iRet != 0 ) {
            setBypass(false);
        }
        setBypass(false);
    }
}
