/*
 * Talks to a reader device through a RequestQueue: it wraps commands in framed packets, reads and
 * checks framed replies, and splits a reply into Track2 bytes and a trailing encoded block that it
 * reports to an Android Handler as messages. startWatching starts MSRReaderThread. With a WiFi or
 * USB DeviceConnection, that thread collects raw bytes until the line goes idle; with no
 * connection, it enables bypass, sends a timed read command and waits for the framed reply. The
 * caller and that thread share their results and state through instance fields such as
 * szFinalBuffer, Track2Data, encodedData, isERR, isICR and isExit. setHandler must be called
 * before stopWatching, and before startWatching when there is no connection, because those paths
 * post to the handler without a null check.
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

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Serves as both a process-wide instance from getInstance, which has no connection, and
 * per-connection instances from the public constructor; which kind is used decides how
 * readByteData reads.
 */
public class UPlusPG {


    /**
     * Created on first use by getInstance and dropped by releaseInstance; instances made with the
     * public constructor are not stored here.
     */
    private static UPlusPG standardPG = null;
    String TAG = "standardPG";

    /**
     * Read timeout in milliseconds, 10000 by default. The bypass read command carries it rounded
     * up to whole seconds, the blocking read waits 3000 ms longer, and USB reads use it as is.
     */
    private int totalStripeTimeout = 5000 * 2;

    /**
     * Set by killICRTask to end the readWaitNonBlock loop; startICRTask clears it before each new
     * reader thread.
     */
    private boolean exitForce;

    /**
     * Receives every status and result message, each identified by a plain int code in what.
     */
    private Handler handler;

    // 전송받은 Track2 PAN Data
    private String track2String;

    // 전송받은 Track2 PAN Data
    private byte[] Track2Data;

    // Track2 PAN Data length;
    private int Track2DataLen;

    // 전송받은 Track2 RSA Encrypted Data
    private byte[] encodedData;

    /**
     * Byte count gathered by readWaitNonBlock, sent as arg1 of the result message.
     */
    private int iTotalReadSize = 0;

    private static final boolean D = false;

    private String hexData;

    private Thread icrThread;

    //제거 가능한 길이
    private int removeLen;

    //시작 위치
    private int startPos;

    private boolean bBypassEnabled = false;

    /**
     * Queued by setBypass(true); disableICRCmd is the same prefix without the trailing 1.
     */
    private byte[] enableICRCmd = {0x1b, '['/*5b*/, 0x49, 1};
    private byte[] disableICRCmd = {0x1b, '['/*5b*/, 0x49};

    /**
     * Reply buffer of 2062 bytes, replaced by each SendCmd, SendRecvCmd and RecvCmd call before
     * use.
     */
    private byte[] szRep;

    //읽어들인 사이즈
    private int readsize = 0;

    /**
     * Set by CheckStatus when bit 0x02 of status byte 4 is set and cleared at the start of a
     * bypass read; it picks message 4 or 5 and result code 6 or 7.
     */
    private boolean isICR = true;
    /**
     * Raised on framing failures and NAK replies; run clears it before a read and sends message 9
     * when it is still set after a successful receive.
     */
    private boolean isERR = false;
    /**
     * Built from two NAK reply bytes as (b7 << 8) + b8 with signed bytes, so 0x01 and 0x02 give
     * 258; run sends it as arg1 of message 9 and then resets it to 0.
     */
    private int errCode = 0;

    /**
     * Offset of the Track2 length byte in szFinalBuffer; the Track2 bytes start right after it.
     */
    private int PRE_HEAD_SIZE = 7;

    /**
     * True while run waits for the bypass read reply, which makes stopWatching request printer
     * status and send a cancel. It starts true, so a stop before any read takes that path as well.
     */
    boolean isExit = true;


    /**
     * Bundle key names exposed as constants; parsingICRData writes its own literal keys instead.
     */
    public static final String rawData = "RawData";
    public static final String rawDataSize = "RawDataSize";
    public static final String track1 = "track1";
    public static final String track2 = "track2";
    public static final String track3 = "track3";
    public static final String errorMsg = "ErrorMessage";


    /**
     * The whole reply frame from the last read. readWaitNonBlock fills it from raw bytes, and
     * zepePG_Receive fills it for replies whose byte 3 is 0x4D or 0x49; run then checks and splits
     * it.
     */
    private byte[] szFinalBuffer;


    private RequestQueue requestQueue;
    private DeviceConnection connection;
    private ESCPOS escpos = new ESCPOS();

    /**
     * Runs TimeOutStripe alongside a blocking read when there is no connection; it is interrupted
     * once the read returns, and again in stopWatching.
     */
    private Thread tThread;


    /**
     * Used only by getInstance, so connection stays null and every read goes through
     * BlockingReadICR.
     */
    private UPlusPG() {
        requestQueue = RequestQueue.getInstance();

    }

    /**
     * Takes the queue from the connection, so framed commands go out on the same port that
     * readByteData reads.
     */
    public UPlusPG(DeviceConnection con) {

        requestQueue = con.getQueue();
        connection = con;
    }


    /**
     * Only queues the enable or disable command and does not wait for the device; it always
     * returns 0.
     */
    private int setBypass(boolean enable) {

        if (enable) {
            requestQueue.addRequest(enableICRCmd);
            bBypassEnabled = true;
        } else {
            requestQueue.addRequest(disableICRCmd);
            bBypassEnabled = false;
        }
        return 0;
    }


    /**
     * Takes effect on the next read: run reads it when building the bypass command, and
     * readByteData reads it on each call.
     */
    public void setTimeOut(int timeOut) {

        totalStripeTimeout = timeOut;
    }

    public long getTimeOut() {


        return totalStripeTimeout;
    }

    public static UPlusPG getInstance() {
        if (standardPG == null) {
            standardPG = new UPlusPG();
        }
        return standardPG;
    }

    /**
     * Clears only the static reference; the current object, its thread and its buffers are left as
     * they are.
     */
    public void releaseInstance() throws InterruptedException {
        standardPG = null;
    }

    /**
     * Returns 0 as soon as the reader thread is started; results arrive later on the handler.
     */
    public int startWatching() throws InterruptedException, IOException {

        startICRTask();

        return 0;

    }


    public void stopWatching() throws InterruptedException {

        int sendStatus = 0;

        // isExit being true means run is waiting for a bypass reply. The device is first asked for
        // status and given 200 ms, plus 300 ms more if the wait has not ended.
        if (isExit == true) {

            sendStatus = 1;
            sendPrinterStatus();
            Thread.sleep(200);
            if (isExit == true)
                Thread.sleep(300);

        }

        // Stops the reader thread and waits 200 ms before any cancel is sent; message 8 is posted
        // at the very end.
        killICRTask();
        Thread.sleep(200);

        if(tThread != null && tThread.isAlive()){
            tThread.interrupt();
        }

        //cancel
        if (sendStatus == 1) {
            try {
                SendCancel();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        handler.sendEmptyMessage(8);

    }


    public void setHandler(Handler handler) {

        this.handler = handler;


    }

    public Handler getHandler() {


        return this.handler;
    }


    /**
     * Wraps the packet in a frame and queues it; always returns 0.
     */
    public int userWrite(byte[] packet) {

        return zepePG_Send(packet.length, packet);
    }

    /**
     * With isAddQueue true the packet is queued as raw bytes with no frame; otherwise it is framed
     * as in userWrite(byte[]).
     */
    public int userWrite(byte[] packet, boolean isAddQueue) {
        int ret = 0;
        if (isAddQueue) {
            requestQueue.addRequest(packet);
        } else {
            ret = zepePG_Send(packet.length, packet);
        }
        return ret;

    }

    /**
     * Reads one framed reply and copies ret bytes into buf, which must hold at least that many. On
     * failure it returns -1 and buf is left untouched.
     */
    public int userRead(byte[] buf) {
        byte[] szRep = new byte[2062];

        int ret;

        ret = zepePG_Receive(szRep);

        for (int i = 0; i < ret; i++) {
            buf[i] = szRep[i];
        }

        return ret;
    }

    public void setExitForce(boolean bForce) throws InterruptedException {


        exitForce = bForce;


    }

    /**
     * Gives the Track2 length from the last parsed read, or 0 after loadDevice or destoryDevice.
     */
    public int getCardLength() throws InterruptedException {


        if (Track2DataLen > 0)
            return Track2DataLen;

        return 0;
    }


    /**
     * Gives the Track2 text set by parsingICRData while a length is held, otherwise null.
     */
    public String getDisplayCardNumber() throws InterruptedException {

        if (Track2DataLen > 0) {
            return track2String;
        }

        return null;
    }

    /**
     * Both branches return encodedData, which is null until a read has been parsed and is
     * zero-filled after loadDevice or destoryDevice.
     */
    public byte[] getRsaEncryptTrack2() throws InterruptedException {

        if (Track2DataLen > 0) {
            return encodedData;
        }


        return encodedData;

    }


    /**
     * Wipes the held Track2 data: it drops the string, overwrites both byte arrays with zeros and
     * resets the length. The buffers are touched only while a length is held.
     */
    public int loadDevice() throws InterruptedException {


        if ((Track2DataLen > 0) && !track2String.isEmpty())
            track2String = null;

        if ((Track2DataLen > 0) && (Track2Data.length > 0)) {
            for (int i = 0; i < Track2Data.length; i++)
                Track2Data[i] = 0x00;
        }

        if ((Track2DataLen > 0) && (encodedData.length > 0)) {
            for (int i = 0; i < encodedData.length; i++)
                encodedData[i] = 0x00;
        }

        Track2DataLen = 0;

        return 0;
    }


    /**
     * Takes the same steps as loadDevice.
     */
    public int destoryDevice() throws InterruptedException {


        if ((Track2DataLen > 0) && !track2String.isEmpty())
            track2String = null;

        if ((Track2DataLen > 0) && (Track2Data.length > 0)) {
            for (int i = 0; i < Track2Data.length; i++)
                Track2Data[i] = 0x00;
        }

        if ((Track2DataLen > 0) && (encodedData.length > 0)) {
            for (int i = 0; i < encodedData.length; i++)
                encodedData[i] = 0x00;
        }

        Track2DataLen = 0;

        return 0;
    }


    /**
     * Setting exitForce ends readWaitNonBlock on its next pass, and the 300 ms wait gives it time
     * to do so before interrupt breaks any sleep. Returns true only if a live thread was found.
     */
    private boolean killICRTask() throws InterruptedException {

        boolean result = false;

        if (null != icrThread && true == icrThread.isAlive()) {
            setExitForce(true);
            Thread.sleep(300);
            icrThread.interrupt();
            result = true;
        }


        return result;
    }


    /**
     * Clears exitForce before creating the thread, so an earlier killICRTask does not end the new
     * loop at once.
     */
    private void startICRTask() {

        try {
            setExitForce(false);

            icrThread = new Thread(new MSRReaderThread());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        icrThread.start();
    }

    /**
     * Sends the two ASCII bytes '6','2' as a framed command, between the enable and disable bypass
     * commands, and reads the reply.
     */
    private void SendCancel() throws UnsupportedEncodingException {
        setBypass(true);

        int ret;
        byte[] cmd = {0x36/*'6'*/, 0x32/*'2'*/};

        // 메시지 전송, 응답수신 및 parsing
        ret = SendRecvCmd(cmd, cmd.length);
        if (ret != 0) {
            setBypass(false);
        }

        setBypass(false);
    }


    /**
     * Queues the DLE EOT status request built by ESCPOS, passing false through to the queue.
     */
    private void sendPrinterStatus() {

        requestQueue.addRequest(escpos.DLE_EOT(1),false);     //Send status request
    }


    /**
     * Ignores both arguments and builds the Bundle from the fields run has just filled; the string
     * uses the platform default charset. Always returns a new Bundle.
     */
    private Bundle parsingICRData(byte[] rep, int repLen) {

        Bundle mBundle = new Bundle();


        track2String = new String(Track2Data);


        mBundle.putString("Track2Data", track2String);
        mBundle.putInt("Track2DataSize", Track2DataLen);
        mBundle.putByteArray("EncryptedData", encodedData);
        mBundle.putInt("EncryptedDataSize", encodedData.length);
        mBundle.putString("ErrorMsg", "None");

        return mBundle;
    }

    /**
     * Returns one hex digit of a byte. A negative byte is first moved into 0..255, then upDown
     * picks the high nibble (t / 16) or the low one (t % 16). For byte -1, t is 255 and both calls
     * give 'F'; for 0x3A they give '3' and 'A'.
     */
    private char uplow(byte ttt, boolean upDown) {
        int num = 0;
        char uplow = '\0';

        int t = ttt;

        if (t < 0) {
            t += 256;
        }
        if (upDown == true) {
            num = t / 0x10;
        } else {
            num = t % 0x10;
        }

        if (num > 9) {
            switch (num) {
                case 10:
                    uplow = 'A';
                    break;
                case 11:
                    uplow = 'B';
                    break;
                case 12:
                    uplow = 'C';
                    break;
                case 13:
                    uplow = 'D';
                    break;
                case 14:
                    uplow = 'E';
                    break;
                case 15:
                    uplow = 'F';
                    break;
            }
        } else {
            uplow = (char) (num + (int) '0');
        }

        return uplow;
    }

    /**
     * Writes each byte as two hex digits and a space. A CRLF comes before every 8th byte and a
     * second one before every 16th, so indexes 0 and 16 get a blank line and index 8 gets one line
     * break.
     */
    private String getHexString(byte[] data, int datalen) {
        String hexString = "";

        StringBuffer mStringBuffer = new StringBuffer();
        for (int i = 0; i < datalen; i++) {
            if ((i % 8) == 0) {
                mStringBuffer.append("\r\n");
            }
            if ((i % 16) == 0) {
                mStringBuffer.append("\r\n");
            }

            mStringBuffer.append(uplow(data[i], true));
            mStringBuffer.append(uplow(data[i], false));
            mStringBuffer.append(" ");

        }

        hexString = mStringBuffer.toString();
        return hexString;
    }

    /**
     * Can only set isICR, never clear it, and always returns 0.
     */
    private int CheckStatus(byte[] szBuf) throws UnsupportedEncodingException {
        if ((szBuf[4] & 0x02) > 0) {
            isICR = true;
        }

        return 0;
    }

    /**
     * Returns -1 unless the frame starts with STX. A reply whose byte 3 is 0x4E still returns 0
     * but sets isERR and stores errCode.
     */
    private int CheckResponse(byte[] szBuf) throws UnsupportedEncodingException {
        //STX 는 0x02
        if (szBuf[0] != 0x02) {
            return -1;
        }

        if ((szBuf[3]) == 0x4e) {//NAK

            isERR = true;
            errCode = (szBuf[7] << 8) + szBuf[8];
        }

        return 0;
    }

    /**
     * Only frames and queues the command; the reply is left for RecvCmd.
     */
    private int SendCmd(byte[] szCmd, int len) throws UnsupportedEncodingException {
        szRep = new byte[2062];

        int ret;

        ret = zepePG_Send(len, szCmd);

        return ret;
    }

    /**
     * Result codes: -2 for the two-byte reply FD FE, -1 for a failed read or a missing STX, and
     * otherwise CheckStatus's 0. A NAK also returns 0 with isERR set, so callers must check isERR
     * as well.
     */
    private int SendRecvCmd(byte[] szCmd, int len) throws UnsupportedEncodingException {
        szRep = new byte[2062];

        int ret;
        ret = zepePG_SendReceive(len, szCmd, szRep);

        if (ret > 0) {

            if (ret == 2) {
                // Joins the two bytes big-endian: FD then FE gives 0xFDFE, which equals 0xFD * 256
                // + 0xFE.
                int r = szRep[0] & 0xFF;
                r = (r << 8) & 0xFF00;
                r += (szRep[1] & 0xFF);

                if (r == (0xFD * 256 + 0xFE))
                    return -2;
            }

            ret = CheckResponse(szRep);

            if (ret == 0) {
                ret = CheckStatus(szRep);
            } else
                ret = -1;
        } else
            ret = -1;

        return ret;
    }


    /**
     * Uses the same result codes as SendRecvCmd but only reads, through zepePG_Receive, which
     * keeps waiting when a frame is still partial.
     */
    private int RecvCmd() throws UnsupportedEncodingException {
        szRep = new byte[2062];

        int ret;
        ret = zepePG_Receive(szRep);

        if (ret > 0) {

            if (ret == 2) {
                int r = szRep[0] & 0xFF;
                r = (r << 8) & 0xFF00;
                r += (szRep[1] & 0xFF);

                if (r == (0xFD * 256 + 0xFE))
                    return -2;
            }

            ret = CheckResponse(szRep);

            if (ret == 0) {
                ret = CheckStatus(szRep);
            } else
                ret = -1;
        } else
            ret = -1;

        return ret;
    }

    /**
     * Frames and queues szCmd, then reads the reply into szRep and returns its length, or -1 on
     * failure. A len of 0 means the whole array.
     */
    private int zepePG_SendReceive(int len, byte[] szCmd, byte[] szRep) {
        if (len == 0) {
            len = szCmd.length;
        }

        // Example: the command '6','2' (len 2) gives a 12-byte frame. It holds 1B 5B 42, then the
        // outer length 00 07 (5 + len, counting STX, the two length bytes, ETX and checksum), then
        // STX, the inner length 00 02, the data at indexes 8 and 9, ETX at 10 and the checksum at
        // 11.
        int bufSize = len + 8 + 2;  //[ESC B][05h][LenH][LenL][STX][ETX][XOR]
        byte szTmp[] = new byte[bufSize];

        int i = 0;
        int result = 1;
        byte[] szTmpBuffer = new byte[2062];

        byte[] szBuf = new byte[2062];

        szTmp[0] = 0x1B;
        szTmp[1] = '[';
        szTmp[2] = 'B';

        szTmp[3] = (byte) ((5 + len) / 256);
        szTmp[4] = (byte) ((5 + len) % 256);

        szTmp[5] = 0x02;
        szTmp[6] = (byte) (len / 256);
        szTmp[7] = (byte) (len % 256);

        for (i = 0; i < len; i++)
            szTmp[8 + i] = szCmd[i];

        szTmp[bufSize - 2] = 0x03;

        byte sum = 0;

        // XOR checksum over the length bytes, the data and ETX
        for (i = 0; i < len + 3; i++) {
            sum ^= szTmp[6 + i];
        }

        // For '6','2' this stores 0x05, the XOR of 00, 02, 36, 32 and 03.
        szTmp[bufSize - 1] = (byte) sum;

        requestQueue.addRequest(szTmp);

        try {
            int retry = 0;
            readsize = 0;
            int reallen = 0;
            // Each pass waits 500 ms, then appends one read to szBuf at reallen. Only a reply that
            // does not start with STX and matches neither of the later tests leads to another
            // pass, up to 5; every other outcome leaves the loop.
            while (retry < 5) {

                Thread.sleep(500);

                // With no connection the read blocks, so a TimeOutStripe thread set to the read
                // timeout plus 3000 ms runs alongside it and is interrupted right after.
                if(connection == null) {
                    tThread = new Thread(new TimeOutStripe(null, totalStripeTimeout + 3000));
                    tThread.start();
                }

                int readSize = readByteData(szTmpBuffer);

                if(tThread != null && tThread.isAlive()) {
                    tThread.interrupt();
                }

                // A negative read ends the call at once with -1.
                if (readSize < 0) {
                    isExit = false;
                    return -1;
                }

                // Bytes past the 2062-byte buffer raise an exception, which the catch below turns
                // into -1.
                System.arraycopy(szTmpBuffer, 0, szBuf, reallen, readSize);

                reallen += readSize;
                readsize = reallen;

                //Command HEAD
                if (readsize > 4) {
                    // Reply layout: STX, two length bytes, then datalen bytes from byte 3 onward,
                    // then ETX and the checksum, so a full reply is datalen + 5 bytes. For
                    // example, length 00 0A means a 15-byte reply with ETX at index 13.
                    int datalen = (szBuf[1] & 0xFF);
                    datalen = datalen * 256;
                    datalen += (szBuf[2] & 0xFF);

                    //STX
                    if (szBuf[0] == 0x02) {
                        // Here a partial frame counts as a failure; unlike zepePG_Receive, this
                        // method does not wait for more bytes.
                        if ((szBuf[0] == 0x02) && (readsize == (datalen + 5))) {

                            if (szBuf[readsize - 2] == 0x03) {
                                // A byte 3 of 0x4E is a NAK: the reply still counts as received
                                // (result 0), but isERR is set and errCode stored.
                                if ((szBuf[3]) == 0x4e) {
                                    isERR = true;
                                    errCode = (szBuf[7] << 8) + szBuf[8];
                                }
                                isExit = false;
                                result = 0;
                            } else {
                                isExit = false;
                                isERR = true;
                            }
                            break;
                        } else {
                            isExit = false;
                            isERR = true;
                            break;
                        }
                    }

                    // Frames whose size is datalen + 2, or whose byte 1 is 0x02, end the loop as
                    // failures.
                    if ((readsize == (datalen + 2))) {
                        isExit = false;
                        isERR = true;
                        break;
                    }

                    //Card Read Response일 경우.
                    if ((szBuf[1] == 0x02)) {
                        isExit = false;
                        isERR = true;
                        break;
                    }
                } else {
                    isExit = false;
                    isERR = true;
                    break;
                }
                isExit = false;
                isERR = true;
                retry++;
            }


            // On success the reply is copied into szRep, which must hold readsize bytes; every
            // caller passes a 2062-byte buffer.
            if (result == 0) {
                for (i = 0; i < readsize; i++)
                    szRep[i] = szBuf[i];
            } else {
                isExit = false;
                isERR = true;
                return -1;
            }

        } catch (Exception e) {
            isExit = false;
            isERR = true;

            return -1;
        }

        return readsize;
    }


    /**
     * Builds the same frame as zepePG_SendReceive and queues it without reading; always returns 0.
     */
    private int zepePG_Send(int len, byte[] szCmd) {

        if (len == 0) {
            len = szCmd.length;
        }

        int bufSize = len + 8 + 2;  //[ESC B][05h][LenH][LenL][STX][ETX][XOR]
        byte[] szTmp = new byte[bufSize];

        int i = 0;

        szTmp[0] = 0x1B;
        szTmp[1] = '[';
        szTmp[2] = 'B';

        szTmp[3] = (byte) ((5 + len) / 256);
        szTmp[4] = (byte) ((5 + len) % 256);

        szTmp[5] = 0x02;
        szTmp[6] = (byte) (len / 256);
        szTmp[7] = (byte) (len % 256);

        for (i = 0; i < len; i++)
            szTmp[8 + i] = szCmd[i];

        szTmp[bufSize - 2] = 0x03;

        byte sum = 0;

        // XOR checksum over the length bytes, the data and ETX
        for (i = 0; i < len + 3; i++) {
            sum ^= szTmp[6 + i];
        }

        szTmp[bufSize - 1] = (byte) sum;


        requestQueue.addRequest(szTmp);

        return 0;

    }

    /**
     * Reads one framed reply into szCmd and returns its length, or -1 on failure. It also keeps
     * the frame in szFinalBuffer when byte 3 is 0x4D or 0x49.
     */
    private int zepePG_Receive(byte[] szCmd) {

        int i = 0;
        int result = 1;
        byte[] buf = new byte[2062];
        byte[] szBuf = new byte[2062];


        try {
            int retry = 0;
            readsize = 0;
            int reallen = 0;
            // Unlike zepePG_SendReceive, reads of four bytes or fewer and STX frames still short
            // of datalen + 5 take another pass. A reply split over several reads is therefore
            // joined, within 5 passes of 500 ms each.
            while (retry < 5) {

                Thread.sleep(500);

                if(connection == null) {
                    tThread = new Thread(new TimeOutStripe(null, totalStripeTimeout + 3000));
                    tThread.start();
                }

                int readSize = readByteData(buf);

                if(tThread != null && tThread.isAlive()) {
                    tThread.interrupt();
                }

                if (readSize < 0) {
                    return -1;
                }

                System.arraycopy(buf, 0, szBuf, reallen, readSize);

                reallen += readSize;
                readsize = reallen;

                //Command HEAD
                if (readsize > 4) {
                    int datalen = (szBuf[1] & 0xFF);
                    datalen = datalen * 256;
                    datalen += (szBuf[2] & 0xFF);

                    //STX
                    if (szBuf[0] == 0x02) {
                        if ((szBuf[0] == 0x02) && (readsize == (datalen + 5))) {
                            if (szBuf[readsize - 2] == 0x03) {
                                // Byte 3 picks the handling: 0x4D and 0x49 keep a copy of the
                                // frame for run, and 0x4E marks a NAK. Any other value is still
                                // received, with szFinalBuffer left unchanged.
                                switch (szBuf[3]) {
                                    case 0x4D:
                                        szFinalBuffer = new byte[readsize];
                                        for (i = 0; i < readsize; i++)
                                            szFinalBuffer[i] = szBuf[i];
                                        break;
                                    case 0x49:

                                        szFinalBuffer = new byte[readsize];
                                        for (i = 0; i < readsize; i++)
                                            szFinalBuffer[i] = szBuf[i];
                                        break;

                                    case 0x4E:
                                        isERR = true;
                                        errCode = (szBuf[7] << 8) + szBuf[8];
                                        break;

                                }
                                isExit = false;
                                result = 0;
                            } else {
                                isExit = false;
                                isERR = true;
                            }
                            break;
                        } else {
                            isExit = false;
                            isERR = true;
                            // A frame longer than its header says can no longer match, so the loop
                            // stops.
                            if (readsize > (datalen + 5))
                                break;
                            retry++;
                            continue;
                        }
                    }

                    if ((readsize == (datalen + 2))) {
                        isExit = false;
                        isERR = true;
                        break;
                    }

                    //Card Read Response일 경우.
                    if ((szBuf[1] == 0x02)) {
                        isExit = false;
                        isERR = true;
                        break;
                    }
                } else {
                    isExit = false;
                    isERR = true;
                    retry++;
                    continue;
                }
                isExit = false;
                isERR = true;
                retry++;
            }


            if (result == 0) {
                for (i = 0; i < readsize; i++)
                    szCmd[i] = szBuf[i];
            } else {
                isExit = false;
                isERR = true;
                return -1;
            }

        } catch (Exception e) {

            isExit = false;
            isERR = true;

            return -1;
        }
        return readsize;
    }



    /**
     * Picks the read by connection type. No connection uses a BlockingReadICR with the timeout
     * plus 3000 ms, WiFi reads directly, and USB first sets the device timeout. Any other type
     * returns -1, which callers treat as a failure.
     */
    private int readByteData(byte[] out) throws IOException, InterruptedException {

        if(connection == null)
           return new BlockingReadICR(totalStripeTimeout + 3000).readData(out);
        else if(connection instanceof WiFiPortConnection) {
            return connection.readData(out);
        }else if (connection instanceof USBPortConnection){
            connection.setDevTimeout(totalStripeTimeout);
            return connection.readData(out);
        }

        return -1;
    }    // readByteData


    /**
     * Body of icrThread. With a connection it gathers raw bytes; without one it drives a bypass
     * read and reports message 2, then 13, 9, 4 or 5. Either way, once exitRead is set, it checks
     * the frame's XOR and splits the frame into Track2Data and encodedData.
     */
    class MSRReaderThread implements Runnable {

        /**
         * Set once a complete reply is in szFinalBuffer; only then is it parsed.
         */
        private boolean exitRead;

        private final int bufSize = 512;

        @Override
        public void run() {

            exitRead = false;

            try {
                byte[] out = new byte[bufSize];


                if (connection != null) {
                    readWaitNonBlock(out);     //For WIFI, USB
                } else {
                    isERR = false;
                    isICR = false;

                    // Posted before the read starts; this is why the handler must already be set.
                    handler.sendEmptyMessage(2);

                    // Rounds the timeout up to whole seconds: 10000 gives 10 and 2500 gives 3.
                    int bypassTimeout = totalStripeTimeout / 1000;
                    if ((totalStripeTimeout % 1000) > 0) {
                        bypassTimeout++;
                    }

                    isERR = false;
                    // The last two bytes carry the seconds as two ASCII decimal digits, so 10
                    // gives '1','0' and 3 gives '0','3'.
                    byte[] cmd = {'6'/*36h*/, '1'/*31h*/, '3'/*33h*/, '0', '0'};

                    if (bypassTimeout > 9) {
                        cmd[3] = (byte) ((bypassTimeout / 10) + '0');
                        cmd[4] = (byte) ((bypassTimeout % 10) + '0');
                    } else {
                        cmd[3] = (byte) ('0');
                        cmd[4] = (byte) ((bypassTimeout % 10) + '0');
                    }

                    setBypass(true);

                    // Marks the wait, so stopWatching sends a status request and a cancel while it
                    // lasts.
                    isExit = true;

                    int ret = SendCmd(cmd, cmd.length);

                    // The reply is read with RecvCmd, which lets it arrive over several reads;
                    // SendCmd's result is not checked.
                    ret = RecvCmd();

                    isExit = false;
                    if (ret != 0) {
                        setBypass(false);

                        // Message 13 is sent only for the two-byte FD FE reply; other failures
                        // return without any message.
                        if (ret == -2) {
                            handler.sendEmptyMessage(13);
                        }

                        return;
                    }
                    setBypass(false);       //For Cancel DLE Bypass.

                    // isERR at this point means a NAK arrived: errCode goes out as arg1 of message
                    // 9 and is then reset.
                    if (isERR == true) {

                        Message msg = handler.obtainMessage();

                        msg.what = 9;

                        msg.arg1 = errCode;

                        handler.sendMessage(msg);


                        errCode = 0;

                        return;
                    } else {
                        // Message 4 or 5 tells whether CheckStatus saw the 0x02 status bit.
                        if (isICR)
                            handler.sendEmptyMessage(4);
                        else
                            handler.sendEmptyMessage(5);
                    }

                    setBypass(false);
                    exitRead = true;
                }

                // Clears the error flag before the parse below. totaldata holds the count from the
                // last readWaitNonBlock, which the bypass path does not update.
                isERR = false;
                int totaldata = iTotalReadSize;

                if (exitRead) {
                    if (handler != null) {


                        byte check = 0x00;

                        // The XOR of every byte from index 1 up to the second-to-last must equal
                        // the last byte; STX at index 0 is left out, as in the send checksum.
                        for (int i = 1; i < (szFinalBuffer.length - 1); i++) {
                            check = (byte) (check ^ szFinalBuffer[i]);
                        }


                        if (check == szFinalBuffer[szFinalBuffer.length - 1]) {
                            //Track2 길이
                            Track2DataLen = szFinalBuffer[PRE_HEAD_SIZE + 0];

                            // Example: for a 60-byte frame with 20 at index 7, Track2Data is bytes
                            // 8 to 27 and startPos is 28. removeLen is (60 - 8) - 20 - 2 = 30, so
                            // encodedData is bytes 28 to 57 and the final two bytes are left out.
                            Track2Data = new byte[Track2DataLen];
                            System.arraycopy(szFinalBuffer, PRE_HEAD_SIZE + 1, Track2Data, 0, Track2DataLen);

                            //값 하나는 Delimiter임
                            removeLen = (szFinalBuffer.length - (PRE_HEAD_SIZE + 1)) - Track2DataLen - 2;

                            startPos = (PRE_HEAD_SIZE + 1) + Track2DataLen;
                            encodedData = new byte[removeLen];
                            System.arraycopy(szFinalBuffer, startPos, encodedData, 0, removeLen);

                            // Fills track2String and packs both parts into the Bundle.
                            Bundle mBumdle = parsingICRData((byte[]) szFinalBuffer, szFinalBuffer.length);

                            if (mBumdle != null) {
                                Message msg = handler.obtainMessage();
                                // The result code is 6 or 7 depending on isICR. arg1 carries
                                // totaldata, and the Bundle is sent both as data and as obj.
                                if (isICR)
                                    msg.what = 6;
                                else
                                    msg.what = 7;

                                msg.setData(mBumdle);
                                msg.obj = mBumdle;
                                msg.arg1 = totaldata;

                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(11);
                                isERR = true;
                            }
                        } else {
                            // Message 11 is sent when the XOR check fails.
                            handler.sendEmptyMessage(11);
                        }
                    }
                }

            } catch (Exception e) {
                // Any exception ends the thread with a log entry and no handler message.
                Log.e(TAG, "doInBackground() " + e.getMessage());
            }
        }

        // software read by delaying time instead of timeout
        protected void readWaitNonBlock(byte[] out) throws IOException, InterruptedException {

            // Collects bytes until some have arrived and a later read returns nothing more than
            // 100 ms after the last data; only that path sets exitRead. The loop does not sleep,
            // and a stop through exitForce leaves exitRead false, so nothing is parsed.
            boolean isFirst = true;
            long time = 0;
            iTotalReadSize = 0;
            // Each session starts from an empty buffer; every chunk grows it with copyOf and is
            // appended at iTotalReadSize.
            szFinalBuffer = new byte[0];

            do {

                int readSize = connection.read(out);

                if (readSize > 0) {
                    if (isFirst) {

                        isFirst = false;
                    }
                    time = System.currentTimeMillis();
                    szFinalBuffer = Arrays.copyOf(szFinalBuffer, iTotalReadSize + readSize);
                    System.arraycopy(out, 0, szFinalBuffer, iTotalReadSize, readSize);
                    iTotalReadSize += readSize;

                }

                // Before the first byte arrives there is no idle limit, so the loop runs until
                // data comes or exitForce is set.
                if (!isFirst && readSize <= 0 && (System.currentTimeMillis() - time) > 100) {
                    exitRead = true;
                    return;
                }

            } while (true && !exitForce);

            Log.d(TAG, "readWaitNonBlock=" + iTotalReadSize);

        }

        /**
         * Sets exitRead once 100 ms have passed since construction, checking every 25 ms; an
         * interrupt during the sleep ends it early.
         */
        class TimeChecker implements Runnable {

            final String TAG = "TimeChecker";

            long startTime;

            public TimeChecker() {
                startTime = System.currentTimeMillis();
            }

            @Override
            public void run() {
                boolean enable = true;

                while (enable) {

                    try {
                        if ((System.currentTimeMillis() - startTime) > 100) {
                            exitRead = true;
                            enable = false;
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
