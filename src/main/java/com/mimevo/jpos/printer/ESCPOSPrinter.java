/*
 * Builds ESC/POS command bytes and hands them to a RequestQueue, either the shared singleton or
 * the queue of a supplied DeviceConnection. Text is encoded with the chosen charset, or passed to
 * an OLEPOSCommand converter in Viscii or Farsi mode. Images are reduced to one bit per pixel by
 * ImageLoader and MobileImageConverter, then sent as chunked, compressed or single GS v 0 data, or
 * as GS * data in page mode. Status, card-reader and framed exchange methods queue a request and
 * then poll for the reply through readByteData or readByteDataICR. Fields such as IsPageMode,
 * ditherVal, compressVal, asbMode and the label canvas must be set before the calls that read
 * them.
 */
package com.mimevo.jpos.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.mimevo.jpos.command.ESCPOS;
import com.mimevo.jpos.image.ImageLoader;
import com.mimevo.jpos.image.MobileImageConverter;
import com.dravalor.jpos.request.BlockingReadICR;
import com.dravalor.jpos.request.BlockingReadStatus;
import com.mimevo.jpos.request.RequestQueue;
import com.mimevo.jpos.request.TimeOutChecker;
import com.mimevo.jpos.request.TimeOutStripe;
import com.mimevo.port.android.DeviceConnection;
import com.mimevo.port.android.USBPortConnection;
import com.mimevo.port.android.WiFiPortConnection;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Most state is per instance, but ucPCB, ucNewPCB, ucNAD and uliTimeOut are static, so the
 * card-reader sequence byte and its timeout are shared across instances.
 */
public class ESCPOSPrinter {

    /**
     * First byte of the three-byte ASB command built in checkResults and printerCheck. Its third
     * byte is 0xFF when a status reply is to be read, and 0x00 when the command is only sent.
     */
    private static final byte GS = (byte) 29;
    /**
     * Upper bound in pixels for each side of a rendered PDF page. When a side exceeds it,
     * printPDFFile scales the other side by the same ratio, e.g. 9000x5400 becomes 8200x4920.
     */
    private static final int BITMAP_MAX = 8200;

    /**
     * Created on first need by divideBitmapCompress, setCompress or the three-argument setLabel.
     * For each compressed image, divideBitmapCompress calls CheckLength, CopyLength and
     * ClearLength on this shared instance, in that order.
     */
    protected SpeedJNI speedjni;
    protected ESCPOS escpos;
    /**
     * Every command in this class goes through this queue. sendByte and many status queries use
     * the two-argument addRequest with false, while print data uses the one-argument form.
     */
    protected RequestQueue requestQueue;

    /**
     * Single byte queued once per line by lineFeed.
     */
    private final byte[] LF = {(byte) 0x0A};

    /**
     * Milliseconds passed to BlockingReadStatus, to USB device reads and to TimeOutChecker
     * threads. printerCheck, printerResults and ZEPE_SetTimeOut overwrite it, so a timeout given
     * to one call stays in effect for later reads.
     */
    private int blockingTimeout = 5000;
    /**
     * Static timeout read and written by VP_GetTimeOut and VP_SetTimeOut. ICR_SendReceive lowers
     * it to 500 around a reset and then puts the saved value back.
     */
    private static long uliTimeOut = 2000;

    private final String TAG = "";

    /**
     * Java encoding name passed to String.getBytes for text, barcodes and 2D symbol data.
     * Constructors and setCharSet store ISO-8859-1 here for the empty name and for FARSI, and the
     * given name otherwise.
     */
    private String charSet;
    /**
     * Used by the no-argument and connection-only constructors. Because it is a named charset, it
     * takes the branch that also queues the UTF-8 mode command, with a zero flag.
     */
    private static final String defaultCharset = "ISO-8859-1";
    // 0 : threshold, 1 : error diffusion, 2 : ordered dither
    private int ditherVal = 0;
    /**
     * Nonzero selects compressed transfer in the image paths that take no explicit archive flag.
     * Set by setCompress and by the three-argument setLabel.
     */
    private int compressVal = 0;

    /**
     * Handles the Viscii, Farsi and parsed text output. setCharSet builds a new one only for named
     * charsets; the empty and FARSI cases keep whichever converter already exists.
     */
    private OLEPOSCommand olepos;
    /**
     * bViscii and bFarsi pick which converter method printNormal, printString and printText call.
     * setCharSet sets at most one of them to true.
     */
    private boolean bViscii;
    private boolean bFarsi;
    /**
     * Last status byte recorded by printerCheck or printerSts(true), and returned by status().
     * printerCheck clears it to 0 before each query.
     */
    private int statusVal;

    /**
     * Set by asbOn and cleared by asbOff. While it is true, printerCheck returns 0, printerSts and
     * drawerSts return -1, and checkResults(true) returns 0, all without querying. printerResults
     * returns 0 after only sending its request.
     */
    private boolean asbMode;

    /**
     * Set by setPageMode. When true, the image paths convert with convertGSAsteriskImage and queue
     * GS_ASTERISK followed by GS_SLASH(0) instead of GS v 0 data. They also leave out the
     * alignment command before the image.
     */
    private boolean IsPageMode = false;
    /**
     * renderer and pdf hold the document opened by printPDFFile. bitmap_resized holds the page
     * scaled by ResizeImage and is recycled before the next page is drawn.
     */
    private PdfRenderer renderer = null;
    private Bitmap bitmap_resized;
    private ParcelFileDescriptor pdf;

    /**
     * Largest piece, in bytes, that divideBitmap queues at a time after the GS v 0 header.
     */
    private int limitBuffer = 4096;
    /**
     * Image height in rows up to which divideBitmapCompress compresses; taller images go through
     * divideBitmap instead.
     */
    private int limitHeightBuffer = 500;

    /**
     * Carries the Code C state from one Code 128 token to the next while parseCode128 runs.
     * parseCode128 sets it true before the first token, and InnerParsingToken updates it after
     * each token.
     */
    private boolean isCodeC;

    /**
     * Both are created by setLabel. The positioned printAndroidFont calls draw onto bitmapCanvas,
     * and printLabel prints bitmapLabel and then drops it.
     */
    private Bitmap bitmapLabel = null;
    private Canvas bitmapCanvas = null;
    /**
     * iMaxHeight is the label height from setLabel and rejects text whose bottom edge, cy plus
     * height, would fall below it. calculateMaxHeight keeps the largest bottom edge accepted so
     * far.
     */
    private int iMaxHeight = 0;
    private int calculateMaxHeight = 0;

    private int sts_drawer_close = 0x04;
    /**
     * Masks applied to the last byte of status replies in printerSts. sts_cover_open is tested
     * against the first reply, and sts_paper_end and sts_paper_near against the second.
     */
    private int sts_cover_open = 0x04;
    private int sts_paper_near = 0x0C;
    private int sts_paper_end = 0x60;
    /**
     * Null when built with the charset-only constructors; readByteData then uses
     * BlockingReadStatus, and the read methods start a TimeOutChecker thread. Its type (USB, Wi-Fi
     * or none) also decides how images are transferred.
     */
    private DeviceConnection connection;

    /**
     * ucPCB is the control byte placed second in each outgoing card-reader frame and adjusted from
     * each reply. ucNewPCB is the value TL_GBP_TestPCB computed for the next frame.
     */
    private static byte ucPCB;
    private static byte ucNewPCB;
    /**
     * Fixed first byte of every card-reader frame built by TL_GBP_Make and TL_Reset.
     */
    private static byte ucNAD = (byte) 0x42;
    /**
     * Total bytes gathered by the most recent PP_Receive or framed SendReceive call.
     * ICR_SendReceive uses it to locate the LRC byte and the payload.
     */
    private int readsize = 0;
    /**
     * Retry counter for ICR_SendReceive; the exchange loop stops once it reaches 3.
     */
    private byte ucRetry = 0;
    /**
     * Payload length of the last successful ICR_SendReceive reply: readsize minus the three header
     * bytes and the LRC byte. Returned by getResponseSize.
     */
    private int Appreadsize = 0;

    /**
     * bPowerUP and bCardInserted are set after a single-byte 0x12 exchange and cleared by a
     * single-byte 0x11 exchange. bCheckCard marks that the current exchange is such a 0x12
     * request.
     */
    private boolean bPowerUP = false;
    private boolean bCardInserted = false;
    private boolean bCheckCard = false;
    /**
     * Queued by setBypass and ICRMode, the first when enabling and the second when disabling.
     */
    private byte[] enableICRCmd = {};
    private byte[] disableICRCmd = {};
    private boolean bBypassEnabled = false;

    /**
     * Set by setReadSizePosition: the offset in an EMVII_SendReceive reply where the payload
     * length is stored, and whether that length takes one byte or two.
     */
    private int iReadPos = -1;
    private boolean bTwoBytesEnabled = false;

    /**
     * An empty name selects Viscii mode and FARSI selects Farsi mode; both keep ISO-8859-1 for
     * getBytes and build the converter without a charset. Any other name is stored as given and
     * passed to the converter. It also queues the UTF-8 mode command at once, so that command
     * precedes all print data.
     */
    public ESCPOSPrinter(String charSet) {

        if (charSet.equalsIgnoreCase("")) {
            this.charSet = "ISO-8859-1";
            escpos = new ESCPOS();
            requestQueue = RequestQueue.getInstance();
            olepos = new OLEPOSCommand(requestQueue);
            bViscii = true;

        } else if (charSet.equalsIgnoreCase("FARSI")) {
            this.charSet = "ISO-8859-1";
            escpos = new ESCPOS();
            requestQueue = RequestQueue.getInstance();
            olepos = new OLEPOSCommand(requestQueue);
            bFarsi = true;

        } else {
            this.charSet = charSet;
            escpos = new ESCPOS();
            requestQueue = RequestQueue.getInstance();
            olepos = new OLEPOSCommand(charSet, requestQueue);

            setUTF8Mode(charSet);
            bViscii = false;
        }
    }

    /**
     * Same three branches as the charset-only constructor, but the queue comes from the connection
     * and the connection is kept, which changes how replies are read and images are sent.
     * connection must not be null, since getQueue is called on it.
     */
    public ESCPOSPrinter(String charSet, DeviceConnection connection) {
        if (charSet.equalsIgnoreCase("")) {
            this.charSet = "ISO-8859-1";
            escpos = new ESCPOS();
            requestQueue = connection.getQueue();
            this.connection = connection;
            olepos = new OLEPOSCommand(requestQueue);
            bViscii = true;

        } else if (charSet.equalsIgnoreCase("FARSI")) {
            this.charSet = "ISO-8859-1";
            escpos = new ESCPOS();
            requestQueue = connection.getQueue();
            this.connection = connection;
            olepos = new OLEPOSCommand(requestQueue);
            bFarsi = true;

        } else {
            this.charSet = charSet;
            escpos = new ESCPOS();
            requestQueue = connection.getQueue();
            this.connection = connection;
            olepos = new OLEPOSCommand(charSet, requestQueue);

            setUTF8Mode(charSet);
            bViscii = false;
        }
    }

    /**
     * Reads one reply into readDat. With no connection, a new BlockingReadStatus using
     * blockingTimeout does the read. Wi-Fi reads directly, and USB first sets the device timeout
     * to blockingTimeout. Any other DeviceConnection type returns -1 without reading, and callers
     * treat negative results as a failed read.
     */
    private int readByteData(byte[] readDat) throws IOException, InterruptedException {

        if (connection == null) {
            return new BlockingReadStatus(blockingTimeout).readData(readDat);
        } else {
            if (connection instanceof WiFiPortConnection) {
                return connection.readData(readDat);
            } else if (connection instanceof USBPortConnection) {
                connection.setDevTimeout(blockingTimeout);
                return connection.readData(readDat);
            } else {
                return -1;
            }
        }
    }

    /**
     * Uses ISO-8859-1 as a named charset, so the UTF-8 mode command is queued with a third byte of
     * 0.
     */
    public ESCPOSPrinter() {
        this(defaultCharset);
    }

    public ESCPOSPrinter(DeviceConnection connection){
        this(defaultCharset, connection);
    }

    // 선택한 문자셋이 UTF-8 인지에 따라 프린터의 UTF-8 모드를 설정한다
    public void setUTF8Mode(String selCharSet) {
        // The name test ignores case, so "utf-8" also yields 1, while a name such as "EUC-KR"
        // yields 0.
        byte[] tmp = {0x1B, 0x58, 0x00};

        if (selCharSet.equalsIgnoreCase("UTF-8"))  {
            tmp[2] = 1;
        } else {
            tmp[2] = 0;
        }

        requestQueue.addRequest(tmp);
    }

    /**
     * Unlike the constructors, the empty and FARSI branches neither rebuild olepos nor queue a
     * mode command. The converter and printer mode from an earlier named charset therefore remain.
     * Only a named charset queues the UTF-8 mode command.
     */
    public void setCharSet(String charSet) {
        if (charSet.equalsIgnoreCase("")) {
            this.charSet = "ISO-8859-1";
            bViscii = true;
            bFarsi = false;
        } else if (charSet.equalsIgnoreCase("FARSI")) { this.charSet = "ISO-8859-1";
            bFarsi = true;
            bViscii = false;
        } else {
            this.charSet = charSet;
            olepos = new OLEPOSCommand(charSet, requestQueue);
            bViscii = false;
            bFarsi = false;

            setUTF8Mode(charSet);
        }
    }

    /**
     * Returns 0 at once for the empty and FARSI names, without sending any code page. For a named
     * charset, the charset change and UTF-8 mode command happen first, so a rejected codepage
     * returns 1 after those changes are already made.
     */
    public int setCharSet(String charSet, int codepage) {

        if (charSet.equalsIgnoreCase("")) {
            this.charSet = "ISO-8859-1";
            bViscii = true;
            bFarsi = false;
            return 0;
        } else if(charSet.equalsIgnoreCase("FARSI")) {
            this.charSet = "ISO-8859-1";
            bFarsi = true;
            bViscii = false;
            return 0;
        } else {
            this.charSet = charSet;
            olepos = new OLEPOSCommand(charSet, requestQueue);
            bViscii = false;
            bFarsi = false;

            setUTF8Mode(charSet);
        }

        // Accepted code pages are 0–5, 16–19 and 40–58. For example, 16 is sent with ESC_t, while
        // 25 and 59 return 1 and queue nothing.
        if ((codepage < 0) || (codepage > 58)) {
            return 1;
        }

        if (((codepage >= 6) && (codepage <= 15)) || ((codepage >= 20) && (codepage <= 39))) {
            return 1;
        }

        requestQueue.addRequest(escpos.ESC_t(codepage));
        return 0;
    }

    /**
     * Same accepted set as setCharSet with a code page: 0–5, 16–19 and 40–58. Anything else
     * returns 1 without queuing.
     */
    public int setCodepage(int coePage) {

        if ((coePage < 0) || (coePage > 58)) {
            return 1;
        }

        if (((coePage >= 6) && (coePage <= 15)) || ((coePage >= 20) && (coePage <= 39))) {
            return 1;
        }

        requestQueue.addRequest(escpos.ESC_t(coePage));
        return 0;
    }

    /**
     * Maps a numeric character-set id to a setCharSet call. 932 selects Shift_JIS, the 8859 ids
     * select the matching ISO-8859 names, and the other listed ids select the empty name, which
     * means Viscii mode with ISO-8859-1 bytes. Unlisted ids return -1 and change nothing.
     */
    public int setCharacterSet(int charSet) {

        switch (charSet) {
            case 437:
                setCharSet("");
                return 0;
            case 850:
                setCharSet("");
                return 0;
            case 864:
                setCharSet("");
                return 0;
            case 865:
                setCharSet("");
                return 0;
            case 866:
                setCharSet("");
                return 0;
            case 863:
                setCharSet("");
                return 0;
            case 857:
                setCharSet("");
                return 0;
            case 737:
                setCharSet("");
                return 0;
            case 860:
                setCharSet("");
                return 0;
            case 852:
                setCharSet("");
                return 0;
            case 858:
                setCharSet("");
                return 0;

            case 932:
                setCharSet("Shift_JIS");
                return 0;
            case 936:
                setCharSet("");
                return 0;
            case 949:
                setCharSet("");
                return 0;
            case 950:
                setCharSet("");
                return 0;
            case 1252:
                setCharSet("");
                return 0;
            case 1250:
                setCharSet("");
                return 0;
            case 1251:
                setCharSet("");
                return 0;
            case 1253:
                setCharSet("");
                return 0;
            case 1254:
                setCharSet("");
                return 0;
            case 1256:
                setCharSet("");
                return 0;

            case 1258:
                setCharSet("");
                return 0;
            case 1257:
                setCharSet("");
                return 0;
            case 88591:
                setCharSet("ISO-8859-1");
                return 0;
            case 88592:
                setCharSet("ISO-8859-2");
                return 0;
            case 88597:
                setCharSet("ISO-8859-7");
                return 0;
            case 88599:
                setCharSet("ISO-8859-9");
                return 0;
        }

        return -1;
    }

    public void setWeb(int val) {
        olepos.setWeb(val);
    }

    public void setAsync(boolean fa) {
        requestQueue.setRequest(fa);
    }

    public void setAlignment(int alignment) {
        requestQueue.addRequest(escpos.ESC_a(alignment));
    }

    // size 는 GS ! 값, type 은 문자 속성 비트 플래그
    public void setText(int size, int type) {
        if ((type & 1) > 0) requestQueue.addRequest(escpos.ESC_EXCLAMATION(1));
        else requestQueue.addRequest(escpos.ESC_EXCLAMATION(0));

        requestQueue.addRequest(escpos.GS_EXCLAMATION(size));

        if ((type & 0x08) > 0) requestQueue.addRequest(escpos.ESC_E(1));
        else requestQueue.addRequest(escpos.ESC_E(0));

        if ((type & 0x10) > 0) requestQueue.addRequest(escpos.GS_B(1));
        else requestQueue.addRequest(escpos.GS_B(0));

        if ((type & 0x100) > 0) requestQueue.addRequest(escpos.ESC_HYPHEN(2));
        else if ((type & 0x80) > 0) requestQueue.addRequest(escpos.ESC_HYPHEN(1));
        else requestQueue.addRequest(escpos.ESC_HYPHEN(0));
    }

    /**
     * Returns 1 and sends nothing unless Viscii mode is active; otherwise it returns the
     * converter's own result.
     */
    public int printNormalViscii(String data) throws UnsupportedEncodingException {

        if (bViscii) {
            return olepos.parseVisciiCMD(data);
        }

        return 1;
    }

    /**
     * Same guard as printNormalViscii, but uses the converter's convert-and-send path instead of
     * the parsing path.
     */
    public int printStringViscii(String data) throws UnsupportedEncodingException {

        if (bViscii) {
            return olepos.convertSendViscii(data);
        }

        return 1;
    }

    /**
     * Farsi counterparts of the two Viscii methods: each returns 1 without sending when Farsi mode
     * is off.
     */
    public int printNormalFarsi(String data) throws UnsupportedEncodingException {

        if (bFarsi) {
            return olepos.parseFarsiCMD(data);
        }

        return 1;
    }

    public int printStringFarsi(String data) throws UnsupportedEncodingException {

        if (bFarsi) {
            return olepos.convertSendFarsi(data);
        }

        return 1;
    }

    /**
     * Picks the parse method for the active mode, falling back to parseJposCMD when neither Viscii
     * nor Farsi is set. printString below uses the convert-and-send methods or plain charset bytes
     * instead.
     */
    public void printNormal(String msg) throws UnsupportedEncodingException {
        if (bViscii) olepos.parseVisciiCMD(msg);
        else if (bFarsi) olepos.parseFarsiCMD(msg);
        else
        olepos.parseJposCMD(msg);
    }

    /**
     * Outside Viscii and Farsi mode, the text is encoded with charSet and queued as one request.
     * An unknown charset name throws UnsupportedEncodingException before anything is queued.
     */
    public void printString(String msg) throws UnsupportedEncodingException {
        if (bViscii) olepos.convertSendViscii(msg);
        else if (bFarsi) olepos.convertSendFarsi(msg);
        else
        requestQueue.addRequest(msg.getBytes(this.charSet));
    }

    /**
     * Queues the bytes unchanged with the false flag, the same form several status queries use.
     */
    public void sendByte(byte[] data) {
        requestQueue.addRequest(data, false);
    }

    /**
     * Reads whatever reply is pending through readByteData, so the read path and timeout follow
     * the current connection and blockingTimeout.
     */
    public int receiveByte(byte[] data) throws IOException, InterruptedException {
        return readByteData(data);
    }

    /**
     * Unlike setText, attributes are only switched on for set bits; afterwards ESC !, emphasis, GS
     * B, underline and alignment are reset to 0. GS ! is not reset, so a nonzero mode stays in
     * effect for later text. Example: gs 0x18 with align 1 prints centered, emphasized, GS B text,
     * then returns to left alignment.
     */
    public void printText(String data, int align, int gs, int mode) throws UnsupportedEncodingException {
        requestQueue.addRequest(escpos.ESC_a(align));

        if ((gs & 1) > 0) requestQueue.addRequest(escpos.ESC_EXCLAMATION(1));
        requestQueue.addRequest(escpos.GS_EXCLAMATION(mode));

        if ((gs & 0x08) > 0) requestQueue.addRequest(escpos.ESC_E(1));
        if ((gs & 0x10) > 0) requestQueue.addRequest(escpos.GS_B(1));

        if ((gs & 0x100) > 0) requestQueue.addRequest(escpos.ESC_HYPHEN(2));
        else if ((gs & 0x80) > 0) requestQueue.addRequest(escpos.ESC_HYPHEN(1));

        if (bViscii) olepos.convertSendViscii(data);
        else if (bFarsi) olepos.convertSendFarsi(data);
        else   requestQueue.addRequest(data.getBytes(this.charSet));

        requestQueue.addRequest(escpos.ESC_EXCLAMATION(0));
        requestQueue.addRequest(escpos.ESC_E(0));
        requestQueue.addRequest(escpos.GS_B(0));
        requestQueue.addRequest(escpos.ESC_HYPHEN(0));
        requestQueue.addRequest(escpos.ESC_a(0));
    }

    /**
     * Queues the same attribute commands before the data and the same reset sequence after it as
     * printText.
     */
    public void printArabicText(String data, int align, int gs, int mode) throws UnsupportedEncodingException {
        requestQueue.addRequest(escpos.ESC_a(align));

        if ((gs & 1) > 0) requestQueue.addRequest(escpos.ESC_EXCLAMATION(1));
        requestQueue.addRequest(escpos.GS_EXCLAMATION(mode));

        if ((gs & 0x08) > 0) requestQueue.addRequest(escpos.ESC_E(1));
        if ((gs & 0x10) > 0) requestQueue.addRequest(escpos.GS_B(1));

        if ((gs & 0x100) > 0) requestQueue.addRequest(escpos.ESC_HYPHEN(2));
        else if ((gs & 0x80) > 0) requestQueue.addRequest(escpos.ESC_HYPHEN(1));


        byte[] destStr = data.getBytes("");
        byte[] resultStr = data.getBytes("");

        for (int i = 0; i < destStr.length; i++) {
            // Both bounds are signed bytes, so the test matches values -80 to -71, which are 0xB0
            // to 0xB9 unsigned.
            if (destStr[i] >= (byte) 0xb0 && destStr[i] <= (byte) 0xb9) {
                resultStr[i] = destStr[i];
            }
        }

        requestQueue.addRequest(resultStr);
        requestQueue.addRequest(escpos.ESC_EXCLAMATION(0));
        requestQueue.addRequest(escpos.ESC_E(0));
        requestQueue.addRequest(escpos.GS_B(0));
        requestQueue.addRequest(escpos.ESC_HYPHEN(0));
        requestQueue.addRequest(escpos.ESC_a(0));
    }

    /*
     * GS v 0 헤더를 보낸 뒤 이미지 데이터를 전송한다.
     * 데이터가 limitBuffer 보다 크면 limitBuffer 크기씩 나누어 전송한다.
     */
    private int divideBitmap(int m, int xL, int xH, int yL, int yH, byte[] source) {

        // Eight-byte raster header: the mode byte m, then the width and height low/high bytes
        // produced by MobileImageConverter.
        byte[] send = {0x1d, 0x76, 0x30, (byte) m, (byte) xL, (byte) xH, (byte) yL, (byte) yH};
        requestQueue.addRequest(send);

        // Pieces are limitBuffer bytes except the last. For example, 10000 bytes with limitBuffer
        // 4096 go as 4096, 4096 and 1808. An empty source sets the step to 0, so the loop runs
        // zero times and only the header is queued.
        int divideBuffer = limitBuffer;

        if (source.length <= limitBuffer) {
            divideBuffer = source.length;
        }

        for (int i = 0; i < source.length; i += divideBuffer) {
            requestQueue.addRequest(Arrays.copyOfRange(source, i, Math.min(i + divideBuffer, source.length)));
        }

        return 0;
    }

    /**
     * Rows come from the height bytes. yL 0xF4 with yH 1 gives 500, which is compressed at the
     * default limit, while 501 rows go uncompressed through divideBitmap.
     */
    private int divideBitmapCompress(int m, int xL, int xH, int yL, int yH, byte[] img) {

        int rs = (yH * 0x100) + yL;

        if (speedjni == null) {
            speedjni = new SpeedJNI();
        }

        if (rs <= limitHeightBuffer) {

            // CheckLength returns the compressed size, which sizes the array CopyLength fills.
            // ClearLength follows, and the data is queued as one GS_v request carrying that
            // length.
            int compressRs = speedjni.CheckLength(img, img.length);
            byte[] compressed = new byte[compressRs];
            speedjni.CopyLength(compressed, compressRs);
            speedjni.ClearLength();

            requestQueue.addRequest(escpos.GS_v(m, xL, xH, yL, yH, compressed, compressRs));
        } else {
            // Taller images are sent uncompressed.
            divideBitmap(m, xL, xH, yL, yH, img);
        }

        return 0;
    }

    /**
     * Print Image
     *
     * @param filename  Image File Name
     * @param alignment 정렬( 0 =왼쪽, 1=가운데, 2=오른쪽 )
     */
    public int printBitmap(String filename, int alignment) throws IOException {
        // Goes through the threshold path with 127, no reversal and no resizing.
        return printBitmap(filename, alignment, 127, 0);
    }

    /**
     * Resizes according to width as printBitmapInternal describes, then prints with threshold 127.
     */
    public int printBitmap(String filename, int alignment, int width) throws IOException {
        return printBitmapInternal(filename, alignment, width, 0);
    }

    /**
     * Both this and the four-argument printBitmap call the file version of printBitmapBrightness,
     * with a GS v 0 mode of 0.
     */
    public int printImageFile(String filename, int alignment, int thHold, int isReverse) throws IOException {
        return printBitmapBrightness(filename, alignment, 0, thHold, isReverse);
    }

    public int printBitmap(String filename, int alignment, int thHold, int isReverse) throws IOException {
        return printBitmapBrightness(filename, alignment, 0, thHold, isReverse);
    }

    /**
     * The width-taking forms use printBitmapCompress, where the archive flag rather than
     * compressVal chooses compressed transfer. This five-argument form passes 0.
     */
    public int printBitmap(String filename, int alignment, int width, int thHold, int isReverse) throws IOException {
        return printBitmapCompress(filename, alignment, width, thHold, isReverse, 0);
    }

    public int printBitmap(String filename, int alignment, int width, int thHold, int isReverse, int archive) throws IOException {
        return printBitmapCompress(filename, alignment, width, thHold, isReverse, archive);
    }

    /**
     * 이미지 파일을 출력한다.
     *
     * @param filename  : 이미지 파일 경로
     * @param alignment : 정렬( 0 =왼쪽, 1=가운데, 2=오른쪽 )
     * @param width     : 출력 폭 (0 = 원본, 1 = 가로 2배, 2 = 세로 2배, 3 = 가로세로 2배)
     */
    private int printBitmapInternal(String filename, int alignment, int width, int centered) throws IOException {

        // A bounds-only decode fills outWidth and outHeight without allocating pixels; those sizes
        // drive the resize choice below.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;

        Bitmap decodeBitmap;

        // width 0 prints the file as stored; 1–3 scale it by a factor; any other width resizes to
        // that many pixels, keeping the aspect ratio. A width equal to the source width enters
        // this branch and ends in a same-size copy.
        if ((srcWidth == width) || (width < 4)) {

            if (width == 0) {

                ImageLoader imageLoad = new ImageLoader();
                int[][] byteImg = null;

                // A ditherVal other than 0, 1 or 2 leaves byteImg null, and the method returns -1
                // without queuing anything.
                if (ditherVal == 0) {
                    byteImg = imageLoad.imageLoad(filename); // threshold
                } else if ((ditherVal == 1) || (ditherVal == 2)) {
                    byteImg = imageLoad.imageLoadGrayscale(filename);
                }

                if (byteImg != null) {

                    MobileImageConverter imageConvert = new MobileImageConverter();
                    byte[] imgMap = null;

                    // Page mode converts with a fixed threshold of 127, while the raster path uses
                    // the loader's own threshold value and ditherVal.
                    if (IsPageMode) {
                        imgMap = imageConvert.convertGSAsteriskImage(byteImg, 127);
                    } else {
                        imgMap = imageConvert.convertBitImage(byteImg, imageLoad.getThresHoldValue(), ditherVal);
                    }

                    if (!IsPageMode) {
                        requestQueue.addRequest(escpos.ESC_a(alignment));
                    }

                    if (IsPageMode) {
                        requestQueue.addRequest(escpos.GS_ASTERISK(imageConvert.getaX(), imageConvert.getaY(), imgMap));
                        requestQueue.addRequest(escpos.GS_SLASH(0));
                    } else {

                        // With compression on, USB gets uncompressed chunks and every other case,
                        // including no connection, gets divideBitmapCompress. With compression
                        // off, USB or no connection gets chunks, and any other connection gets one
                        // GS_v request whose mode is width, which is 0 in this branch.
                        if (compressVal != 0) {
                            if (connection instanceof USBPortConnection) {
                                divideBitmap( 0, imageConvert.getxL(), imageConvert.getxH(), imageConvert.getyL(), imageConvert.getyH(), imgMap);
                            } else {
                                divideBitmapCompress(0, imageConvert.getxL(), imageConvert.getxH(), imageConvert.getyL(), imageConvert.getyH(), imgMap);
                            }
                        } else {
                            if ((connection instanceof USBPortConnection) || (connection == null)) {
                                divideBitmap( 0, imageConvert.getxL(), imageConvert.getxH(), imageConvert.getyL(), imageConvert.getyH(), imgMap);
                            } else {
                                requestQueue.addRequest(escpos.GS_v(width, imageConvert.getxL(), imageConvert.getxH(), imageConvert.getyL(), imageConvert.getyH(), imgMap));
                            }
                        }

                        requestQueue.addRequest(escpos.ESC_a(0));
                    }

                    return 0;
                }

                return -1;
            }

            // With the requested size equal to the source size, calculateInSampleSize returns 1,
            // so the file is decoded at full resolution before scaling.
            options.inSampleSize = calculateInSampleSize(options, srcWidth, srcHeight);
            options.inJustDecodeBounds = false;
            Bitmap resizedBitmp = BitmapFactory.decodeFile(filename, options);
            switch (width) {
                case 1:
                    decodeBitmap = Bitmap.createScaledBitmap(resizedBitmp, srcWidth * 2, srcHeight, false);
                    break;
                case 2:
                    decodeBitmap = Bitmap.createScaledBitmap(resizedBitmp, srcWidth, srcHeight * 2, false);
                    break;
                case 3:
                    decodeBitmap = Bitmap.createScaledBitmap(resizedBitmp, srcWidth * 2, srcHeight * 2, false);
                    break;
                default:
                    // For a width equal to the source width, the computed height equals the source
                    // height, giving a same-size copy. For example, a 576x300 image with width 576
                    // stays 576x300.
                    decodeBitmap = Bitmap.createScaledBitmap(resizedBitmp, width, srcHeight * width / srcWidth, false);
            }
        } else {
            // Example: an 800x600 file with width 400 gives rHeight 300 and inSampleSize 2. The
            // decoder returns 400x300, and the scale step changes nothing.
            int rHeight = srcHeight * width / srcWidth;
            options.inSampleSize = calculateInSampleSize(options, width, rHeight);
            options.inJustDecodeBounds = false;
            Bitmap resizedBitmp = BitmapFactory.decodeFile(filename, options);
            decodeBitmap = Bitmap.createScaledBitmap(resizedBitmp, width, rHeight, false);
        }

        // All resized bitmaps print with threshold 127, no reversal and GS v 0 mode 0, regardless
        // of what the original call asked for.
        printBitmapBrightness(decodeBitmap, alignment, 0, 127, 0);
        return 0;
    }

    /**
     * Returns the larger of the two truncated size ratios, or 1 when the image already fits.
     * Example: 3000x2000 to 1000x500 gives ratios 3 and 4, so 4. Integer division means 1900/1000
     * counts as 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = Math.round(height / reqHeight);
            final int halfWidth = Math.round(width / reqWidth);

            inSampleSize = halfHeight < halfWidth ? halfWidth : halfHeight;
        }

        return inSampleSize;
    }

    /**
     * Lays the text out with StaticLayout at the given width and paints it black on a white
     * RGB_565 bitmap as tall as the layout. That bitmap is then copied onto the label canvas at
     * (cx, cy). setLabel must have run first so bitmapCanvas exists. align must be 0, 1 or 2,
     * since no layout is built for other values.
     */
    private Bitmap DravalorDrawText(int cx, int cy, android.graphics.Typeface type, String text, int width, int height, int align) {

        TextPaint textPaint = null;
        StaticLayout sl = null;
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);

        if (type != null)
            textPaint.setTypeface(type);

        // height sets the font size only. Wrapped text makes the bitmap taller than height, while
        // callers check only cy plus height against the label.
        textPaint.setTextSize(height);
        switch (align) {
            case 0:
                sl = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                break;
            case 1:
                sl = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
                break;
            case 2:
                sl = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
                break;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, sl.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bitmap);
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        background.setStyle(Paint.Style.FILL);
        background.setColor(Color.WHITE);
        c.drawPaint(background);

        c.save();
        c.translate(0, 0);
        sl.draw(c);
        c.restore();
        bitmapCanvas.drawBitmap(bitmap, cx, cy, background);

        return bitmap;
    }

    /**
     * Same as the plain positioned overload, with styling: bold uses fake bold, italic skews
     * glyphs by -0.25, and underline uses the paint's underline flag.
     */
    private Bitmap DravalorDrawText(int cx, int cy, android.graphics.Typeface type, boolean bold, boolean italic, boolean underline, String text, int width, int height, int align) {

        TextPaint textPaint = null;
        StaticLayout sl = null;

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);

        if (type != null)
            textPaint.setTypeface(type);
        textPaint.setFakeBoldText(bold);

        if (italic)
            textPaint.setTextSkewX(-0.25f);
        else
            textPaint.setTextSkewX(0.f);

        textPaint.setUnderlineText(underline);
        textPaint.setTextSize(height);

        switch (align) {
            case 0:
                sl = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                break;
            case 1:
                sl = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
                break;
            case 2:
                sl = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
                break;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, sl.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bitmap);
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        background.setStyle(Paint.Style.FILL);
        background.setColor(Color.WHITE);
        c.drawPaint(background);

        c.save();
        c.translate(0, 0);
        sl.draw(c);
        c.restore();
        bitmapCanvas.drawBitmap(bitmap, cx, cy, background);

        return bitmap;
    }

    /**
     * Positioned overload with no typeface, so the paint keeps its default.
     */
    private Bitmap DravalorDrawText(int cx, int cy, String text, int width, int height, int align) {

        TextPaint textPaint = null;
        StaticLayout sl = null;

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);

        textPaint.setTextSize(height);

        switch (align) {
            case 0:
                sl = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                break;
            case 1:
                sl = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
                break;
            case 2:
                sl = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
                break;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, sl.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bitmap);
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        background.setStyle(Paint.Style.FILL);
        background.setColor(Color.WHITE);
        c.drawPaint(background);

        c.save();
        c.translate(0, 0);
        sl.draw(c);
        c.restore();
        bitmapCanvas.drawBitmap(bitmap, cx, cy, background);

        return bitmap;
    }

    /**
     * Builds the same text bitmap but does not touch the label canvas, so it works without
     * setLabel. The immediate printAndroidFont overloads print the returned bitmap themselves.
     */
    private Bitmap DravalorDrawText(android.graphics.Typeface type, String text, int width, int height, int align) {

        TextPaint textPaint = null;
        StaticLayout sl = null;

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);

        if (type != null)
            textPaint.setTypeface(type);

        textPaint.setTextSize(height);

        switch (align) {
            case 0:
                sl = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                break;
            case 1:
                sl = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
                break;
            case 2:
                sl = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
                break;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, sl.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bitmap);
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        background.setStyle(Paint.Style.FILL);
        background.setColor(Color.WHITE);
        c.drawPaint(background);

        c.save();
        c.translate(0, 0);
        sl.draw(c);
        c.restore();

        return bitmap;
    }

    /**
     * Styled variant of the unpositioned renderer, with the same bold, italic and underline
     * handling as the positioned one.
     */
    private Bitmap DravalorDrawText(android.graphics.Typeface type, boolean bold, boolean italic, boolean underline, String text, int width, int height, int align) {

        TextPaint textPaint = null;
        StaticLayout sl = null;

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);

        if (type != null)
            textPaint.setTypeface(type);
        textPaint.setFakeBoldText(bold);

        if (italic)
            textPaint.setTextSkewX(-0.25f);
        else
            textPaint.setTextSkewX(0.f);

        textPaint.setUnderlineText(underline);
        textPaint.setTextSize(height);

        switch (align) {
            case 0:
                sl = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                break;
            case 1:
                sl = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
                break;
            case 2:
                sl = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
                break;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, sl.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bitmap);
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        background.setStyle(Paint.Style.FILL);
        background.setColor(Color.WHITE);
        c.drawPaint(background);

        c.save();
        c.translate(0, 0);
        sl.draw(c);
        c.restore();

        return bitmap;
    }

    /**
     * Unpositioned renderer with the default typeface.
     */
    private Bitmap DravalorDrawText(String text, int width, int height, int align) {

        TextPaint textPaint = null;
        StaticLayout sl = null;

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(height);

        switch (align) {
            case 0:
                sl = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                break;
            case 1:
                sl = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
                break;
            case 2:
                sl = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
                break;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, sl.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bitmap);
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        background.setStyle(Paint.Style.FILL);
        background.setColor(Color.WHITE);
        c.drawPaint(background);

        c.save();
        c.translate(0, 0);
        sl.draw(c);
        c.restore();

        return bitmap;
    }

    /**
     * With asb false, it only queues the ASB command with a 0x00 third byte and returns 0. With
     * asb true and ASB mode off, it sends the 0xFF form and reads the reply. Results: 256 for a
     * failed read, -2 for fewer than 4 bytes, 32 when the second-to-last byte has any bit of 0x1C,
     * 16 when the fourth-from-last has 0x20, else 0. Exceptions give -1.
     */
    private int checkResults(boolean asb) {

        byte[] asbCmd = {GS, 0x61, (byte)0xFF};
        if (!asb) {
            asbCmd[2] = (byte)0x00;
            requestQueue.addRequest(asbCmd, false);
            return 0;
        }

        if (asbMode) return 0;

        byte[] data = new byte[64];

        requestQueue.addRequest(asbCmd, false);

        try {
            // The 200 ms pause comes before the read. With no connection, a TimeOutChecker thread
            // runs alongside the blocking read and is interrupted once the read returns.
            Thread.sleep(200);

            Thread to = null;

            if (connection == null) {
                to = new Thread(new TimeOutChecker(asbCmd, blockingTimeout));
                to.start();
            }

            int rv = readByteData(data);

            if (to != null && to.isAlive()) to.interrupt();
            if (rv < 0) return 256;
            if (rv < 4) return -2;

            // The 32 test comes first, so a reply matching both masks reports 32.
            if ((data[rv - 2] & 0x1c) > 0) return 32;
            if ((data[rv - 4] & 0x20) > 0) return 16;

        } catch (Exception e) {
            return -1;
        }

        return 0;
    }

    /**
     * Bitmap 이미지를 출력한다.
     *
     * @param bmp       Load할 bitmap
     * @param alignment 정렬( 0 =왼쪽, 1 = 가운데, 2 = 오른쪽)
     * @param margin    GS v 0 모드 값
     * @param threshold 흑백 출력 경계값
     * @param isReverse 1 이면 흑백 반전
     */
    private int printBitmapBrightness(Bitmap bmp, int alignment, int margin, int threshold, int isReverse) throws IOException {
        // Converts an in-memory bitmap and queues it as GS * data in page mode, or as GS v 0 data
        // otherwise. margin becomes the mode byte only on the single-request path. Returns -1 when
        // ditherVal is not 0, 1 or 2.
        ImageLoader imageLoader = new ImageLoader();
        MobileImageConverter imageConverter = new MobileImageConverter();

        int byteImg[][] = null;

        if (ditherVal == 0) {
            byteImg = imageLoader.getByteArray(bmp);
        } else if ((ditherVal == 1) || (ditherVal == 2)) {
            byteImg = imageLoader.getByteArrayGrayscale(bmp, threshold);
        }

        if (byteImg != null) {
            byte[] imgMap = null;

            if (IsPageMode) {
                imgMap = imageConverter.convertGSAsteriskImage(byteImg, threshold);
                requestQueue.addRequest(escpos.GS_ASTERISK(imageConverter.getaX(), imageConverter.getaY(), imgMap));
                requestQueue.addRequest(escpos.GS_SLASH(0));
            } else {

                if (ditherVal == 0) {
                    imageLoader.getThresHoldValue();

                    // isReverse exactly 1 selects the reversed conversion; any other value prints
                    // normally.
                    if (isReverse == 1) {
                        imgMap = imageConverter.convertBitImageReverse(byteImg, threshold, ditherVal);
                    } else {
                        imgMap = imageConverter.convertBitImage(byteImg, threshold, ditherVal);
                    }

                } else if ((ditherVal == 1) || (ditherVal == 2)) {
                    if (isReverse == 1) {
                        imgMap = imageConverter.convertBitImageReverse(byteImg, threshold, ditherVal);
                    } else {
                        imgMap = imageConverter.convertBitImage(byteImg, threshold, ditherVal);
                    }
                }

                // Alignment is set before the image and reset to left after it, and only on the
                // raster path.
                requestQueue.addRequest(escpos.ESC_a(alignment));

                // Same transport choice as the other image paths. With compressVal on, USB gets
                // chunks and everything else is compressed. With it off, USB or no connection gets
                // chunks and other connections get one GS_v request.
                if (compressVal != 0) {
                    if (connection instanceof USBPortConnection) {
                        divideBitmap( 0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                    } else {
                        divideBitmapCompress(0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                    }
                } else {
                    if ((connection instanceof USBPortConnection) || (connection == null)) {
                        divideBitmap( 0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                    } else {
                        requestQueue.addRequest(escpos.GS_v(margin, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap));
                    }
                }

                requestQueue.addRequest(escpos.ESC_a(0));
            }

            return 0;
        }

        return -1;
    }

    /**
     * bitmap 이미지 파일을 출력한다.
     *
     * @param filename  이미지 파일 경로
     * @param alignment ( 0 =왼쪽, 1 = 가운데, 2 = 오른쪽)
     * @param margin    GS v 0 모드 값
     * @param threshold 흑백 출력 경계값
     * @param isReverse 1 이면 흑백 반전
     */
    private int printBitmapBrightness(String filename, int alignment, int margin, int threshold, int isReverse) throws IOException {
        // File-based twin of the bitmap version. ditherVal 1 loads grayscale without the
        // threshold, 2 passes it to the loader, and other values return -1. Unlike the bitmap
        // version, the trailing ESC_a(0) is queued in page mode too.
        ImageLoader imageLoader = new ImageLoader();
        byte[] imgMap = null;
        int byteImg[][] = null;

        if (ditherVal == 0) {
            byteImg = imageLoader.imageLoad(filename); // threshold
        } else if (ditherVal == 1) {
            byteImg = imageLoader.imageLoadGrayscale(filename);
        } else if (ditherVal == 2) {
            byteImg = imageLoader.imageLoadGrayscale(filename, threshold);
        }

        if (byteImg != null) {
            MobileImageConverter imageConverter = new MobileImageConverter();

            if (!IsPageMode) {
                if (ditherVal == 0) {
                    if (isReverse == 1) {
                        imgMap = imageConverter.convertBitImageReverse(byteImg, threshold, ditherVal);
                    } else {
                        imgMap = imageConverter.convertBitImage(byteImg, threshold, ditherVal);
                    }
                } else if ((ditherVal == 1) || (ditherVal == 2)) {
                    if (isReverse == 1) {
                        imgMap = imageConverter.convertBitImageReverse(byteImg, threshold, ditherVal);
                    } else {
                        imgMap = imageConverter.convertBitImage(byteImg, threshold, ditherVal);
                    }
                }
            } else {
                imgMap = imageConverter.convertGSAsteriskImage(byteImg, threshold);
            }

            if (!IsPageMode) {
                requestQueue.addRequest(escpos.ESC_a(alignment));
            }

            if (IsPageMode) {
                requestQueue.addRequest(escpos.GS_ASTERISK(imageConverter.getaX(), imageConverter.getaY(), imgMap));
                requestQueue.addRequest(escpos.GS_SLASH(0));
            } else {
                if (compressVal != 0) {
                    if (connection instanceof USBPortConnection) {
                        divideBitmap( 0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                    } else {
                        divideBitmapCompress(0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                    }
                } else {
                    if ((connection instanceof USBPortConnection) || (connection == null)) {
                        divideBitmap( 0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                    } else {
                        requestQueue.addRequest(escpos.GS_v(margin, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap));
                    }
                }
            }

            requestQueue.addRequest(escpos.ESC_a(0));

            return 0;
        }

        return -1;
    }

    /**
     * Bitmap 이미지를 출력한다.
     *
     * @param bmp       Load할 bitmap
     * @param alignment 정렬( 0 =왼쪽, 1 = 가운데, 2 = 오른쪽)
     * @param width     출력 폭 (4 이상이면 해당 폭으로 변환)
     * @param threshold 흑백 출력 경계값
     * @param isReverse 1 이면 흑백 반전
     * @param isArchive 0 이 아니면 압축 전송
     */
    private int printBitmapCompress(Bitmap bmp, int alignment, int width, int threshold, int isReverse, int isArchive) throws IOException {

        // Resizes only when width is at least 4 and differs from the bitmap width, then converts
        // and sends. isArchive, not compressVal, chooses compressed transfer.
        byte[] imgMap = null;
        int byteImg[][] = null;
        int sourcesWidth = bmp.getWidth();
        int sourcesHieght = bmp.getHeight();

        Bitmap resizedBitmap = null;

        if ((sourcesWidth != width) && (width >= 4)) {
            // Keeps the aspect ratio: a 1200x800 bitmap with width 576 becomes 576x384.
            resizedBitmap = Bitmap.createScaledBitmap(bmp, width, sourcesHieght * width / sourcesWidth, false);

            ImageLoader imageLoader = new ImageLoader();

            if (ditherVal == 0) {
                byteImg = imageLoader.getByteArray(resizedBitmap);
            } else if ((ditherVal == 1) || (ditherVal == 2)) {
                byteImg = imageLoader.getByteArrayGrayscale(resizedBitmap, threshold);
            }

            if (byteImg != null) {
                MobileImageConverter imageConverter = new MobileImageConverter();

                if (IsPageMode) {
                    imgMap = imageConverter.convertGSAsteriskImage(byteImg, threshold);
                    requestQueue.addRequest(escpos.GS_ASTERISK(imageConverter.getaX(), imageConverter.getaY(), imgMap));
                    requestQueue.addRequest(escpos.GS_SLASH(0));
                } else {

                    if (isReverse == 1) {
                        imgMap = imageConverter.convertBitImageReverse(byteImg, threshold, ditherVal);
                    } else {
                        imgMap = imageConverter.convertBitImage(byteImg, threshold, ditherVal);
                    }

                    requestQueue.addRequest(escpos.ESC_a(alignment));

                    if (isArchive != 0) {
                        if (connection instanceof USBPortConnection) {
                            divideBitmap( 0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                        } else {
                            divideBitmapCompress(0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                        }
                    } else {
                        if ((connection instanceof USBPortConnection) || (connection == null)) {
                            divideBitmap( 0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                        } else {
                            requestQueue.addRequest(escpos.GS_v(0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap));
                        }
                    }

                    requestQueue.addRequest(escpos.ESC_a(0));
                }

                return 0;
            }

            return -1;
        }

        // No resize here. Widths 1 to 3 are not applied to the pixels; they are sent as the GS v 0
        // mode byte, and only on the single-request path for non-USB connections. The chunked
        // paths use mode 0.
        ImageLoader imageLoader = new ImageLoader();
        if (ditherVal == 0) {
            byteImg = imageLoader.getByteArray(bmp);
        } else if ((ditherVal == 1) || (ditherVal == 2)) {
            byteImg = imageLoader.getByteArrayGrayscale(bmp, threshold);
        }

        if (byteImg != null) {
            MobileImageConverter imageConverter = new MobileImageConverter();

            if (IsPageMode) {
                imgMap = imageConverter.convertGSAsteriskImage(byteImg, threshold);
                requestQueue.addRequest(escpos.GS_ASTERISK(imageConverter.getaX(), imageConverter.getaY(), imgMap));
                requestQueue.addRequest(escpos.GS_SLASH(0));
            } else {

                if (isReverse == 1) {
                    imgMap = imageConverter.convertBitImageReverse(byteImg, threshold, ditherVal);
                } else {
                    imgMap = imageConverter.convertBitImage(byteImg, threshold, ditherVal);
                }

                requestQueue.addRequest(escpos.ESC_a(alignment));

                if (isArchive != 0) {
                    if (connection instanceof USBPortConnection) {
                        divideBitmap( 0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                    } else {
                        divideBitmapCompress(0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                    }
                } else {
                    if ((connection instanceof USBPortConnection) || (connection == null)) {
                        divideBitmap( 0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                    } else {
                        requestQueue.addRequest(escpos.GS_v(width < 4 ? width : 0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap));
                    }
                }

                requestQueue.addRequest(escpos.ESC_a(0));
            }

            return 0;
        }

        return -1;
    }

    /**
     * bitmap 이미지 파일을 출력한다.
     *
     * @param filename   이미지 파일 경로
     * @param alignment  ( 0 =왼쪽, 1 = 가운데, 2 = 오른쪽)
     * @param width      출력 폭
     * @param thHold     흑백 출력 경계값
     * @param isReverse  1 이면 흑백 반전
     * @param isArchive  0 이 아니면 압축 전송
     */
    private int printBitmapCompress(String filename, int alignment, int width, int thHold, int isReverse, int isArchive) throws IOException {

        // File version of printBitmapCompress. width 0 converts the file directly using thHold,
        // isReverse and isArchive. Any resized image is handed to the bitmap version with width 0,
        // so it is not resized again and is sent with mode 0.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        int sourcesWidth = options.outWidth;
        int sourcesHieght = options.outHeight;

        Bitmap decodeBitmap;

        if ((sourcesWidth == width) || (width < 4)) {

            if (width == 0) {
                ImageLoader imageLoad = new ImageLoader();
                int[][] byteImg = null;

                // ditherVal 1 loads grayscale without the threshold and 2 passes thHold to the
                // loader; other values leave byteImg null and return -1.
                if (ditherVal == 0) {
                    byteImg = imageLoad.imageLoad(filename); // threshold
                } else if (ditherVal == 1) {
                    byteImg = imageLoad.imageLoadGrayscale(filename);
                } else if (ditherVal == 2) {
                    byteImg = imageLoad.imageLoadGrayscale(filename, thHold);
                }

                if (byteImg != null) {
                    MobileImageConverter imageConvert = new MobileImageConverter();
                    byte[] imgMap = null;

                    if (IsPageMode) {
                        imgMap = imageConvert.convertGSAsteriskImage(byteImg, thHold);
                        requestQueue.addRequest(escpos.GS_ASTERISK(imageConvert.getaX(), imageConvert.getaY(), imgMap));
                        requestQueue.addRequest(escpos.GS_SLASH(0));
                    } else {
                        if (isReverse == 1) {
                            imgMap = imageConvert.convertBitImageReverse(byteImg, thHold, ditherVal);
                        } else {
                            imgMap = imageConvert.convertBitImage(byteImg, thHold, ditherVal);
                        }

                        requestQueue.addRequest(escpos.ESC_a(alignment));
                        if (isArchive != 0) {
                            if (connection instanceof USBPortConnection) {
                                divideBitmap( 0, imageConvert.getxL(), imageConvert.getxH(), imageConvert.getyL(), imageConvert.getyH(), imgMap);
                            } else {
                                divideBitmapCompress(0, imageConvert.getxL(), imageConvert.getxH(), imageConvert.getyL(), imageConvert.getyH(), imgMap);
                            }
                        } else {
                            if ((connection instanceof USBPortConnection) || (connection == null)) {
                                divideBitmap( 0, imageConvert.getxL(), imageConvert.getxH(), imageConvert.getyL(), imageConvert.getyH(), imgMap);
                            } else {
                                // width is 0 in this branch, so the mode byte is 0.
                                requestQueue.addRequest(escpos.GS_v(width, imageConvert.getxL(), imageConvert.getxH(), imageConvert.getyL(), imageConvert.getyH(), imgMap));
                            }
                        }

                        requestQueue.addRequest(escpos.ESC_a(0));
                    }

                    return 0;
                }

                return -1;
            }

            // Same scaling rules as printBitmapInternal: factors for 1–3, and a same-size copy
            // when width equals the source width.
            options.inSampleSize = calculateInSampleSize(options, sourcesWidth, sourcesHieght);
            options.inJustDecodeBounds = false;
            Bitmap resizedBitmp = BitmapFactory.decodeFile(filename, options);
            switch (width) {
                case 1:
                    decodeBitmap = Bitmap.createScaledBitmap(resizedBitmp, sourcesWidth * 2, sourcesHieght, false);
                    break;
                case 2:
                    decodeBitmap = Bitmap.createScaledBitmap(resizedBitmp, sourcesWidth, sourcesHieght * 2, false);
                    break;
                case 3:
                    decodeBitmap = Bitmap.createScaledBitmap(resizedBitmp, sourcesWidth * 2, sourcesHieght * 2, false);
                    break;
                default:
                    decodeBitmap = Bitmap.createScaledBitmap(resizedBitmp, width, sourcesHieght * width / sourcesWidth, false);
            }
        } else {
            // Example: a 2000x1000 file with width 500 gives rHeight 250, and both ratios give
            // inSampleSize 4.
            int rHeight = sourcesHieght * width / sourcesWidth;
            options.inSampleSize = calculateInSampleSize(options, width, rHeight);
            options.inJustDecodeBounds = false;
            Bitmap resizedBitmp = BitmapFactory.decodeFile(filename, options);
            decodeBitmap = Bitmap.createScaledBitmap(resizedBitmp, width, rHeight, false);
        }

        printBitmapCompress(decodeBitmap, alignment, 0, thHold, isReverse, isArchive);
        return 0;
    }

    /**
     * 라인 피드
     *
     * @param line
     */
    public void lineFeed(int line) {
        // A zero or negative count queues nothing.
        for (int i = 0; i < line; i++) {
            requestQueue.addRequest(LF);
        }
    }

    /**
     * Draws onto the label started by setLabel instead of printing. Returns -1 without drawing
     * when cy plus height passes the label height. For example, a 400-row label rejects cy 380
     * with height 24 (404) but accepts height 20. Before any setLabel the limit is 0, so every
     * positive bottom edge is rejected.
     */
    public int printAndroidFont(int cx, int cy, android.graphics.Typeface type, String text, int width, int height, int align) throws IOException {

        int rY = cy + height;

        if (rY > iMaxHeight) return -1;
        else if (rY > calculateMaxHeight) {
            calculateMaxHeight = rY;
        }

        Bitmap bitmap = DravalorDrawText(cx, cy, type, text, width, height, align);
        if (bitmap == null) return -2;

        return 0;
    }

    /**
     * Bold-only positioned form; italic and underline are off, with the same bounds check.
     */
    public int printAndroidFont(int cx, int cy, android.graphics.Typeface type, boolean bold, String text, int width, int height, int align) throws IOException {

        int rY = cy + height;

        if (rY > iMaxHeight) return -1;
        else if (rY > calculateMaxHeight) {
            calculateMaxHeight = rY;
        }

        Bitmap bitmap = DravalorDrawText(cx, cy, type, bold, false, false, text, width, height, align);
        if (bitmap == null) return -2;

        return 0;
    }

    /**
     * Adds italic to the bold form; underline stays off.
     */
    public int printAndroidFont(int cx, int cy, android.graphics.Typeface type, boolean bold, boolean italic, String text, int width, int height, int align) throws IOException {

        int rY = cy + height;

        if (rY > iMaxHeight) return -1;
        else if (rY > calculateMaxHeight) {
            calculateMaxHeight = rY;
        }

        Bitmap bitmap = DravalorDrawText(cx, cy, type, bold, italic, false, text, width, height, align);
        if (bitmap == null) return -2;

        return 0;
    }

    /**
     * Fully styled positioned form with the same bounds check and tracking of calculateMaxHeight.
     */
    public int printAndroidFont(int cx, int cy, android.graphics.Typeface type, boolean bold, boolean italic, boolean underline, String text, int width, int height, int align) throws IOException {

        int rY = cy + height;

        if (rY > iMaxHeight) return -1;
        else if (rY > calculateMaxHeight) {
            calculateMaxHeight = rY;
        }

        Bitmap bitmap = DravalorDrawText(cx, cy, type, bold, italic, underline, text, width, height, align);
        if (bitmap == null) return -2;

        return 0;
    }

    /**
     * Default-typeface positioned form with the same bounds check.
     */
    public int printAndroidFont(int cx, int cy, String text, int width, int height, int align) throws IOException {

        int rY = cy + height;

        if (rY > iMaxHeight) return -1;
        else if (rY > calculateMaxHeight) {
            calculateMaxHeight = rY;
        }

        Bitmap bitmap = DravalorDrawText(cx, cy, text, width, height, align);
        if (bitmap == null) return -2;

        return 0;
    }

    /**
     * Prints the text at once as an image rather than onto the label. The bitmap is thresholded
     * with the loader's own value regardless of ditherVal. No ESC_a is queued, because align is
     * applied inside the bitmap by the layout. Returns -1 when conversion yields nothing.
     */
    public int printAndroidFont(android.graphics.Typeface type, String text, int width, int height, int align) throws IOException {
        Bitmap bitmap = DravalorDrawText(type, text, width, height, align);

        ImageLoader imageLoader = new ImageLoader();
        MobileImageConverter imageConverter = new MobileImageConverter();

        int byteImg[][] = imageLoader.getByteArray(bitmap);

        if (byteImg != null) {
            byte[] imgMap;

            if (IsPageMode) {
                imgMap = imageConverter.convertGSAsteriskImage(byteImg, imageLoader.getThresHoldValue());
                requestQueue.addRequest(escpos.GS_ASTERISK(imageConverter.getaX(), imageConverter.getaY(), imgMap));
                requestQueue.addRequest(escpos.GS_SLASH(0));
            } else {
                imgMap = imageConverter.convertBitImage(byteImg, imageLoader.getThresHoldValue());

                // Transport choice follows compressVal as in the other image paths, with GS v 0
                // mode 0.
                if (compressVal != 0) {
                    if (connection instanceof USBPortConnection) {
                        divideBitmap( 0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                    } else {
                        divideBitmapCompress(0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                    }
                } else {
                    if ((connection instanceof USBPortConnection) || (connection == null)) {
                        divideBitmap( 0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                    } else {
                        requestQueue.addRequest(escpos.GS_v(0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap));
                    }
                }
            }

            return 0;
        }

        return -1;
    }

    /**
     * Bold-only immediate form, with the same conversion and transport as the plain typeface form.
     */
    public int printAndroidFont(android.graphics.Typeface type, boolean bold, String text, int width, int height, int align) throws IOException {

        Bitmap bitmap = DravalorDrawText(type, bold, false, false, text, width, height, align);

        ImageLoader imageLoader = new ImageLoader();
        MobileImageConverter imageConverter = new MobileImageConverter();

        int byteImg[][] = imageLoader.getByteArray(bitmap);

        if (byteImg != null) {
            byte[] imgMap;

            if (IsPageMode) {
                imgMap = imageConverter.convertGSAsteriskImage(byteImg, imageLoader.getThresHoldValue());
                requestQueue.addRequest(escpos.GS_ASTERISK(imageConverter.getaX(), imageConverter.getaY(), imgMap));
                requestQueue.addRequest(escpos.GS_SLASH(0));
            } else {
                imgMap = imageConverter.convertBitImage(byteImg, imageLoader.getThresHoldValue());

                if (compressVal != 0) {
                    if (connection instanceof USBPortConnection) {
                        divideBitmap( 0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                    } else {
                        divideBitmapCompress(0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                    }
                } else {
                    if ((connection instanceof USBPortConnection) || (connection == null)) {
                        divideBitmap( 0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                    } else {
                        requestQueue.addRequest(escpos.GS_v(0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap));
                    }
                }
            }

            return 0;
        }

        return -1;
    }

    /**
     * Bold and italic immediate form; underline stays off.
     */
    public int printAndroidFont(android.graphics.Typeface type, boolean bold, boolean italic, String text, int width, int height, int align) throws IOException {

        Bitmap bitmap = DravalorDrawText(type, bold, italic, false, text, width, height, align);

        ImageLoader imageLoader = new ImageLoader();
        MobileImageConverter imageConverter = new MobileImageConverter();

        int byteImg[][] = imageLoader.getByteArray(bitmap);

        if (byteImg != null) {
            byte[] imgMap;

            if (IsPageMode) {
                imgMap = imageConverter.convertGSAsteriskImage(byteImg, imageLoader.getThresHoldValue());
                requestQueue.addRequest(escpos.GS_ASTERISK(imageConverter.getaX(), imageConverter.getaY(), imgMap));
                requestQueue.addRequest(escpos.GS_SLASH(0));
            } else {
                imgMap = imageConverter.convertBitImage(byteImg, imageLoader.getThresHoldValue());

                if (compressVal != 0) {
                    if (connection instanceof USBPortConnection) {
                        divideBitmap( 0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                    } else {
                        divideBitmapCompress(0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                    }
                } else {
                    if ((connection instanceof USBPortConnection) || (connection == null)) {
                        divideBitmap( 0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                    } else {
                        requestQueue.addRequest(escpos.GS_v(0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap));
                    }
                }
            }

            return 0;
        }

        return -1;
    }

    /**
     * Fully styled immediate form.
     */
    public int printAndroidFont(android.graphics.Typeface type, boolean bold, boolean italic, boolean underline, String text, int width, int height, int align) throws IOException {

        Bitmap bitmap = DravalorDrawText(type, bold, italic, underline, text, width, height, align);

        ImageLoader imageLoader = new ImageLoader();
        MobileImageConverter imageConverter = new MobileImageConverter();

        int byteImg[][] = imageLoader.getByteArray(bitmap);

        if (byteImg != null) {
            byte[] imgMap;

            if (IsPageMode) {
                imgMap = imageConverter.convertGSAsteriskImage(byteImg, imageLoader.getThresHoldValue());
                requestQueue.addRequest(escpos.GS_ASTERISK(imageConverter.getaX(), imageConverter.getaY(), imgMap));
                requestQueue.addRequest(escpos.GS_SLASH(0));
            } else {
                imgMap = imageConverter.convertBitImage(byteImg, imageLoader.getThresHoldValue());

                if (compressVal != 0) {
                    if (connection instanceof USBPortConnection) {
                        divideBitmap( 0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                    } else {
                        divideBitmapCompress(0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                    }
                } else {
                    if ((connection instanceof USBPortConnection) || (connection == null)) {
                        divideBitmap( 0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                    } else {
                        requestQueue.addRequest(escpos.GS_v(0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap));
                    }
                }
            }

            return 0;
        }

        return -1;
    }

    /**
     * Default-typeface immediate form.
     */
    public int printAndroidFont(String text, int width, int height, int align) throws IOException {

        Bitmap bitmap = DravalorDrawText(text, width, height, align);

        ImageLoader imageLoader = new ImageLoader();
        MobileImageConverter imageConverter = new MobileImageConverter();

        int byteImg[][] = imageLoader.getByteArray(bitmap);

        if (byteImg != null) {
            byte[] imgMap;

            if (IsPageMode) {
                imgMap = imageConverter.convertGSAsteriskImage(byteImg, imageLoader.getThresHoldValue());
                requestQueue.addRequest(escpos.GS_ASTERISK(imageConverter.getaX(), imageConverter.getaY(), imgMap));
                requestQueue.addRequest(escpos.GS_SLASH(0));
            } else {
                imgMap = imageConverter.convertBitImage(byteImg, imageLoader.getThresHoldValue());

                if (compressVal != 0) {
                    if (connection instanceof USBPortConnection) {
                        divideBitmap( 0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                    } else {
                        divideBitmapCompress(0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                    }
                } else {
                    if ((connection instanceof USBPortConnection) || (connection == null)) {
                        divideBitmap( 0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                    } else {
                        requestQueue.addRequest(escpos.GS_v(0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap));
                    }
                }
            }

            return 0;
        }

        return -1;
    }

    /**
     * 바코드 출력
     *
     * @param szBarcode        바코드 문자열
     * @param barcodeSymbology Symbology 종류
     * @param nHeight          출력 할 바코드의 세로 Size
     * @param nWidth           출력 할 바코드의 가로 size
     * @param nAlignment       0 = 왼쪽 1=가운데 2=오른쪽
     * @param nHriPosition     인쇄할 데이터의 위치
     * @throws UnsupportedEncodingException
     */
    public void printBarCode(String szBarcode, int barcodeSymbology, int nHeight, int nWidth, int nAlignment, int nHriPosition) throws UnsupportedEncodingException {
        // getBarCodeSymbol maps symbology ids 101–111 to command values 65–73, and anything else
        // to 0. Only 73, from id 111, sends the text through parseCode128; the others use plain
        // charset bytes.
        int EftSymbol = getBarCodeSymbol(barcodeSymbology);
        byte[] barcodeBuf;

        if(EftSymbol == 73)
            barcodeBuf = parseCode128(szBarcode);
        else
            barcodeBuf = szBarcode.getBytes(this.charSet);

        //print the barcode
        requestQueue.addRequest(escpos.ESC_a(nAlignment));
        // Width, height and HRI position are queued before GS k, so they apply to this barcode. GS
        // k receives the byte length of the converted data, e.g. 12 for a 12-digit non-Code128
        // value in ISO-8859-1.
        requestQueue.addRequest(escpos.GS_w(nWidth));
        requestQueue.addRequest(escpos.GS_h(nHeight));
        requestQueue.addRequest(escpos.GS_H(nHriPosition));
        requestQueue.addRequest(escpos.GS_k(EftSymbol, barcodeBuf.length, barcodeBuf));
        requestQueue.addRequest(escpos.ESC_a(0));
    }

    /**
     * bitmap 이미지를 출력한다.
     *
     * @param bmp   : 비트맵 객체
     * @param align : 정렬( 0 =왼쪽, 1=가운데, 2=오른쪽 )
     */
    public int printBitmap(Bitmap bmp, int align) throws IOException {
        // Delegates with width 0, which for a normal bitmap makes a same-size copy before
        // printing.
        return printBitmap(bmp, align, 0);
    }

    public int printBitmap(Bitmap bmp, int align, int nWidth) throws IOException {

        // Chooses between direct conversion and resizing. The direct branch needs both the bitmap
        // width and nWidth to be 0. For a normal bitmap with nWidth 0, case 0 below makes a
        // same-size copy, which prints through printBitmapBrightness with threshold 127.
        int sourcesWidth = bmp.getWidth();
        int sourcesHieght = bmp.getHeight();

        Bitmap decodeBitmap;

        if ((sourcesWidth == nWidth) || (nWidth < 4)) {
            if ((sourcesWidth == nWidth) && (nWidth == 0)) {
                ImageLoader imageLoader = new ImageLoader();
                MobileImageConverter imageConverter = new MobileImageConverter();

                int byteImg[][] = null;

                if (ditherVal == 0) {
                    byteImg = imageLoader.getByteArray(bmp);
                } else if ((ditherVal == 1) || (ditherVal == 2)) {
                    // This path uses getByteArrayGrayscale without a threshold argument, while
                    // printBitmapBrightness passes one.
                    byteImg = imageLoader.getByteArrayGrayscale(bmp);
                }

                if (byteImg != null) {
                    if (IsPageMode) {
                        byte[] imgMap = imageConverter.convertGSAsteriskImage(byteImg, imageLoader.getThresHoldValue());
                        requestQueue.addRequest(escpos.GS_ASTERISK(imageConverter.getaX(), imageConverter.getaY(), imgMap));
                        requestQueue.addRequest(escpos.GS_SLASH(0));
                    } else {
                        byte[] imgMap = imageConverter.convertBitImage(byteImg, imageLoader.getThresHoldValue(), ditherVal);
                        requestQueue.addRequest(escpos.ESC_a(align));

                        if (compressVal != 0) {
                            if (connection instanceof USBPortConnection) {
                                divideBitmap( 0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                            } else {
                                divideBitmapCompress(0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                            }
                        } else {
                            if ((connection instanceof USBPortConnection) || (connection == null)) {
                                divideBitmap( 0, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap);
                            } else {
                                requestQueue.addRequest(escpos.GS_v(nWidth, imageConverter.getxL(), imageConverter.getxH(), imageConverter.getyL(), imageConverter.getyH(), imgMap));
                            }
                        }

                        requestQueue.addRequest(escpos.ESC_a(0));
                    }

                    return 0;
                }

                return -1;
            }

            // 1 doubles the width, 2 doubles the height and 3 doubles both. The default handles a
            // width equal to the bitmap width, giving a same-size copy.
            switch (nWidth) {
                case 0:
                    decodeBitmap = Bitmap.createScaledBitmap(bmp, sourcesWidth, sourcesHieght, false);
                    break;
                case 1:
                    decodeBitmap = Bitmap.createScaledBitmap(bmp, sourcesWidth * 2, sourcesHieght, false);
                    break;
                case 2:
                    decodeBitmap = Bitmap.createScaledBitmap(bmp, sourcesWidth, sourcesHieght * 2, false);
                    break;
                case 3:
                    decodeBitmap = Bitmap.createScaledBitmap(bmp, sourcesWidth * 2, sourcesHieght * 2, false);
                    break;
                default:
                    decodeBitmap = Bitmap.createScaledBitmap(bmp, nWidth, sourcesHieght * nWidth / sourcesWidth, false);
            }
        } else {
            // Example: a 640x480 bitmap with nWidth 576 becomes 576x432.
            decodeBitmap = Bitmap.createScaledBitmap(bmp, nWidth, sourcesHieght * nWidth / sourcesWidth, false);
        }

        printBitmapBrightness(decodeBitmap, align, 0, 127, 0);

        return 0;
    }

    /**
     * Bitmap 이미지를 출력한다.
     *
     * @param bmp       : 비트맵 객체
     * @param align     : 정렬( 0 =왼쪽, 1=가운데, 2=오른쪽)
     * @param thHold    : 흑백 출력 경계값(이 경계값을 기준으로 흑백 출력 )
     * @param isReverse : 반전 사용 유무 0:쓰지 않음, 1:사용
     */
    public int printBitmap(Bitmap bmp, int align, int thHold, int isReverse) throws IOException {
        // Prints with the caller's threshold and reversal, no resizing, and GS v 0 mode 0.
        return printBitmapBrightness(bmp, align, 0, thHold, isReverse);
    }

    /**
     * Bitmap 이미지를 출력한다.
     *
     * @param bmp        : 비트맵 객체
     * @param align      : 정렬( 0 =왼쪽, 1=가운데, 2=오른쪽)
     * @param width      : 출력 폭
     * @param thHold     : 흑백 출력 경계값(이 경계값을 기준으로 흑백 출력 )
     * @param isReverse : 반전 사용 유무 0:쓰지 않음, 1:사용
     */
    public int printBitmap(Bitmap bmp, int align, int width, int thHold, int isReverse) throws IOException {
        // archive 0 means uncompressed transfer, even when compressVal is set.
        return printBitmapCompress(bmp, align, width, thHold, isReverse, 0);
    }

    /**
     * Bitmap 이미지를 출력한다.
     *
     * @param bmp        : 비트맵 객체
     * @param align      : 정렬( 0 =왼쪽, 1=가운데, 2=오른쪽)
     * @param width      : 출력 폭
     * @param thHold     : 흑백 출력 경계값(이 경계값을 기준으로 흑백 출력 )
     * @param isReverse : 반전 사용 유무 0:쓰지 않음, 1:사용
     * @param archive   : 0 이 아니면 압축 전송
     */
    public int printBitmap(Bitmap bmp, int align, int width, int thHold, int isReverse, int archive) throws IOException {
        return printBitmapCompress(bmp, align, width, thHold, isReverse, archive);
    }

    /**
     * DataMatrix 출력
     *
     * @param barcodeDataStr  2D Symbol 출력 데이터
     * @param quantity        2D Symbol 데이터의 수량 (0 이면 문자열 길이)
     * @param cyptrxsize      모듈의 크기 지정 2~16
     * @param alignment       Align 지정
     * @throws UnsupportedEncodingException
     */
    public int printDataMatrix(String barcodeDataStr, int quantity, int cyptrxsize, int alignment) throws UnsupportedEncodingException {

        byte[] mrPrint1D = {};
        byte[] mrParam1 = {};
        byte[] mrParamLength = {}; //데이터 사이즈의 지정 [NL,NH]
        byte[] mrPrint2D = {};
        byte[] mrPrint3D = {};

        // A module size outside 2–16 returns -1 before anything is queued.
        if ((cyptrxsize < 2) || (cyptrxsize > 16)) {
            return -1;
        }

        // The caller's quantity matters only when it equals the encoded byte count; otherwise the
        // byte count replaces it, so multibyte text is counted in bytes. Example: 5 characters
        // that encode to 6 bytes give 6.
        if (quantity == 0) {
            quantity = barcodeDataStr.length();
        }

        quantity = (barcodeDataStr.getBytes(this.charSet).length != quantity) ? barcodeDataStr.getBytes(this.charSet).length : quantity;

        quantity = quantity + 3; // 바코드 명령어 3바이트를 더한다.
        // Example: 300 data bytes become 303, split into nL 47 and nH 1.
        int nL = quantity % 256;
        int nH = quantity / 256;
        // The length bytes go at offsets 3 and 4 of the length block, followed by three fixed
        // bytes at offsets 5 to 7.
        mrParamLength[3] = (byte) nL;
        mrParamLength[4] = (byte) nH;

        mrParamLength[5] = (byte) 0x36;
        mrParamLength[6] = (byte) 0x50;
        mrParamLength[7] = (byte) 0x30;
        // Queue order: alignment, the parameter blocks, the length block, the data, the closing
        // blocks, then alignment back to left.
        requestQueue.addRequest(escpos.ESC_a(alignment));
        requestQueue.addRequest(mrPrint1D);
        requestQueue.addRequest(mrParam1);
        requestQueue.addRequest(mrParamLength);
        requestQueue.addRequest(barcodeDataStr.getBytes(this.charSet));
        requestQueue.addRequest(mrPrint2D);
        requestQueue.addRequest(mrPrint3D);
        requestQueue.addRequest(escpos.ESC_a(0));

        return 0;
    }

    /**
     * DataMatrix 출력
     *
     * @param szBarcodeData 바코드로 출력할 문자열
     * @param quantity      데이터의 수량 (0 이면 문자열 길이)
     * @param cycolumnsize  칼럼 사이즈
     * @param cyrrowsize    로우 사이즈
     * @param symbolsize    모듈의 크기 2~16
     * @param alignment     Align 지정
     * @throws UnsupportedEncodingException
     */
    public int printDataMatrix(String szBarcodeData, int quantity, int cycolumnsize, int cyrrowsize, int symbolsize, int alignment) throws UnsupportedEncodingException {

        byte[] mrPrint1D = {};
        byte[] mrParam1 = {};
        byte[] mrParamLength = {}; //데이터 사이즈의 지정 [NL,NH]
        byte[] mrPrint2D = {};
        byte[] mrPrint3D = {};


        // A module size outside 2–16 returns -1 before anything is queued.
        if (symbolsize < 2 || symbolsize > 16) {
            return -1;
        }

        if (quantity == 0) {
            quantity = szBarcodeData.length();
        }

        // Same rule as the four-argument form: the encoded byte count wins whenever it differs
        // from quantity.
        int dataLength = (szBarcodeData.getBytes(this.charSet).length != quantity) ? szBarcodeData.getBytes(this.charSet).length : quantity;

        // Column and row sizes are not range-checked; they go as given into offsets 8 and 9 of the
        // first block.
        mrPrint1D[8] = (byte) cycolumnsize;
        mrPrint1D[9] = (byte) cyrrowsize;

        dataLength = dataLength + 3; // 바코드 명령어 3바이트를 더한다.
        int nL = dataLength % 256;
        int nH = dataLength / 256;
        mrParamLength[3] = (byte) nL;
        mrParamLength[4] = (byte) nH;

        mrParamLength[5] = (byte) 0x36;
        mrParamLength[6] = (byte) 0x50;
        mrParamLength[7] = (byte) 0x30;
        requestQueue.addRequest(escpos.ESC_a(alignment));
        requestQueue.addRequest(mrPrint1D);
        requestQueue.addRequest(mrParam1);
        requestQueue.addRequest(mrParamLength);
        requestQueue.addRequest(szBarcodeData.getBytes(this.charSet));
        requestQueue.addRequest(mrPrint2D);
        requestQueue.addRequest(mrPrint3D);
        requestQueue.addRequest(escpos.ESC_a(0));

        return 0;
    }

    /**
     * 출력 정의된 Label을 출력한다.
     */
    public int printLabel() throws IOException {

        // Prints the label built by setLabel and the positioned printAndroidFont calls,
        // left-aligned with threshold 127. It then restores the canvas state saved in setLabel and
        // drops the bitmap, so setLabel must run again before the next label.
        printBitmapBrightness(bitmapLabel, 0, 0, 127, 0);

        // bitmapCanvas 정리
        bitmapCanvas.restore();

        if (bitmapLabel != null) {
            bitmapLabel = null;
        }

        return 0;
    }

    /**
     * @param fi NV Memory에 저장되어 있는 그래픽 번호 (0 이면 1~254 전체)
     *           Function that prints bitmap images in NV Memory
     */
    public void printNVBitmap(int fi) {

        // fi 0 queues one print command for each stored number from 1 to 254, i.e. 254 requests;
        // any other value queues one.
        if (fi == 0) {
            for (int i = 1; i < 255; i++) {
                requestQueue.addRequest(escpos.FS_p(i, 0));
            }
        } else {
            requestQueue.addRequest(escpos.FS_p(fi, 0));
        }
    }

    /**
     * @param fi NV Memory에 저장되어 있는 그래픽 번호 (0 이면 1~254 전체)
     *           Function that prints bitmap images in NV Memory
     * @param m  출력 모드
     */
    public void printNVBitmap(int fi, int m) {

        // Same as printNVBitmap(fi), with m passed in each command.
        if (fi == 0) {
            for (int i = 1; i < 255; i++) {
                requestQueue.addRequest(escpos.FS_p(i, m));
            }
        } else {
            requestQueue.addRequest(escpos.FS_p(fi, m));
        }
    }

    //PDF 417
    public int printPDF417(String szBarcodeData, int keyL, int columnNum, int cyrrowsize, int CyrLevelNum, int nSymbol, int i1d, int keyH, int alignment) throws UnsupportedEncodingException {

        byte[] npdfPrint1D = {};
        byte[] npdfPrint2D = {};
        byte[] npdfPrint3D = {};
        byte[] npdfPrint4D = {};
        byte[] npdfParam1 = {(byte) 0x1d, (byte) 0x28, (byte) 0x6b, (byte) 0x04, (byte) 0x00, (byte) 0x30, (byte) 0x45, (byte) i1d, (byte) keyH};
        byte[] npdfPrintLength = {}; //데이터 사이즈의 지정 [NL,NH]
        byte[] npdfPrintEnd = {};

        // keyL starts as the data length plus the three command bytes, taken from the string
        // length when 0 is passed. The encoded byte count replaces it further down whenever they
        // differ.
        if (keyL == 0) {
            keyL = szBarcodeData.length() + 3;
        } else {
            keyL = keyL + 3;
        }

        // Range checks return distinct codes: columns 2–8 (-1), rows 2–8 (-2), level 0–30 (-3),
        // symbol value 3–90 or 0 (-4). The later i1d and keyH checks give -5 to -7.
        if (columnNum < 2 || columnNum > 8) {
            return -1;
        }

        if (cyrrowsize < 2 || cyrrowsize > 8) {
            return -2;
        }

        if (CyrLevelNum < 0 || CyrLevelNum > 30) {
            return -3;
        }

        if ((nSymbol < 3 || nSymbol > 90) && nSymbol != 0) {
            return -4;
        }

        switch (i1d) {
            case 0:
                if (keyH < 0 || keyH > 8) {
                    return -5;
                }
                // Adding 48 turns the values into digit characters; e.g. keyH 3 becomes 51, the
                // character '3'.
                npdfParam1[7] = (byte) (i1d + 48);
                npdfParam1[8] = (byte) (keyH + 48);
                break;
            case 1:
                if (keyH < 1 || keyH > 40) {
                    return -6;
                }
                // For i1d 1, only offset 7 is rewritten. Offset 8 keeps keyH as a raw byte from
                // the initializer, so 40 stays 40.
                npdfParam1[7] = (byte) (i1d + 48);
                break;
            default: // 알 수없는 값이면 종료
                return -7;
        }

        // Example: 100 encoded bytes give keyL 103, so nL 103 and nH 0; 300 bytes give 303, so nL
        // 47 and nH 1.
        if (szBarcodeData.getBytes(this.charSet).length + 3 != keyL) keyL = szBarcodeData.getBytes(this.charSet).length + 3;

        int nL = keyL % 256;
        int nH = keyL / 256;

        npdfPrintLength[3] = (byte) nL;
        npdfPrintLength[4] = (byte) nH;

        // Queue order differs from the other 2D symbols: the third and fourth blocks go before the
        // first and second, followed by the parameter, length, data and end blocks.
        requestQueue.addRequest(escpos.ESC_a(alignment));
        requestQueue.addRequest(npdfPrint3D);
        requestQueue.addRequest(npdfPrint4D);
        requestQueue.addRequest(npdfPrint1D);
        requestQueue.addRequest(npdfPrint2D);
        requestQueue.addRequest(npdfParam1);
        requestQueue.addRequest(npdfPrintLength);
        requestQueue.addRequest(szBarcodeData.getBytes(this.charSet));
        requestQueue.addRequest(npdfPrintEnd);
        requestQueue.addRequest(escpos.ESC_a(0));

        return 0;

    }

    /**
     * PDF417 출력
     *
     * @param szBarcodeData 2D Symbol 데이터
     * @param keyL          데이터 수량 (0 이면 문자열 길이)
     * @param i1d           사용하지 않음
     * @param keyH          사용하지 않음
     * @param alignment     Align 지정
     * @throws UnsupportedEncodingException
     */
    public void printPDF417(String szBarcodeData, int keyL, int i1d, int keyH, int alignment) throws UnsupportedEncodingException {

        // Same length rule as the nine-argument form, but without range checks.
        byte[] npdfPrint1D = {};
        byte[] npdfPrint2D = {};
        byte[] npdfPrintLength = {}; //데이터 사이즈의 지정 [NL,NH]
        byte[] npdfPrint3D = {};

        if (keyL == 0) {
            keyL = szBarcodeData.length() + 3;
        } else {
            keyL = keyL + 3;
        }

        if (szBarcodeData.getBytes(this.charSet).length + 3 != keyL) keyL = szBarcodeData.getBytes(this.charSet).length + 3;
        int nL = keyL % 256;
        int nH = keyL / 256;

        npdfPrintLength[3] = (byte) nL;
        npdfPrintLength[4] = (byte) nH;

        requestQueue.addRequest(escpos.ESC_a(alignment));
        requestQueue.addRequest(npdfPrint1D);
        requestQueue.addRequest(npdfPrint2D);
        requestQueue.addRequest(npdfPrintLength);
        requestQueue.addRequest(szBarcodeData.getBytes(this.charSet));
        requestQueue.addRequest(npdfPrint3D);
        requestQueue.addRequest(escpos.ESC_a(0));
    }

    /**
     * Prints a QR code.
     *
     * @param szBarcodeData Store print data into symbol storage area.
     * @param i1d           data length (0 = string length)
     * @param alignment     Specifies an alignment.
     * @throws UnsupportedEncodingException
     */
    public void printQRCode(String szBarcodeData, int i1d, int keyL, int keyH, int alignment) throws UnsupportedEncodingException {

        byte[] nqrPrint1D = {};
        byte[] nqrParam1 = {};
        byte[] nqrPrint2D = {};
        byte[] nqrPrint3D = {};

        if (i1d == 0) { //입력값이 0일경우 string 문자열의 길이로 대입을 한다.
            i1d = szBarcodeData.length();
        }

        // The encoded byte count replaces i1d whenever they differ. For example, "ABC" gives 3,
        // then 6 once the three command bytes are added.
        i1d = (szBarcodeData.getBytes(this.charSet).length != i1d) ? szBarcodeData.getBytes(this.charSet).length : i1d;

        i1d = i1d + 3; // 바코드 명령어 3바이트를 더한다.
        int nL = i1d % 256;
        int nH = i1d / 256;
        // The low and high length bytes go at offsets 3 and 4 of the parameter block.
        nqrParam1[3] = (byte) nL;
        nqrParam1[4] = (byte) nH;

        requestQueue.addRequest(escpos.ESC_a(alignment));
        requestQueue.addRequest(nqrPrint1D);
        requestQueue.addRequest(nqrPrint2D);
        requestQueue.addRequest(nqrParam1);
        requestQueue.addRequest(szBarcodeData.getBytes(this.charSet));
        requestQueue.addRequest(nqrPrint3D);
        requestQueue.addRequest(escpos.ESC_a(0));
    }

    /**
     * Prints a QR code with a model / size value.
     *
     * @param szBarcodeData Store print data into symbol storage area.
     * @param i1d           data length (0 = string length)
     * @param modelsize     model / size value
     * @param alignment     Specifies an alignment.
     * @throws UnsupportedEncodingException
     */
    public void printQRCode(String szBarcodeData, int i1d, int modelsize, int keyL, int keyH, int alignment) throws UnsupportedEncodingException {
        // The initializer copies modelsize into offsets 7 and 8, but both are rewritten below with
        // its decimal digits.
        byte[] qrParam = {(byte) 0x1d, (byte) 0x28, (byte) 0x6b, (byte) 0x04, (byte) 0x00, (byte) 0x31, (byte) 0x41, (byte) modelsize, (byte) modelsize};
        byte[] nqrPrint1D = {};
        byte[] nqrPrint2D = {};
        byte[] nqrPrint3D = {};
        byte[] nqrParam1 = {};

        // Ones digit at offset 7, tens at offset 8: modelsize 23 gives 3 and 2. Values of 100 or
        // more put the whole quotient at offset 8, so 123 gives 3 and 12.
        qrParam[7] = (byte) ((modelsize % 10));
        qrParam[8] = (byte) ((modelsize / 10));

        if (i1d == 0) { //입력값이 0일경우 string 문자열의 길이로 대입을 한다.
            i1d = szBarcodeData.length();
        }

        i1d = (szBarcodeData.getBytes(this.charSet).length != i1d) ? szBarcodeData.getBytes(this.charSet).length : i1d;

        i1d = i1d + 3; // 바코드 명령어 3바이트를 더한다.
        int nL = i1d % 256;
        int nH = i1d / 256;
        nqrParam1[3] = (byte) nL;
        nqrParam1[4] = (byte) nH;

        requestQueue.addRequest(escpos.ESC_a(alignment));
        // The model and size block is queued right after alignment, before the other QR blocks.
        requestQueue.addRequest(qrParam);
        requestQueue.addRequest(nqrPrint1D);
        requestQueue.addRequest(nqrPrint2D);
        requestQueue.addRequest(nqrParam1);
        requestQueue.addRequest(szBarcodeData.getBytes(this.charSet));
        requestQueue.addRequest(nqrPrint3D);
        requestQueue.addRequest(escpos.ESC_a(0));
    }

    /**
     * 프린터 상태를 확인한다. (timeout 5000ms)
     */
    public int printerCheck() {
        // Resets blockingTimeout to 5000, so a timeout left by an earlier call does not carry into
        // this check.
        blockingTimeout = 5000;
        return printerCheck(blockingTimeout);
    }

    public int printerCheck(int timeOut) {
        int rv;

        do {
            rv = printerCheck(timeOut, false);

            if (rv != 100) {
                break;
            }

            // 상태 값이 100 이면 2초 후 다시 확인한다
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // An interrupt during the 2-second pause is only printed; the next check still
                // runs, and any result other than 100 ends the loop.
                e.printStackTrace();
            }
        } while (true);

        return rv;
    }

    /**
     * 프린터 상태를 확인한다.
     *
     * @param timeOut      the timeout value.
     * @param checkPrinter true 이면 ASB 상태도 확인한다
     */
    public int printerCheck(int timeOut, boolean checkPrinter) {
        // Sends DLE_EOT(5) and reads one reply after 200 ms. 256 means no data or a failed read,
        // -1 an exception, and 0x80 a reply that starts or ends with 0xFD 0xFE. Otherwise the last
        // byte goes into statusVal and 0 is returned. A nonzero status is left for status() to
        // read; a zero status optionally adds an ASB query.
        byte[] asbCmd = {GS, 0x61, 0x00};
        byte[] data = new byte[64];
        int rv2;

        if (asbMode) return 0;    //asb사용 중 일경우 상태 체크를 하지 않는다.

        blockingTimeout = timeOut;
        // Clearing first means a failed read or an exception leaves status() at 0.
        statusVal = 0;

        requestQueue.addRequest(escpos.DLE_EOT(5), false);

        try {
            Thread.sleep(200);

            Thread to = null;

            if (connection == null) {
                to = new Thread(new TimeOutChecker(escpos.DLE_EOT(5), timeOut));
                to.start();
            }

            rv2 = readByteData(data);
            if (to != null && to.isAlive()) to.interrupt();

            if (rv2 < 0) {
                Log.e("", "" + rv2);
                return 256;
            }
        } catch (Exception e) {
            return -1;
        }

        if (rv2 <= 0) {
            statusVal = 0;
            return 256;
        }

        Log.e("", "" + rv2);
        Log.e("", "status[rv-1]=" + data[rv2 - 1]);

        if (rv2 >= 2) {
            // The marker may be at either end: a 3-byte reply 0x10 0xFD 0xFE and a reply starting
            // 0xFD 0xFE both give 0x80.
            if ((((data[0] & 0xff) == 0xFD) && ((data[1] & 0xff) == 0xFE)) || ((data[rv2 - 2] & 0xff) == 0xFD) && ((data[rv2 - 1] & 0xff) == 0xFE)) {
                statusVal = 0x80;
                return 0x80;
            }
        }

        // Example: a single reply byte 0x12 sets statusVal to 18 and returns 0 without the ASB
        // query.
        statusVal = data[rv2 - 1] & 0xff;

        if (statusVal != 0) {
            return 0;
        }

        Log.e("", "statusVal=" + statusVal);

        // Without checkPrinter, the ASB command is queued with 0x00 and no reply is read.
        if (!checkPrinter) {
            asbCmd[2] = (byte) 0x00;
            requestQueue.addRequest(asbCmd, false);
            return 0;
        }

        asbCmd[2] = (byte) 0xFF;

        if (asbMode) {
            Log.e("", "" + statusVal);
            return -1;
        }

        byte[] asbData = new byte[64];
        int rv3 = 0;

        requestQueue.addRequest(asbCmd, false);

        try {
            Thread.sleep(200);

            Thread to = null;

            if (connection == null) {
                to = new Thread(new TimeOutChecker(asbCmd, blockingTimeout));
                to.start();
            }

            rv3 = readByteData(asbData);
            Log.e("", "" + rv3);

            if (to != null && to.isAlive()) to.interrupt();

            if (rv3 < 0) {
                Log.e("", "" + rv3);
                return 256;
            }
        } catch (Exception e) {
            Log.e("", "Exception(ASB) : rv=" + rv3);
            return -1;
        }

        // Replies shorter than 4 bytes return -1. Otherwise statusVal becomes 0x20 for bits 0x1C
        // in the second-to-last byte, then 0x10 for bit 0x20 in the fourth-from-last. When both
        // match, the later test wins with 0x10, the opposite of checkResults.
        if (rv3 >= 4) {
            if ((asbData[rv3 - 2] & 0x1c) > 0) statusVal = 0x20;
            if ((asbData[rv3 - 4] & 0x20) > 0) statusVal = 0x10;
            return 0;
        }

        return -1;
    }

    /**
     * Gets status of the printer. (timeout 5000ms)
     */
    public int printerResults() {
        // Resets blockingTimeout to 5000 before delegating.
        blockingTimeout = 5000;
        return printerResults(blockingTimeout);
    }

    /**
     * With ASB mode off and a nonzero timeout, it sends the request and decodes the reply.
     * Otherwise it only queues the request, waits 200 ms and returns 0 without reading.
     */
    public int printerResults(int timeOut) {
        byte[] cmd = {};

        if (!asbMode && (timeOut != 0)) {
            blockingTimeout = timeOut;

            byte[] rByteWx = new byte[64];
            int rvr;

            requestQueue.addRequest(cmd, false);

            try {
                Thread.sleep(200);

                Thread to = null;

                if (connection == null) {
                    to = new Thread(new TimeOutChecker(cmd, timeOut));
                    to.start();
                }

                rvr = readByteData(rByteWx);

                if (to != null && to.isAlive()) to.interrupt();

            } catch (Exception e) {
                return -1;
            }

            if (rvr < 0) {
                return 256;
            }

            if (rvr >= 2) {
                // 0xFD 0xFE at either end gives 128; this is checked before any length-based
                // decoding.
                if ((((rByteWx[0] & 0xff) == 0xFD) && ((rByteWx[1] & 0xff) == 0xFE)) || ((rByteWx[rvr - 2] & 0xff) == 0xFD) && ((rByteWx[rvr - 1] & 0xff) == 0xFE)) {
                    return 128;
                }
            }

            // Replies of 7 or more bytes are decoded by length. When the count is not a multiple
            // of 7: 0x37 seven from the end with 0x46 two from the end gives 0; else the 0x1C and
            // 0x20 bit tests give 32 or 16; else ASB is switched off and -1 returned. For example,
            // 9 bytes take this branch and 14 bytes the multiple-of-7 branch.
            if (rvr >= 7) {
                if(rvr%7 !=0) {
                    if ((rByteWx[rvr - 2] == 0x46) && (rByteWx[rvr - 7] == 0x37)) {
                        return 0;
                    } else if ((rByteWx[rvr - 2] & 0x1c) > 0) {
                        return 32;
                    } else if ((rByteWx[rvr - 4] & 0x20) > 0) {
                        return 16;
                    }

                    checkResults(false);
                    return -1;
                }else{
                    // For a multiple of 7, only the same two-byte pattern is accepted, and it also
                    // switches ASB off. Any other such reply falls through to -2.
                    if ((rByteWx[rvr - 2] == 0x46) && (rByteWx[rvr - 7] == 0x37)) {
                        checkResults(false);
                        return 0;
                    }
                }
            } else {
                // Replies of 4 to 6 bytes get the same bit tests, 0 bytes give 256, and the rest
                // fall through to -2.
                if (rvr >= 4) {
                    if ((rByteWx[rvr - 2] & 0x1c) > 0) {
                        return 32;
                    } else if ((rByteWx[rvr - 4] & 0x20) > 0) {
                        return 16;
                    }
                }

                if (rvr == 0) {
                    return 256;
                }
            }

            return -2;
        }

        requestQueue.addRequest(cmd, false);

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Gets status of the printer.
     */
    public int printerStatus() {
        // Maps printerCheck to a single code. -1 stays -1. For 0, the stored status is reduced by
        // priority: 0x08, then 0x20 and 0x10 together as 0x30, then 0x20, 0x10 and 0x40. For
        // example, 0x28 gives 0x08 and 0x30 gives 0x30. Results such as 256 or 0x80, and a status
        // with none of these bits, return 0.
        int rv = printerCheck();

        switch (rv) {
            case -1:
                return -1;
            case 0: {
                rv = status();

                if (rv != 0) {
                    if ((rv & 0x08) > 0) return 0x08;
                    else if (((rv & 0x20) > 0) && ((rv & 0x10) > 0))  return 0x30;
                    else if ((rv & 0x20) > 0)  return 0x20;
                    else if ((rv & 0x10) > 0)  return 0x10;
                    else if ((rv & 0x40) > 0)  return 0x40;
                }

                break;
            }
        }

        return 0;
    }

    /**
     * Function to create a label
     *
     * @param rWidth     : Width of the label (최대 832)
     * @param rMaxHeight : Maximum height of the label
     */
    public int setLabel(int rWidth, int rMaxHeight) throws IOException {

        // Starts a new label. Width is capped at 832, so 1000 becomes 832. The canvas is filled
        // white and saved so printLabel can restore it, and iMaxHeight becomes the bound for the
        // positioned text calls. A width or height of 0 or less makes Bitmap.createBitmap throw
        // IllegalArgumentException.
        if (bitmapLabel != null) {
            bitmapLabel = null;
        }

        //width 가 832를 넘을경우 832로 고정해서 대입한다
        int resulteWidth = (rWidth > 832) ? 832 : rWidth;

        bitmapLabel = Bitmap.createBitmap(resulteWidth, rMaxHeight, Bitmap.Config.RGB_565);
        bitmapCanvas = new Canvas(bitmapLabel);
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        background.setStyle(Paint.Style.FILL);
        background.setColor(Color.WHITE);
        bitmapCanvas.drawPaint(background);
        bitmapCanvas.save();
        bitmapCanvas.translate(0, 0);

        iMaxHeight = rMaxHeight;

        return 0;
    }

    /**
     * Function to create a label with a compress setting
     *
     * @param rWidth       : Width of the label (최대 832)
     * @param rMaxHeight   : Maximum height of the label
     * @param rCompressVal : compress value
     */
    public int setLabel(int rWidth, int rMaxHeight, int rCompressVal) throws IOException {

        // Same as the two-argument form, plus compressVal for later image transfers and a SpeedJNI
        // instance ready for compression.
        if (bitmapLabel != null) {
            bitmapLabel = null;
        }

        //width 가 832를 넘을경우 832로 고정해서 대입한다
        int resulteWidth = (rWidth > 832) ? 832 : rWidth;
        bitmapLabel = Bitmap.createBitmap(resulteWidth, rMaxHeight, Bitmap.Config.RGB_565);
        bitmapCanvas = new Canvas(bitmapLabel);
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        background.setStyle(Paint.Style.FILL);
        background.setColor(Color.WHITE);
        bitmapCanvas.drawPaint(background);
        bitmapCanvas.save();
        bitmapCanvas.translate(0, 0);
        iMaxHeight = rMaxHeight;

        compressVal = rCompressVal;

        if (speedjni == null) speedjni = new SpeedJNI();

        return 0;
    }

    /**
     * Returns the status stored by the last printerCheck or printerSts(true); 0 before any check.
     */
    public int status() {
        return statusVal;
    }

    /**
     * Disabling also pauses 500 ms after queuing, and an interrupt there is only printed.
     * bBypassEnabled records the last choice.
     */
    public int setBypass(boolean bSet) {

        if (bSet == true) {
            requestQueue.addRequest(enableICRCmd);
            bBypassEnabled = true;
        } else {
            requestQueue.addRequest(disableICRCmd);
            bBypassEnabled = false;

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    public boolean isASBMode() {
        return asbMode;
    }

    /**
     * ASB On
     */
    public int asbOn() {

        // Returns -1 and sends nothing when ASB mode is already on; asbOff mirrors this for the
        // off state.
        if (!asbMode) {
            requestQueue.addRequest(escpos.GS_a(0x0f), false);
            asbMode = true;
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * ASB Off
     */
    public int asbOff() {

        if (asbMode) {
            requestQueue.addRequest(escpos.GS_a(0x00), false);
            asbMode = false;
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Prefixes the data with three fixed bytes and a one-byte count. The cast keeps only the low 8
     * bits of the count, so 300 becomes 44. Returns 1, the value VP_Send treats as success. PbBuff
     * must hold at least iCount bytes.
     */
    private int PP_Send(int iCount, byte[] PbBuff) {

        byte[] sendByte = new byte[iCount + 4];

        sendByte[0] = (byte) 0x1B;
        sendByte[1] = (byte) 0x5B;
        sendByte[2] = (byte) 0x42;
        sendByte[3] = (byte) iCount;

        System.arraycopy(PbBuff, 0, sendByte, 4, iCount);

        requestQueue.addRequest(sendByte);

        return 1;
    }

    /**
     * The byte at readsize - 1 must equal the XOR of all bytes before it. On a mismatch, ucPCB
     * becomes 0x81 if it was 0x00 or 0x81 and 0x91 otherwise, and 0x1002 is returned. On a match,
     * TL_GBP_TestPCB judges the reply's control byte and ucPCB is then set to ucNewPCB. 0x1002 and
     * 0x1004 count as retries; anything else sets ucRetry to 3.
     */
    private int TL_GBP_CheckResponse(byte retryCount, byte PbBuffer[], int readsize) {

        byte GapLRC = 0x00;
        int ulRv = 0;

        //LRC 가 맞지 않으면 다시 보내도록 요청한다.
        if (VTB_TestLRCs(VTB_GetLRC(PbBuffer, readsize - 1), (GapLRC = VTB_ComputeLRC(PbBuffer, readsize - 1))) != 0x00) {
            ucRetry++;

            byte ucTemp1 = 0x00;
            ucTemp1 = ucPCB;

            if (ucTemp1 == 0x00 || ucTemp1 == (byte) 0x81)
                ucTemp1 = (byte) 0x81;
            else
                ucTemp1 = (byte) 0x91;

            ucPCB = ucTemp1;

            ulRv = 0x1002;
            return ulRv;
        }

        ulRv = TL_GBP_TestPCB(PbBuffer[1], ucNewPCB);
        TL_GBP_SetSeqNumber(ucNewPCB);

        if (ulRv == 0x1002 || ulRv == 0x1004) {
            ++ucRetry;
        } else {
            ucRetry = 3;
        }

        return ulRv;
    }

    /**
     * Frame layout: ucNAD, ucPCB, data length, data, then the XOR of everything before it. Frames
     * whose ucPCB is neither 0x00 nor 0x40 carry no data. Example: ucPCB 0x00 with data 0x12 gives
     * 0x42 0x00 0x01 0x12 and LRC 0x51. pbSPP_Data must hold BytesToSend + 4 bytes.
     */
    private void TL_GBP_Make(byte pbTL_GBP_Data[], byte pbSPP_Data[], int BytesToSend) {

        byte ucTemp = ESCPOSPrinter.ucPCB;
        byte LRC;

        if (ucTemp != 0x00 && ucTemp != (byte) 0x40)
            BytesToSend = 0;

        pbSPP_Data[0] = ucNAD;

        pbSPP_Data[1] = ucPCB;

        pbSPP_Data[2] = (byte) BytesToSend;

        for (int i = 0; i < BytesToSend; ++i)
            pbSPP_Data[3 + i] = pbTL_GBP_Data[i];

        LRC = VTB_ComputeLRC(pbSPP_Data, BytesToSend + 3);
        pbSPP_Data[3 + BytesToSend] = LRC;

        return;

    }

    private void TL_GBP_SetSeqNumber(byte ucSeqNumber)    //Sequence No.를 저장한다.
    {
        ucPCB = ucSeqNumber;
        return;
    }

    /**
     * Judges a reply's control byte against the stored one. First, a retry value in ucPCB is
     * undone: 0x81 goes back to 0x00, and other values with low bits set go back to 0x40. A stored
     * 0xC0 with a reply other than 0xE0 returns 0x1008. Replies of 0x80 and above, except 0xE0,
     * return 0x1002 when the low nibble is 1. Otherwise they give 0x1004, with 0x82 choosing 0x00
     * and the rest 0x40.
     */
    private int TL_GBP_TestPCB(byte ucPCB_SPP, byte ucPCB_TL_GBP) {

        int ulRv = 0;

        byte ucTemp = ESCPOSPrinter.ucPCB;

        if ((ucTemp & 0x0f) != 0x00) {
            if (ucTemp == (byte) 0x81)
                ESCPOSPrinter.ucPCB = 0;
            else
                ESCPOSPrinter.ucPCB = (byte) 0x40;
        } else if (ucTemp == (byte) 0xC0 && ucPCB_SPP != (byte) 0xE0) {
            ESCPOSPrinter.ucPCB = 0;

            ulRv = 0x1008;
            return ulRv;
        }

        // Masking with 0xFF compares the signed byte as unsigned, so values 0x80 to 0xFF qualify.
        if ((ucPCB_SPP & 0xFF) >= 0x80 && ucPCB_SPP != (byte) 0xE0)
        {
            if ((ucPCB_SPP & 0x0f) == 0x01)            //단순 Handshake 전송
            {
                ulRv = 0x1002;
                return ulRv;
            }

            if (ucPCB_SPP == (byte) 0x82)
                ESCPOSPrinter.ucPCB = (byte) 0x00;
            else
                ESCPOSPrinter.ucPCB = (byte) 0x40;

            ulRv = 0x1004;
        } else {
            // For a reply below 0x80, a control byte that differs from the stored one triggers
            // TL_Reset, returning 0x1005 when the reset succeeds. A matching one flips bit 0x40,
            // so 0x00 and 0x40 alternate across successful exchanges. A 0xE0 reply keeps the
            // stored value.
            if (ucPCB_SPP != (byte) 0xE0) {
                if (ESCPOSPrinter.ucPCB != ucPCB_SPP) //내부 PCB값과 다르면
                {
                    ulRv = TL_Reset();            //Sequence No.가 서로 다르면 동기화요청 명령을 수행한다.
                    if (ulRv == 0x0000)
                        ulRv = 0x1005;
                    return ulRv;
                }

                ESCPOSPrinter.ucPCB = (byte) (ESCPOSPrinter.ucPCB ^ 0x40);
            }

            ulRv = 0;
        }
        // The early returns above leave ucNewPCB unchanged.
        ucNewPCB = ESCPOSPrinter.ucPCB;
        return ulRv;
    }

    private long TL_GetTimeOut() {
        return VP_GetTimeOut();
    }

    @Deprecated
    private int TL_Receive(byte[] PbBuff, int PiMaxCount) {
        int ulRv = 0;
        byte[] PbBuff_temp = new byte[259];

        for (int x = 0; x < 259; x++)
            PbBuff_temp[x] = 0x00;
        ulRv = VP_Receive(259, PbBuff_temp);

        if (ulRv != 0x0000)
            return ulRv;

        for (int x = 0; x < 259; x++)
            PbBuff[x] = PbBuff_temp[x];

        return 0x0000;
    }

    /**
     * Sends a four-byte frame with control byte 0xC0, which is also stored in ucPCB while it is
     * sent, and LRC 0x82 (0x42 ^ 0xC0 ^ 0x00). It then reads the reply and sets the sequence back
     * to 0 regardless of the result. Returns the PP_Receive code.
     */
    private int TL_Reset() {
        int ulRv = 0x0000;
        byte[] PbBuff = new byte[4];
        byte[] PbReceive = new byte[259];
        byte LRC;

        PbBuff[0] = ucNAD;
        PbBuff[1] = ucPCB = (byte) 0xC0;
        PbBuff[2] = 0x00;
        LRC = VTB_ComputeLRC(PbBuff, 3);
        PbBuff[3] = LRC;

        TL_Send(4, PbBuff);
        ulRv = PP_Receive(0, PbReceive);

        TL_GBP_SetSeqNumber((byte) 0);
        return ulRv;
    }

    private int TL_Send(int iCount, byte[] PbBuff) {
        return VP_Send(iCount, PbBuff);
    }

    private void TL_SetTimeOut(long uliTime) {

        VP_SetTimeOut(uliTime);
        return;
    }

    private long VP_GetTimeOut() {
        return uliTimeOut;
    }

    /**
     * Maps PP_Receive codes to protocol codes: 1 to 0x1007, 2 to 0x1003 and 3 to 0x100A. Any other
     * code maps to 0x0000.
     */
    private int VP_Receive(int iCount, byte[] pReceive) {

        byte[] readBuff = new byte[259];
        int retVal = 0;

        retVal = PP_Receive(0, readBuff);

        if (retVal != 0x0000) {
            if (retVal == 0x0001)
                return 0x1007;
            else if (retVal == 0x0002)
                return 0x1003;
            else if (retVal == 0x0003)
                return 0x100A;
        }
        return 0x0000;
    }

    /**
     * Any PP_Send result other than 1 becomes 0x1006.
     */
    private int VP_Send(int iCount, byte[] pSend) {
        if (PP_Send(iCount, pSend) != 0x0001)
            return 0x1006;

        return 0x0000;
    }

    /**
     * Stores the value in the static uliTimeOut, shared by all instances. PP_SetTimeOut returns
     * 2000 regardless of its argument.
     */
    private void VP_SetTimeOut(long ulTimeOut) {

        uliTimeOut = ulTimeOut;    //세팅한 값으로 타임아웃을 설정한다.

        PP_SetTimeOut(uliTimeOut);
    }

    /**
     * XOR of the first iCount bytes; e.g. 0x42, 0xC0, 0x00 give 0x82. An iCount of 0 gives 0.
     */
    private byte VTB_ComputeLRC(byte PbBuff[], int iCount) {
        byte LRC = 0;

        for (int y = 0; y < iCount; y++)
            LRC ^= PbBuff[y];
        return LRC;
    }

    /**
     * Returns the byte just after the iCount bytes the LRC covers, which is the received LRC.
     */
    private byte VTB_GetLRC(byte PbBuff[], int iCount) {
        return PbBuff[iCount];
    }

    /**
     * Returns 0x0000 on a match and 0x1002 otherwise, the same code the retry path uses.
     */
    private int VTB_TestLRCs(byte PcLRC_SPP, byte PcLRC_TL_GBP) {
        if (PcLRC_SPP == PcLRC_TL_GBP) return 0x0000;
        else return 0x1002;
    }

    private long PP_SetTimeOut(long ulTimeOut) {
        return 2000;
    }

    /**
     * Returns the hex digit character for the high nibble when uplow is true, and for the low
     * nibble otherwise. Negative bytes are first shifted into 0–255: 0x3B gives '3' and 'B', and
     * -1 (0xFF) gives 'F' for both.
     */
    private char uplow(byte data, boolean uplow) {
        char tempData;

        int temp;

        temp = data;

        if (data < 0)
            temp += 256;

        if (uplow == true)
            temp = temp / 16;
        else
            temp = temp % 16;

        if (temp > 9) {
            switch (temp) {
                case 10:
                    tempData = 'A';
                    break;
                case 11:
                    tempData = 'B';
                    break;
                case 12:
                    tempData = 'C';
                    break;
                case 13:
                    tempData = 'D';
                    break;
                case 14:
                    tempData = 'E';
                    break;
                case 15:
                    tempData = 'F';
                    break;
                default:
                    tempData = 0;
            }
        } else {
            temp += 48;
            tempData = (char) temp;
        }

        return tempData;
    }


    /********************************************************************************************************
     * EMV ICR (ICR EMV 프로토콜)
     ********************************************************************************************************/

    public int ICRMode(boolean isEnabled) {

        // Same commands as setBypass, without recording the state; disabling pauses 500 ms.
        if (isEnabled) {
            requestQueue.addRequest(enableICRCmd);
        } else {
            requestQueue.addRequest(disableICRCmd);

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Runs one card-reader exchange. It frames size bytes of sp_send, sends them, and reads the
     * reply into the same buffer that held the outgoing frame. The reply is validated and its
     * payload copied into ret_result. Returns 0 on success or a nonzero code from receiving or
     * checking.
     */
    public int ICR_SendReceive(byte size, byte[] sp_send, byte f_length, byte[] ret_result) {

        int result_flag = 0;
        ucRetry = 0;

        byte[] sp_send_data = new byte[259];    //헤더 + 데이터

        byte[] sp_send_spp = new byte[259];
        byte[] buffer_recv = new byte[259];

        Appreadsize = 0;
        ucNewPCB = 0;

        // Both buffers start filled with 0xFF, so unused positions hold 0xFF rather than 0.
        for (int i = 0; i < 259; i++) {
            sp_send_data[i] = (byte) 0xFF;
            buffer_recv[i] = (byte) 0xFF;
        }

        // A single-byte 0x12 request marks this exchange as a card check, and a single-byte 0x11
        // request clears the power and card flags.
        if (sp_send.length == 1 && sp_send[0] == 0x12) {
            bCheckCard = true;
        }

        if (sp_send.length == 1 && sp_send[0] == 0x11) {
            bPowerUP = false;
            bCardInserted = false;
        }

        int sendCount;
        // size is a signed byte, so counts of 128 or more arrive negative and copy nothing.
        // Otherwise sendCount ends equal to size.
        for (sendCount = 0; sendCount < size; sendCount++) {
            sp_send_data[sendCount] = sp_send[sendCount];
        }

        while (true) {

            // Once ucRetry reaches 3, the loop ends with the last code still in result_flag, which
            // the check after the loop returns.
            if (ucRetry >= 3) {
                break;
            }

            TL_GBP_Make(sp_send_data, sp_send_spp, sendCount);
            // Sends the header, data and LRC: sendCount plus 4 bytes.
            TL_Send(sendCount + 4, sp_send_spp);

            result_flag = PP_Receive(0, sp_send_spp);

            // A failure with no bytes read is returned at once; partial replies go on to the
            // code-specific handling.
            if (result_flag != 0x0000) {
                if (readsize == 0) {
                    return result_flag; //전송과정에서 오류 발생 시 리턴
                }

                // For 0x1003, the reset runs with the shared timeout lowered to 500 ms, and the
                // timeout is then restored. A successful reset still returns 0x1005.
                if (result_flag == 0x1003) {

                    long timevalue = 0;
                    timevalue = TL_GetTimeOut();
                    TL_SetTimeOut(500);
                    result_flag = TL_Reset();
                    ucRetry += 1;
                    TL_SetTimeOut(timevalue);

                    if (result_flag == 0x0000)
                        result_flag = 0x1005;

                    return result_flag;
                }

                // For 0x100A, the retry value is marked in ucPCB (0x81 after 0x00 or 0x81, else
                // 0x91) and the frame is sent again.
                if (result_flag == 0x100A) {

                    ucRetry++;
                    byte tmp = 0;
                    tmp = ESCPOSPrinter.ucPCB;

                    if (tmp == 0x00 || tmp == (byte) 0x81)
                        tmp = (byte) 0x81;
                    else
                        tmp = (byte) 0x91;

                    ESCPOSPrinter.ucPCB = tmp;
                    continue;
                }

                return result_flag;
            }

            // Zero means the LRC and control byte were accepted, and the retry count is cleared
            // for the next exchange.
            result_flag = TL_GBP_CheckResponse(ucRetry, sp_send_spp, readsize);

            if (result_flag != 0) {
                return result_flag;
            }

            ucRetry = 0;
            break;
        }

        if (result_flag != 0x0000) {
            return result_flag;    //전송과정에서 오류 체크 시 처리
        }

        // After a card check, power is marked up. The card counts as inserted if the reply has
        // 0x3B followed by a byte from 0x60 to 0x6F.
        if (bCheckCard) {
            bPowerUP = true;

            for (int x = 0; x < readsize - 1; x++) {
                if ((sp_send_spp[x] == 0x3B) && ((sp_send_spp[x + 1] >= (byte) 0x60) && sp_send_spp[x + 1] <= (byte) 0x6F)) {
                    bCardInserted = true;
                    break;
                }
            }

            bCheckCard = false;
        }

        // Drops the three header bytes and the trailing LRC. A 10-byte reply copies bytes 3 to 8,
        // six bytes, and Appreadsize becomes 6. ret_result must hold readsize - 4 bytes.
        for (int x = 3; x < readsize - 1; x++) {
            ret_result[x - 3] = sp_send_spp[x];
        }

        Appreadsize = readsize - 4;
        return 0;
    }

    /**
     * Collects one frame with up to five reads, each after a 500 ms pause, appending to PbBuff and
     * updating readsize. The frame is complete when more than 3 bytes are in, the first is '$',
     * and the third byte plus 4 equals the total; a length byte of 5 completes at 9 bytes. Returns
     * 0 when complete or after five reads, and -1 on a failed read or an exception.
     */
    int PP_Receive(int iCount, byte[] PbBuff) {
        byte[] readBuff = new byte[280];

        try {
            int rv = 0;
            readsize = 0;

            Thread to = null;
            int read_size = 0;

            for (int x = 0; x < 5; x++) {

                Thread.sleep(500);

                if (connection == null) {
                    to = new Thread(new TimeOutChecker(null));
                    to.start();
                }

                rv = readByteData(readBuff);

                if (to != null && to.isAlive()) to.interrupt();

                if (rv >= 0) {
                    System.arraycopy(readBuff, 0, PbBuff, read_size, rv);    //현재 읽은데이터를 저장한다
                    read_size += rv;    //현재 읽은 데이터 크기를 저장한다
                    readsize = read_size;

                    if (read_size > 3 && (PbBuff[0] == '$') && ((PbBuff[2] & 0xff) + 4 == read_size)) {
                        return 0;
                    }
                } else {
                    return -1;
                }
            }

        } catch (Exception e) {
            return -1;
        }

        return 0;
    }

    /********************************************************************************************************
     * End EMV ICR
     ********************************************************************************************************/


    public boolean cardInserted() {
        // Value from the last card-check exchange in ICR_SendReceive; a single-byte 0x11 exchange
        // clears it.
        return bCardInserted;
    }

    /**
     * printer의 커터를 수행한다.
     */
    public void cutPaper() {
        requestQueue.addRequest(new byte[]{});
    }

    /**
     * Request to cut paper.
     *
     * @param cutMode : 100 이면 ESC i, 그 외에는 ESC m
     */
    public void cutPaper(int cutMode) {
        // cutMode 100 queues handCutCmd and any other value fullCutCmd. The boolean overload makes
        // the same choice from isPart.
        byte[] fullCutCmd = {(byte) 0x1b, (byte) 0x6d};
        byte[] handCutCmd = {(byte) 0x1b, (byte) 0x69};

        if (cutMode == 100) {
            requestQueue.addRequest(handCutCmd);
        } else {
            requestQueue.addRequest(fullCutCmd);
        }
    }

    /**
     * printer의 커터를 수행한다.
     */
    public void cutPaper(boolean isPart) {
        byte[] fullCutCmd = {(byte) 0x1b, (byte) 0x6d};
        byte[] handCutCmd = {(byte) 0x1b, (byte) 0x69};

        if (isPart == true) {
            requestQueue.addRequest(handCutCmd);
        } else {
            requestQueue.addRequest(fullCutCmd);
        }
    }

    /**
     * Pauses 500 ms after queuing; an interrupt there returns -1.
     */
    @Deprecated
    public int disabledPower() {
        try {
            requestQueue.addRequest(new byte[]{});

            Thread.sleep(500);

        } catch (Exception e) {
            return -1;
        }

        return 0;
    }

    /**
     * Returns -1 in ASB mode or on a failed read. Otherwise it returns 1 when bit 0x04 of the
     * first reply byte is set, and 0 when not. There is no TimeOutChecker thread, only a 100 ms
     * pause. A read of 0 bytes leaves the zeroed buffer, giving 0.
     */
    public int drawerSts() throws IOException, InterruptedException {
        byte[] data = new byte[1];

        int rv = 0;

        if (asbMode) return -1;

        byte[] protocol = escpos.DLE_EOT(1);

        requestQueue.addRequest(protocol, false);

        Thread.sleep(100);
        rv = readByteData(data);

        if (rv < 0) return -1;

        if ((data[0] & 0x04) > 0) {
            return 1;
        }

        return 0;
    }

    @Deprecated
    public int enabledICR(boolean bValue) {

        byte[] data = new byte[64];

        byte[] Emv_ena = {};
        byte[] Emv_dis = {};
        byte[] issc_ena = {};

        int rv = 0;

        try {
            if (bValue) {
                requestQueue.addRequest(Emv_ena);
                requestQueue.addRequest(issc_ena);

                Thread.sleep(2000);

                Thread to = null;

                if (connection == null) {
                    to = new Thread(new TimeOutChecker(issc_ena, 3000));
                    to.start();
                }

                rv = readByteData(data);

                if (to != null && to.isAlive()) to.interrupt();

                if (rv < 0) {
                    requestQueue.addRequest(Emv_dis);
                    return -1;
                }
            } else {
                requestQueue.addRequest(Emv_dis);
                Thread.sleep(500);
            }

        } catch (Exception e) {
            return -1;
        }

        return 0;
    }

    @Deprecated
    public int enabledPower() {

        byte[] data = new byte[64];
        byte[] isscCmd = {};
        byte[] Emv_dis = {};

        int i = 0;
        int rv = 0;
        int re = 0;

        try {
            requestQueue.addRequest(isscCmd);

            Thread.sleep(1000);

            Thread to = null;
            if (connection == null) {
                to = new Thread(new TimeOutChecker(isscCmd, 2000));
                to.start();
            }

            rv = readByteData(data);

            if (to != null && to.isAlive()) to.interrupt();

            if (rv < 0) return -1;

            for (i = 0; i < (rv - 1); i++) {
                if ((data[i] == 0x3B) && ((data[i + 1] >= (byte) 0x60) && data[i + 1] <= (byte) 0x6F)) {
                    re = 1;
                    break;
                }
            }

            if (re != 0) {
                return 0;
            }

            requestQueue.addRequest(Emv_dis);

        } catch (Exception e) {
            return -1;
        }

        return 1;
    }

    /**
     * printer Feed and cut를 수행한다.
     */
    public void feedAndCut() {
        requestQueue.addRequest(new byte[]{});
    }

    /**
     * Payload length from the last successful ICR_SendReceive.
     */
    public int getResponseSize() {
        return Appreadsize;
    }

    /**
     * initialize printer.
     */
    public void initialization() {
        requestQueue.addRequest(new byte[]{});
    }

    /**
     * 케쉬 드로워를 Open 한다.
     *
     * @param m       Drawer Number
     * @param onTime  on_time
     * @param offTime off_time
     */
    public void openDrawer(int m, int onTime, int offTime) {

        byte[] temp = escpos.ESC_p(m, onTime, offTime);
        requestQueue.addRequest(temp);
    }

    /**
     * 프린터 상태를 확인한다.
     *
     * @return 0x10, 0x20, 0x04 상태 값, 정상이면 0, 실패 시 -1
     */
    public int printerSts() throws IOException, InterruptedException {
        // Sends DLE_EOT(2), then DLE_EOT(4), reading each reply before sending the next. The
        // checks run in order, so an open cover (0x04 in the first reply's last byte) hides paper
        // states, and paper end (0x60) wins over near end (0x0C). For example, a second reply
        // ending 0x6C gives 0x20, and one ending 0x0C gives 0x04.
        byte[] data = new byte[64];
        byte[] data2 = new byte[64];

        int rv = 0;
        int rv2 = 0;

        if (asbMode) return -1;

        byte[] protocol = escpos.DLE_EOT(2);
        byte[] protocol2 = escpos.DLE_EOT(4);

        requestQueue.addRequest(protocol, false);

        Thread to = null;
        if (connection == null) {
            to = new Thread(new TimeOutChecker(protocol, blockingTimeout));
            to.start();
        }

        rv = readByteData(data);
        if (to != null && to.isAlive()) to.interrupt();

        // No data or a failed read returns -1 before the second query is sent.
        if (rv <= 0) return -1;

        requestQueue.addRequest(protocol2, false);

        if (connection == null) {
            to = new Thread(new TimeOutChecker(protocol2, blockingTimeout));
            to.start();
        }

        rv2 = readByteData(data2);
        if (to != null && to.isAlive()) to.interrupt();

        if (rv2 <= 0) return -1;

        if ((data[rv - 1] & sts_cover_open) > 0) return 0x10;
        if ((data2[rv2 - 1] & sts_paper_end) > 0) return 0x20;
        if ((data2[rv2 - 1] & sts_paper_near) > 0) return 0x04;

        return 0;
    }

    /**
     * 프린터 상태를 확인한다.
     *
     * @param asb true 이면 ASB 상태도 확인한다
     */
    public int printerSts(boolean asb) throws IOException, InterruptedException {
        // Same two queries and checks as printerSts(). With asb, the ASB query follows and its
        // result goes into statusVal, while the method returns 0 once a reply of 4 or more bytes
        // arrives. Without asb, the ASB command is sent with 0x00.
        byte[] data = new byte[64];
        int rv = 0;

        byte[] data2 = new byte[64];
        int rv2 = 0;

        byte[] asbCmd = {(byte) 0x1D, 0x61, (byte) 0xff};

        if (asbMode)
            return -1;

        byte[] protocol = escpos.DLE_EOT(2); // 상태 요청 프로토콜
        requestQueue.addRequest(protocol, false);

        Thread to = null;
        if (connection == null) {
            to = new Thread(new TimeOutChecker(protocol, blockingTimeout));
            to.start();
        }

        rv = readByteData(data);

        if (to != null && to.isAlive()) to.interrupt();

        if (rv <= 0)
            return -1;

        byte[] protocol2 = escpos.DLE_EOT(4); // 상태 요청 프로토콜
        requestQueue.addRequest(protocol2, false);

        if (connection == null) {
            to = new Thread(new TimeOutChecker(protocol2, blockingTimeout));
            to.start();
        }

        rv2 = readByteData(data2);

        if (to != null && to.isAlive()) to.interrupt();

        if (rv2 <= 0)
            return -1;

        if ((data[rv - 1] & sts_cover_open) > 0) return 0x10;
        if ((data2[rv2 - 1] & sts_paper_end) > 0) return 0x20;
        if ((data2[rv2 - 1] & sts_paper_near) > 0) return 0x04;

        if (asb) {
            rv2 = 0;
            asbCmd[2] = (byte) 0xff;
            data = new byte[64];

            requestQueue.addRequest(asbCmd, false);

            try {
                Thread.sleep(200);

                if (connection == null) {
                    to = new Thread(new TimeOutChecker(asbCmd, blockingTimeout));
                    to.start();
                }

                rv2 = readByteData(data);

                if (to != null && to.isAlive()) to.interrupt();

                if (rv2 < 0) return 256;
                if (rv2 < 4) return -1;

            } catch (Exception e) {
                return -1;
            }

            // As in printerCheck, the 0x20 test runs first, so when both masks match statusVal
            // ends as 0x10. When neither matches, statusVal is left unchanged.
            if ((data[rv2 - 2] & 0x1c) > 0) statusVal = 0x20;
            if ((data[rv2 - 4] & 0x20) > 0) statusVal = 0x10;

            return 0;
        }

        asbCmd[2] = (byte) 0x00;
        requestQueue.addRequest(asbCmd, false);

        return 0;
    }

    /**
     * Also prepares SpeedJNI, so compressed transfer can start with the next image.
     */
    public void setCompress(int a) {
        compressVal = a;

        if (speedjni == null) speedjni = new SpeedJNI();
    }

    /**
     * @param ditherVal: 0 = threshold, 1 = error diffusion, 2 = ordered dithering
     */
    public void setDithering(int ditherVal) {
        this.ditherVal = ditherVal;
    }

    /**
     * 응답값에서 응답 데이터의 총 바이트를 읽어오는 위치를 세팅한다.
     *
     * @param pos                : 응답값에서 응답 데이터의 총 바이트를 읽어오는 위치
     * @param twoBytesEnabled    : false일 경우 1byte, true일 경우 2bytes를 응답 데이터의 총 바이트로 인식한다.
     * @return 0
     */
    public int setReadSizePosition(int pos, boolean twoBytesEnabled) {
        // Must be called before EMVII_SendReceive, whose completion check reads the reply length
        // at this offset.
        iReadPos = pos;
        bTwoBytesEnabled = twoBytesEnabled;
        return 0;
    }

    /**
     * Function send command for EMVII
     *
     * @param iCount  : Input Buf Length
     * @param PbBuff  : Input Buf
     * @param PbRecvB : Receive Buf
     */
    public int EMVII_SendReceive(int iCount, byte[] PbBuff, byte[] PbRecvB) {

        // iCount 0 sends the whole buffer. Frame: three fixed bytes, the count as two bytes high
        // first (300 gives 0x01, 0x2C), then the data. The reply is gathered over up to five reads
        // until its size matches the length found at iReadPos. readsize bytes are then copied to
        // PbRecvB and returned, whether complete or not.
        if (iCount == 0) {
            iCount = PbBuff.length;
        }

        byte[] maxBuff = new byte[iCount + 5];
        byte[] responseArray = new byte[2062];
        byte[] readBuff = new byte[2062];
        int rv = 0;
        int read_size = 0;

        maxBuff[0] = (byte) 0x1B;
        maxBuff[1] = (byte) 0x5B;
        maxBuff[2] = (byte) 0x42;
        maxBuff[3] = (byte) (iCount / 256);
        maxBuff[4] = (byte) (iCount % 256);

        for(int x=0; x<iCount; x++) {
            maxBuff[x+5] = PbBuff[x];
        }

        requestQueue.addRequest(maxBuff);

        try {
            rv = 0;
            readsize = 0;

            Thread to = null;
            read_size = 0;

            for(int x=0; x<5; x++) {
                Thread.sleep(500);

                if (connection == null) {
                    to = new Thread(new TimeOutChecker(null, blockingTimeout));
                    to.start();
                }

                rv = readByteData(readBuff);

                if (to != null && to.isAlive()) to.interrupt();

                if (rv < 0) return -1;

                // A reply longer than 2062 bytes makes arraycopy throw, and the catch turns that
                // into -1.
                System.arraycopy(readBuff, 0, responseArray, read_size, rv);
                read_size += rv;
                readsize = read_size;

                // The length is read only once iReadPos + 2 bytes are in. One-byte example:
                // iReadPos 2 and length 10 complete at 13 bytes. Two-byte lengths add one more
                // header byte.
                if(readsize > iReadPos + 1) {
                    if (bTwoBytesEnabled == true) {
                        int len = (int)(responseArray[iReadPos] & 0xff) * 256 + (int)(responseArray[iReadPos+1] & 0xff);

                        if(readsize == len + iReadPos + 2) break;
                    } else {
                        int len = (int)(responseArray[iReadPos] & 0xff);

                        if(readsize == len + iReadPos + 1) break;
                    }
                }
            }
        } catch (Exception e) {
            rv = -1;
            return rv;
        }

        for(int i=0; i<readsize; i++) {
            PbRecvB[i] = responseArray[i];
        }

        return readsize;
    }

    /**
     * Frame: three fixed bytes, iCount + 5 high byte first, a 2, iCount + 1 high byte first, the
     * data, a 3, and an XOR check. Example with one data byte 0x10: 00 06, 02, 00 02, 10, 03,
     * check 0x11.
     */
    public int ZEPE_SendReceive(int iCount, byte[] PbBuff, byte[] PbRecvB) {

        if (iCount == 0) {
            iCount = PbBuff.length;
        }

        byte[] maxBuff = new byte[iCount + 10];
        byte[] responseArray = new byte[2062];
        byte[] readBuff = new byte[2062];

        int rv = 0;
        int read_size = 0;

        int length = 0;

        maxBuff[0] = 27;
        maxBuff[1] = 91;
        maxBuff[2] = 66;
        maxBuff[3] = (byte) ((iCount+5)/256);
        maxBuff[4] = (byte) ((iCount+5)%256);
        maxBuff[5] = 2;
        maxBuff[6] = (byte) ((iCount+1)/256);
        maxBuff[7] = (byte) ((iCount+1)%256);

        for(int x=0; x<iCount; x++) {
            maxBuff[x+8] = PbBuff[x];
        }

        maxBuff[8+iCount] = 3;

        byte tag = 0;
        // The check covers indexes 6 to 8 + iCount, so the leading 2 and the outer length are
        // excluded.
        for(int x=0; x<(iCount+3); x++) {
            tag ^= maxBuff[x+6];
        }

        maxBuff[9+iCount] = tag;

        requestQueue.addRequest(maxBuff);

        try {
            rv = 0;
            readsize = 0;

            Thread to = null;
            read_size = 0;

            for(int x=0; x<5; x++) {
                Thread.sleep(500);

                if (connection == null) {
                    to = new Thread(new TimeOutChecker(null, blockingTimeout));
                    to.start();
                }

                rv = readByteData(readBuff);

                if (to != null && to.isAlive()) to.interrupt();

                if (rv < 0) return -1;

                System.arraycopy(readBuff, 0, responseArray, read_size, rv);
                read_size += rv;
                readsize = read_size;

                // A reply is complete when it starts with 2, its second-to-last byte is 3, and its
                // size equals the big-endian length in bytes 1 and 2 plus 4; length 6 completes at
                // 10 bytes. After five reads, the partial size is returned.
                if(readsize > 4) {
                    length = (int)(responseArray[1] & 0xff) * 256 + (int)(responseArray[2] & 0xff);

                    if(responseArray[0] == 2 && readsize == length + 4 && responseArray[readsize - 2] == 3) break;
                }
            }
        } catch (Exception e) {
            rv = -1;
            return rv;
        }

        for(int i=0; i<readsize; i++) {
            PbRecvB[i] = responseArray[i];
        }

        return readsize;
    }

    /**
     * With IsLen true, iCount is written as the inner length instead of iCount + 1, and replies
     * are expected at length + 5 instead of length + 4.
     */
    public int ZEPE_SendReceive(int iCount, byte[] PbBuff, byte[] PbRecvB, boolean IsLen) {

        if (iCount == 0) {
            iCount = PbBuff.length;
        }

        byte[] maxBuff = new byte[iCount + 10];
        byte[] responseArray = new byte[2062];
        byte[] readBuff = new byte[2062];

        int rv = 0;
        int read_size = 0;

        int length = 0;

        maxBuff[0] = 27;
        maxBuff[1] = 91;
        maxBuff[2] = 66;
        maxBuff[3] = (byte) ((iCount+5)/256);
        maxBuff[4] = (byte) ((iCount+5)%256);
        maxBuff[5] = 2;

        if(IsLen == true) {
            maxBuff[6] = (byte) ((iCount) / 256);
            maxBuff[7] = (byte) ((iCount) % 256);
        } else {
            maxBuff[6] = (byte) ((iCount + 1) / 256);
            maxBuff[7] = (byte) ((iCount + 1) % 256);
        }

        for(int x=0; x<iCount; x++) {
            maxBuff[x+8] = PbBuff[x];
        }

        maxBuff[8+iCount] = 3;

        byte tag = 0;
        for(int x=0; x<(iCount+3); x++) {
            tag ^= maxBuff[x+6];
        }

        maxBuff[9+iCount] = tag;

        requestQueue.addRequest(maxBuff);

        try {
            rv = 0;
            readsize = 0;

            Thread to = null;
            read_size = 0;

            for(int x=0; x<5; x++) {
                Thread.sleep(500);

                if (connection == null) {
                    to = new Thread(new TimeOutChecker(null, blockingTimeout));
                    to.start();
                }

                rv = readByteData(readBuff);

                if (to != null && to.isAlive()) to.interrupt();

                if (rv < 0) return -1;

                System.arraycopy(readBuff, 0, responseArray, read_size, rv);
                read_size += rv;
                readsize = read_size;

                if(readsize > 4) {
                    length = (int)(responseArray[1] & 0xff) * 256 + (int)(responseArray[2] & 0xff);

                    if(IsLen == true) {
                        if (responseArray[0] == 2 && readsize == length + 5 && responseArray[readsize - 2] == 3) break;
                    } else {
                        if (responseArray[0] == 2 && readsize == length + 4 && responseArray[readsize - 2] == 3) break;
                    }
                }
            }
        } catch (Exception e) {
            rv = -1;
            return rv;
        }

        for(int i=0; i<readsize; i++) {
            PbRecvB[i] = responseArray[i];
        }

        return readsize;
    }

    /**
     * Send-only form of the IsLen variant; ZEPE_Receive collects the reply separately.
     */
    public int ZEPE_SendReceive(int iCount, byte[] PbBuff, boolean IsLen) {

        if (iCount == 0) {
            iCount = PbBuff.length;
        }

        byte[] maxBuff = new byte[iCount + 10];

        maxBuff[0] = 27;
        maxBuff[1] = 91;
        maxBuff[2] = 66;
        maxBuff[3] = (byte) ((iCount+5)/256);
        maxBuff[4] = (byte) ((iCount+5)%256);
        maxBuff[5] = 2;

        if(IsLen == true) {
            maxBuff[6] = (byte) ((iCount) / 256);
            maxBuff[7] = (byte) ((iCount) % 256);
        } else {
            maxBuff[6] = (byte) ((iCount + 1) / 256);
            maxBuff[7] = (byte) ((iCount + 1) % 256);
        }

        for(int x=0; x<iCount; x++) {
            maxBuff[x+8] = PbBuff[x];
        }

        maxBuff[8+iCount] = 3;

        byte tag = 0;
        for(int x=0; x<(iCount+3); x++) {
            tag ^= maxBuff[x+6];
        }

        maxBuff[9+iCount] = tag;

        requestQueue.addRequest(maxBuff);

        return 0;
    }

    /**
     * Receive-only counterpart, using the length + 4 completion rule and the same five-read limit.
     */
    public int ZEPE_Receive(byte[] PbRecvB) {

        byte[] responseArray = new byte[2062];
        byte[] readBuff = new byte[2062];

        int rv = 0;
        int read_size = 0;

        int length = 0;

        try {
            rv = 0;
            readsize = 0;

            Thread to = null;
            read_size = 0;

            for(int x=0; x<5; x++) {
                Thread.sleep(500);

                if (connection == null) {
                    to = new Thread(new TimeOutChecker(null, blockingTimeout));
                    to.start();
                }

                rv = readByteData(readBuff);

                if (to != null && to.isAlive()) to.interrupt();

                if (rv < 0) return -1;

                System.arraycopy(readBuff, 0, responseArray, read_size, rv);
                read_size += rv;
                readsize = read_size;

                if(readsize > 4) {
                    length = (int)(responseArray[1] & 0xff) * 256 + (int)(responseArray[2] & 0xff);

                    if(responseArray[0] == 2 && readsize == length + 4 && responseArray[readsize - 2] == 3) break;
                }
            }
        } catch (Exception e) {
            rv = -1;
            return rv;
        }

        for(int i=0; i<readsize; i++) {
            PbRecvB[i] = responseArray[i];
        }

        return readsize;
    }

    /**
     * Sets blockingTimeout, which the status and other read methods also use.
     */
    public void ZEPE_SetTimeOut(int timeout) {
        blockingTimeout = timeout;
    }

    public long ZEPE_GetTimeOut() {
        return (long)blockingTimeout;
    }

    /**
     * Like readByteData, but with no connection a BlockingReadICR waits blockingTimeout + 3000 ms,
     * e.g. 8000 ms at the default.
     */
    private int readByteDataICR(byte[] readDat) throws IOException, InterruptedException {

        if (connection == null) {
            return new BlockingReadICR(blockingTimeout + 3000).readData(readDat);
        } else {
            if (connection instanceof WiFiPortConnection) {
                return connection.readData(readDat);
            } else if (connection instanceof USBPortConnection) {
                connection.setDevTimeout(blockingTimeout);
                return connection.readData(readDat);
            } else {
                return -1;
            }
        }
    }

    /**
     * Frame without an inner length: three fixed bytes, iCount + 3 high byte first, a 2, the data,
     * a 3, and an XOR over the data and the 3 only. For data D7 04 this gives 00 05, 02, D7 04,
     * 03, check 0xD0. Replies are read with TimeOutStripe and readByteDataICR. They complete when
     * the length in bytes 2 and 3 plus 2 equals the size, with 2 first and 3 second-to-last.
     */
    public int LGU_ZEPE_SendReceive(int iCount, byte[] PbBuff, byte[] PbRecvB) {

        if (iCount == 0) {
            iCount = PbBuff.length;
        }

        byte[] maxBuff = new byte[iCount + 8];
        byte[] responseArray = new byte[2062];
        byte[] readBuff = new byte[2062];

        int rv = 0;
        int read_size = 0;

        int length = 0;

        maxBuff[0] = 27;
        maxBuff[1] = 91;
        maxBuff[2] = 66;
        maxBuff[3] = (byte) ((iCount+3)/256);
        maxBuff[4] = (byte) ((iCount+3)%256);
        maxBuff[5] = 2;

        for(int x=0; x<iCount; x++) {
            maxBuff[x+6] = PbBuff[x];
        }

        maxBuff[6+iCount] = 3;

        byte tag = 0;
        for(int x=0; x<(iCount+1); x++) {
            tag ^= maxBuff[x+6];
        }

        maxBuff[7+iCount] = tag;

        requestQueue.addRequest(maxBuff);

        try {
            rv = 0;
            readsize = 0;

            Thread to = null;
            read_size = 0;

            for(int x=0; x<5; x++) {
                Thread.sleep(500);

                if (connection == null) {
                    to = new Thread(new TimeOutStripe(null, blockingTimeout + 3000));
                    to.start();
                }

                rv = readByteDataICR(readBuff);

                if (to != null && to.isAlive()) to.interrupt();

                if (rv < 0) return -1;

                System.arraycopy(readBuff, 0, responseArray, read_size, rv);
                read_size += rv;
                readsize = read_size;

                if(readsize > 4) {
                    length = (int)(responseArray[2] & 0xff) * 256 + (int)(responseArray[3] & 0xff);

                    if(responseArray[0] == 2 && readsize == length + 2 && responseArray[readsize - 2] == 3) break;
                }
            }
        } catch (Exception e) {
            rv = -1;
            return rv;
        }

        for(int i=0; i<readsize; i++) {
            PbRecvB[i] = responseArray[i];
        }

        return readsize;
    }

    /**
     * Send-only form of the same frame; LGU_ZEPE_Receive collects the reply.
     */
    public int LGU_ZEPE_Send(int iCount, byte[] PbBuff) {

        if (iCount == 0) {
            iCount = PbBuff.length;
        }

        byte[] maxBuff = new byte[iCount + 8];

        maxBuff[0] = 27;
        maxBuff[1] = 91;
        maxBuff[2] = 66;
        maxBuff[3] = (byte) ((iCount+3)/256);
        maxBuff[4] = (byte) ((iCount+3)%256);
        maxBuff[5] = 2;

        for(int x=0; x<iCount; x++) {
            maxBuff[x+6] = PbBuff[x];
        }

        maxBuff[6+iCount] = 3;

        byte tag = 0;
        for(int x=0; x<(iCount+1); x++) {
            tag ^= maxBuff[x+6];
        }

        maxBuff[7+iCount] = tag;

        requestQueue.addRequest(maxBuff);

        return 0;
    }

    /**
     * Receive side with the same completion rule and read path as LGU_ZEPE_SendReceive.
     */
    public int LGU_ZEPE_Receive(byte[] PbRecvB) {

        byte[] responseArray = new byte[2062];
        byte[] readBuff = new byte[2062];

        int rv = 0;
        int read_size = 0;

        int length = 0;

        try {
            rv = 0;
            readsize = 0;

            Thread to = null;
            read_size = 0;

            for(int x=0; x<5; x++) {
                Thread.sleep(500);

                if (connection == null) {
                    to = new Thread(new TimeOutStripe(null, blockingTimeout + 3000));
                    to.start();
                }

                rv = readByteDataICR(readBuff);

                if (to != null && to.isAlive()) to.interrupt();

                if (rv < 0) return -1;

                System.arraycopy(readBuff, 0, responseArray, read_size, rv);
                read_size += rv;
                readsize = read_size;

                if(readsize > 4) {
                    length = (int)(responseArray[2] & 0xff) * 256 + (int)(responseArray[3] & 0xff);

                    if(responseArray[0] == 2 && readsize == length + 2 && responseArray[readsize - 2] == 3) break;
                }
            }
        } catch (Exception e) {
            rv = -1;
            return rv;
        }

        for(int i=0; i<readsize; i++) {
            PbRecvB[i] = responseArray[i];
        }

        return readsize;
    }

    /**
     * Sends the two-byte request through LGU_ZEPE_Send and judges byte 4 of the reply. 0x00 and
     * 0x30 give false; 0x01 and any other value give true. No reply, or a failed read, gives
     * false.
     */
    public boolean LGU_ZEPE_ICR_Inserted() {

        int readresult = 0;
        byte[] SendArray = new byte[2];
        byte[] responseArray = new byte[2062];

        SendArray[0] = (byte)0xd7;
        SendArray[1] = 0x04;

        LGU_ZEPE_Send(SendArray.length, SendArray);

        readresult = LGU_ZEPE_Receive(responseArray);

        if(readresult > 0) {
            Log.e("", "Apps : readsize =" + readresult);

            if (responseArray[4] == 0x00) {
                return false;
            } else if (responseArray[4] == 0x01) {
                return true;
            } else if (responseArray[4] == 0x30) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 프린터 출력 폭 임의 설정
     *
     * @param iWidth : 폭 값
     * @param iUnit  : 단위 0=dots, 1=millimeters, 2=inches
     */
    public void printWidth(int iWidth, int iUnit) {

        // Converts to dots at 0.125 mm per dot, rounds up to a multiple of 8, and sends the low
        // and high bytes. Examples: 72 mm gives 576 (nL 64, nH 2); 2 inches gives 406.4, truncated
        // to 406, then rounded up to 408. An unknown unit sends 0.
        double param;

        switch (iUnit) {
            case 0:
                break;
            case 1:
                param = iWidth;
                iWidth = (int) (param / 0.125); // 1 dot = 0.125 mm
                break;
            case 2:
                param = iWidth;
                iWidth = (int) (param * 25.4 / 0.125); //one inch     = 25.4 mm
                break;
            default:
                iWidth = 0;
                break;
        }

        int remainder = iWidth % 8;

        if (remainder > 0)
            iWidth += (8 - remainder);

        int nL = iWidth % 256;
        int nH = iWidth / 256;

        requestQueue.addRequest(escpos.GS_W(nL, nH));
    }

    /**
     * 프린터 정보 요청
     *
     * @param pRequest : 요청 바이트 배열
     * @param iCount   : 요청 바이트 배열 크기 (0 이면 전체)
     * @param pReceive : 프린터 응답 값
     */
    public int getPrinterInfo(byte[] pRequest, int iCount, byte[] pReceive) {
        // Sends the first iCount bytes of pRequest, or all of it when iCount is 0, and reads up to
        // 256 reply bytes after 200 ms. Returns the count copied into pReceive, 0 for no reply or
        // a failed read, and -1 on an exception. pReceive must be as large as the reply.
        int rv = 0;
        byte[] data = new byte[256];

        byte[] RequestByte = null;

        if (iCount == 0) {
            RequestByte = new byte[pRequest.length];
            System.arraycopy(pRequest, 0, RequestByte, 0, pRequest.length);
        } else {
            RequestByte = new byte[iCount];
            System.arraycopy(pRequest, 0, RequestByte, 0, iCount);
        }

        byte[] ConfigREQ = RequestByte;   // 요청 명령어

        Thread to = null;

        requestQueue.addRequest(ConfigREQ, false);

        try {
            Thread.sleep(200);

            if (connection == null) {
                to = new Thread(new TimeOutChecker(ConfigREQ, blockingTimeout));
                to.start();
            }

            rv = readByteData(data);
            if (to != null && to.isAlive()) to.interrupt();

            if (rv < 0) return 0;

        } catch (Exception e) {
            return -1;
        }

        if (rv >= 1) {
            for (int i = 0; i < rv; i++) {
                pReceive[i] = data[i];
            }
            return rv;
        }

        return 0;
    }

    /**
     * 프린터 정보 설정
     *
     * @param pRequest : 설정 바이트 배열
     * @param iCount   : 설정 바이트 배열 크기 (0 이면 전체)
     */
    public int setPrinterInfo(byte[] pRequest, int iCount) {
        // Queues the first iCount bytes, or all of them when iCount is 0, with the false flag and
        // reads no reply.
        byte[] SetByte = null;

        if (iCount == 0) {
            SetByte = new byte[pRequest.length];
            System.arraycopy(pRequest, 0, SetByte, 0, pRequest.length);
        } else {
            SetByte = new byte[iCount];
            System.arraycopy(pRequest, 0, SetByte, 0, iCount);
        }

        byte[] ConfigSET = SetByte;

        requestQueue.addRequest(ConfigSET, false);
        return 0;
    }

    /**
     * Converts the bitmap with convertNVImage and queues it as one NVLogoDown request. ditherVal 1
     * and 2 use the grayscale array with the threshold; values other than 0, 1 and 2 return -1.
     */
    private int printBitmapNVBrightness(Bitmap bmp, int alignment, int threshold, int option) throws IOException {
        ImageLoader imageLoader = new ImageLoader();
        MobileImageConverter imgConvert = new MobileImageConverter();

        int byteImg[][] = null;

        if (ditherVal == 0) { // JPOS_BM_THRESHOLD
            byteImg = imageLoader.getByteArray(bmp); // threshold
        } else if (ditherVal == 1) { // JPOS_BM_ERRORDIFFUSION
            byteImg = imageLoader.getByteArrayGrayscale(bmp, threshold);
        } else if (ditherVal == 2) { // JPOS_BM_ORDEREDDITHER
            byteImg = imageLoader.getByteArrayGrayscale(bmp, threshold);
        }

        if (byteImg != null) {
            byte[] imgMap = imgConvert.convertNVImage(byteImg, threshold, option);
            requestQueue.addRequest(escpos.NVLogoDown(imgConvert.getxL(), imgConvert.getxH(), imgConvert.getyL(), imgConvert.getyH(), imgMap));
            return 0;
        }

        return -1;
    }

    /**
     * NV Bit Image Download
     *
     * @param filename Image File Name ('|' 로 여러 파일 구분)
     * @param width    출력 폭 (0 = 원본, 1 = 가로 2배, 2 = 세로 2배, 3 = 가로세로 2배)
     * @param thHold   흑백 경계값
     * @param option   NV 이미지 변환 옵션
     */
    public int downloadNVImage(String filename, int width, int thHold, int option) throws IOException {
        // Queues a header whose last byte counts the '|' separated paths ("a.bmp|b.bmp" gives 2),
        // then one NVLogoDown request per file. Width rules match printBitmapInternal, except that
        // a width equal to the source width keeps the decoded bitmap. Under width 0, a file that
        // yields no image returns -1 after the header and earlier images are already queued.
        byte[] nvDown = {0x1B, 0x40, 0x1C, 0x71, 0x00};
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        Bitmap decodeBitmap;

        //nvDown[4] 에 설정되는 이미지 갯수를 카운트 한다
        String[] filePathList = filename.split("\\|");
        // The count is cast to a byte, so 256 paths would be written as 0.
        nvDown[4] = (byte) filePathList.length;

        requestQueue.addRequest(nvDown);

        for (int ti = 0; ti < filePathList.length; ti++) {
            BitmapFactory.decodeFile(filePathList[ti], options);

            int srcWidth = options.outWidth;
            int srcHeight = options.outHeight;

            if ((srcWidth == width) || (width < 4)) {

                if (width == 0) {
                    ImageLoader imageLoad = new ImageLoader();
                    int byteImg[][] = null;

                    if (ditherVal == 0) { // JPOS_BM_THRESHOLD
                        byteImg = imageLoad.imageLoad(filePathList[ti]); // threshold
                    } else if ((ditherVal == 1) || (ditherVal == 2)) {
                        byteImg = imageLoad.imageLoadGrayscale(filePathList[ti]);
                    }

                    if (byteImg != null) {
                        MobileImageConverter imgConvert = new MobileImageConverter();
                        byte[] imgMap = imgConvert.convertNVImage(byteImg, thHold, option);
                        requestQueue.addRequest(escpos.NVLogoDown(imgConvert.getxL(), imgConvert.getxH(), imgConvert.getyL(), imgConvert.getyH(), imgMap));
                    } else {
                        return -1;
                    }
                } else {
                    options.inSampleSize = calculateInSampleSize(options, srcWidth, srcHeight);
                    options.inJustDecodeBounds = false;
                    Bitmap resizedBitmp = BitmapFactory.decodeFile(filePathList[ti], options);
                    switch (width) {
                        case 1:
                            decodeBitmap = Bitmap.createScaledBitmap(resizedBitmp, srcWidth * 2, srcHeight, false);
                            break;
                        case 2:
                            decodeBitmap = Bitmap.createScaledBitmap(resizedBitmp, srcWidth, srcHeight * 2, false);
                            break;
                        case 3:
                            decodeBitmap = Bitmap.createScaledBitmap(resizedBitmp, srcWidth * 2, srcHeight * 2, false);
                            break;
                        default:
                            decodeBitmap = resizedBitmp;
                    }
                    printBitmapNVBrightness(decodeBitmap, 0, thHold, option);
                }
            } else {
                int rHeight = srcHeight * width / srcWidth;
                options.inSampleSize = calculateInSampleSize(options, width, rHeight);
                options.inJustDecodeBounds = false;
                Bitmap resizedBitmp = BitmapFactory.decodeFile(filePathList[ti], options);
                decodeBitmap = Bitmap.createScaledBitmap(resizedBitmp, width, rHeight, false);
                printBitmapNVBrightness(decodeBitmap, 0, thHold, option);
            }
        }

        return 0;
    }

    public int deleteNVImage() throws IOException {
        byte[] nvDel = {};

        requestQueue.addRequest(nvDel);
        return 0;
    }

    public void printPageModeData() {
        byte[] cmd1 = {(byte) 12};
        requestQueue.addRequest(cmd1);
    }

    public void clearPageModeData() {
        byte[] cmd1 = {(byte) 0x18};
        requestQueue.addRequest(cmd1);
    }

    /**
     * Moves to standard mode, page mode.
     *
     * @param onOff mode value
     */
    public void setPageMode(boolean onOff) {

        // IsPageMode follows the command sent, so later image calls use GS * output only while
        // page mode is on.
        if (onOff) {
            requestQueue.addRequest(escpos.ESC_L());
            IsPageMode = true;
        } else {
            requestQueue.addRequest(escpos.ESC_S());
            IsPageMode = false;
        }
    }

    /**
     * Sets character print direction in the page mode.
     *
     * @param Direction print direction
     */
    public void setPrintDirection(int Direction) {
        requestQueue.addRequest(escpos.ESC_T(Direction));
    }

    private void setDPI(int X, int Y) {
        requestQueue.addRequest(escpos.GS_P(X, Y));
    }

    public void setDPI(int dpi) {
        setDPI(dpi, dpi);
    }

    /**
     * Sets a printing area in the page mode.
     *
     * @param left      logical length from the left
     * @param top       logical length from the top
     * @param width     width
     * @param height    height
     */
    public void setPrintingArea(int left, int top, int width, int height) {
        // Each value is split into low and high bytes, with the high byte capped at 255. For
        // example, 512 gives 0 and 2, and 70000 gives 112 and 273, capped to 255.
        int nL1 = left % 256;
        final int nH1 = left / 256;
        int nH = (nH1 > 255) ? 255 : nH1;

        // Y
        int nL2 = top % 256;
        final int nH2 = top / 256;
        int yH = (nH2 > 255) ? 255 : nH2;

        // dx
        int nL3 = width % 256;
        final int nH3 = width / 256;
        int dH = (nH3 > 255) ? 255 : nH3;

        // dy
        int nL4 = height % 256;
        final int nH4 = height / 256;
        int dyH = (nH4 > 255) ? 255 : nH4;

        requestQueue.addRequest(escpos.ESC_W(nL1, nH, nL2, yH, nL3, dH, nL4, dyH));

    }

    public void setPrintingArea(int width, int height) {
        setPrintingArea(0, 0, width, height);
    }

    /**
     * Uses a default width of 512 at the origin.
     */
    public void setPrintingArea(int height) {
        setPrintingArea(0, 0, 512, height);
    }

    /**
     * Same low/high split and cap as setPrintingArea; 300 gives 44 and 1.
     */
    public void setAbsoluteHorizontal(int Horizontal) {
        int nL = Horizontal % 256;
        final int nH1 = Horizontal / 256;
        int nH = (nH1 > 255) ? 255 : nH1;

        requestQueue.addRequest(escpos.ESC_DOLLAR(nL, nH));
    }

    public void setRelativeHorizontal(int Horizontal) {
        int nL = Horizontal % 256;
        final int nH1 = Horizontal / 256;
        int nH = (nH1 > 255) ? 255 : nH1;

        requestQueue.addRequest(escpos.ESC_BACKSLASH(nL, nH));
    }

    /**
     * The vertical movers use the same split and cap as the horizontal ones.
     */
    public void setAbsoluteVertical(int Vertical) {
        int nL = Vertical % 256;
        final int nH1 = Vertical / 256;
        int nH = (nH1 > 255) ? 255 : nH1;

        requestQueue.addRequest(escpos.GS_DOLLAR(nL, nH));
    }

    public void setRelativeVertical(int Vertical) {
        int nL = Vertical % 256;
        final int nH1 = Vertical / 256;
        int nH = (nH1 > 255) ? 255 : nH1;

        requestQueue.addRequest(escpos.GS_BACKSLASH(nL, nH));
    }

    /**
     * Writes '{' and 'C' in place of the first two characters, then packs the digits two per byte
     * as their decimal value. A six-character input ending in 1234 gives '{', 'C', 12, 34. A
     * five-character input ending in 123 gives 12, then 3 in the last byte. A non-digit pair makes
     * Byte.parseByte throw NumberFormatException.
     */
    private byte[] convertCodeC(String inString) {

        int numLength = inString.length();
        numLength = (numLength - 2) / 2 + (numLength - 2) % 2;

        byte[] outByte = new byte[numLength + 2];

        boolean remainder = inString.length() % 2 > 0;

        outByte[0] = '{';
        outByte[1] = 'C';

        for (int outIndex = 2, inIndex = 2; outIndex < outByte.length; outIndex++) {
            if (remainder && outIndex == outByte.length - 1) {
                outByte[outIndex] = Byte.parseByte(inString.substring(inIndex, inIndex += 1));
            } else {
                outByte[outIndex] = Byte.parseByte(inString.substring(inIndex, inIndex += 2));
            }
        }

        return outByte;
    }

    private byte[] InnerParsingToken(String inputMessage) throws UnsupportedEncodingException {
        byte[] convertbuffer;

        if (!inputMessage.substring(0, 2).equals("")) {
            convertbuffer = inputMessage.getBytes(this.charSet);
        } else {
            int endIndex = inputMessage.indexOf("{", 2);
            byte[] tempbuffer;

            // With isCodeC set, the text before the next '{' found from index 2 is packed by
            // convertCodeC, and the rest is appended as charset bytes. With no later '{', the
            // whole token is packed.
            if (isCodeC) {
                if (endIndex > 0) {
                    tempbuffer = convertCodeC(inputMessage.substring(0, endIndex));

                    byte[] tempbuffer2 = inputMessage.substring(endIndex, inputMessage.length()).getBytes(this.charSet);

                    convertbuffer = new byte[tempbuffer.length + tempbuffer2.length];
                    System.arraycopy(tempbuffer, 0, convertbuffer, 0, tempbuffer.length);
                    System.arraycopy(tempbuffer2, 0, convertbuffer, tempbuffer.length, tempbuffer2.length);

                } else {
                    convertbuffer = convertCodeC(inputMessage);
                }


            } else {
                convertbuffer = inputMessage.getBytes(this.charSet);
            }


        }


        // A token ending in '{' turns packing off for the next token; any other last character
        // turns it on.
        if (inputMessage.charAt(inputMessage.length() - 1) == '{')
            isCodeC = false;
        else
            isCodeC = true;
        return convertbuffer;
    }

    /**
     * Converts each token with InnerParsingToken and appends the results into inputbuffer, which
     * is sized to the source's character count. The result is then trimmed to the bytes written.
     * isCodeC is reset to true at the start of each call.
     */
    private byte[] parseCode128(String sourceString) throws UnsupportedEncodingException {

        int currentIndex = 0;
        int previousIndex = 0;
        int length = sourceString.length();

        byte[] inputbuffer = new byte[sourceString.length()];
        byte[] outputbuffer;
        int seperator = 0;
        byte[] convertbuffer;

        isCodeC = true;

        while (0 <= (currentIndex = sourceString.indexOf("", currentIndex + 1))) {
            if (currentIndex > 0) {
                convertbuffer = InnerParsingToken(sourceString.substring(previousIndex, currentIndex));
                System.arraycopy(convertbuffer, 0, inputbuffer, seperator, convertbuffer.length);
                seperator += convertbuffer.length;
            }
            previousIndex = currentIndex;
        }

        convertbuffer = InnerParsingToken(sourceString.substring(previousIndex, length));
        System.arraycopy(convertbuffer, 0, inputbuffer, seperator, convertbuffer.length);

        outputbuffer = new byte[seperator + convertbuffer.length];
        System.arraycopy(inputbuffer, 0, outputbuffer, 0, outputbuffer.length);

        return outputbuffer;
    }

    /**
     * After a 100 ms pause, returns the last reply byte as a signed int; a 3-byte reply returns
     * recvdata[2]. No data or a failed read makes the index negative, and the resulting exception
     * returns -1.
     */
    public int getEmulation() {
        byte[] cmd = {};
        byte[] recvdata = new byte[8];
        int rv = 0;
        requestQueue.addRequest(cmd);

        try {
            Thread.sleep(100);

            rv = readByteData(recvdata);

            rv -= 1;
            rv = recvdata[rv];

        } catch (Exception e) {
            rv = -1;
        }

        return rv;
    }

    /**
     * Function to get printer Model check
     *
     * @return 1, 2 = 모델 구분 값, 0 = others, -1 = 실패
     */
    public int getModel() {
        // Decodes the reply with the platform default charset. Returns 1 or 2 from the two indexOf
        // tests in that order, 0 when neither matches, and -1 for no reply or an exception.
        byte[] cmd = {};
        byte[] recvdata = new byte[256];

        requestQueue.addRequest(cmd);

        int rv = 0;

        try {
            Thread.sleep(100);

            rv = readByteData(recvdata);

            if (rv > 0) {
                String szResult = new String(recvdata, 0, rv);

                if (szResult.indexOf("") != -1) {
                    return 1;
                } else if (szResult.indexOf("") != -1) {
                    return 2;
                }

                return 0;
            }

        } catch (Exception e) {
            rv = -1;
        }

        return -1;
    }

    /**
     * Function that prints the image of the PDF document.
     *
     * @param path      File path
     * @param alignment alignment
     * @param width     Image Print Width (0 = page width)
     * @param offset    Line Feed Offset [ Line ]
     */
    public int printPDFFile(String path, int alignment, int width, int offset) throws IOException {
        // offset counts the line feeds queued after each page; archive defaults to 0.
        return printPDFFile(path, alignment, width, offset, 0);
    }

    /**
     * Returns -1 for a missing file. Each page is rendered at 6 times its PdfRenderer size, capped
     * at BITMAP_MAX per side, and scaled to width. It is then printed through printBitmapCompress
     * with threshold 127, followed by offset line feeds. Each call opens the file afresh, and the
     * renderer is closed after the last page.
     */
    public int printPDFFile(String path, int alignment, int width, int offset, int isArchive) throws IOException {
        File file = new File(path);

        if (file.exists()) {
            if (renderer == null) {
                pdf = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                renderer = new PdfRenderer(pdf);
            } else {
                renderer = null;
                pdf = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                renderer = new PdfRenderer(pdf);
            }
        } else {
            return -1;
        }

        final int pageCount = renderer.getPageCount();
        Bitmap getBitmap = null;

        for (int i = 0; i < pageCount; i++) {
            PdfRenderer.Page page = renderer.openPage(i);

            // Example: a 612x792 page renders at 3672x4752, under the cap.
            int Width = page.getWidth() * 6;
            int Height = page.getHeight() * 6;

            if (Height > BITMAP_MAX) {
                double temp = ((double) (BITMAP_MAX) / (double) (Height)) * (double) (Width);
                Width = (int) temp;
                Height = BITMAP_MAX;
            }

            if (Width > BITMAP_MAX) {
                double temp = ((double) (BITMAP_MAX) / (double) (Width)) * (double) (Height);
                Height = (int) temp;
                Width = BITMAP_MAX;
            }

            if (getBitmap != null)
                getBitmap.recycle();
            if (bitmap_resized != null)
                bitmap_resized.recycle();
            getBitmap = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
            // Filled with white before rendering, so unpainted areas are white rather than
            // transparent.
            getBitmap.eraseColor(Color.WHITE);

            page.render(getBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);

            // A width of 0 becomes the first page's width, and that value is kept for later pages.
            if (width == 0) {
                width = page.getWidth();
            }

            ResizeImage(getBitmap, width);

            printBitmap(bitmap_resized, alignment, 0, 127, 0, isArchive);

            lineFeed(offset);
            page.close();
        }

        renderer.close();

        if (getBitmap != null)
            getBitmap.recycle();
        if (bitmap_resized != null)
            bitmap_resized.recycle();

        return 0;
    }

    /**
     * Keeps the aspect ratio with filtering: 3672x4752 at width 612 becomes 612x792.
     */
    public void ResizeImage(Bitmap image, int width) {
        int image_width = image.getWidth();
        int image_height = image.getHeight();

        bitmap_resized = Bitmap.createScaledBitmap(image, width, width * image_height / image_width, true);
    }

    /**
     * Width and length follow the fixed five-byte prefix as low/high pairs; width 80 and length
     * 300 give 80, 0, 44, 1.
     */
    public void BlackMarkON(int width, int length) {
        byte[] blackMarkON = {(byte) 0x1D, (byte) 0x28, (byte) 0x46, (byte) 0x04, 0x00,
                (byte) (width % 256), (byte) (width / 256), (byte) (length % 256), (byte) (length / 256)};

        requestQueue.addRequest(blackMarkON, false);
    }

    public void BlackMarkSearch() {
        byte[] recoverPaper = {0x1d, 0x0C};
        requestQueue.addRequest(recoverPaper, false);
    }

    /**
     * Ids 103 and 105 share a value, as do 104 and 106. 111 maps to 73, which printBarCode sends
     * through parseCode128. Unknown ids give 0, which printBarCode still sends. Being protected,
     * the mapping can be overridden by subclasses.
     */
    protected int getBarCodeSymbol(int barcodeSymbology) {
        switch (barcodeSymbology) {
            case 101:
                return 65;
            case 102:
                return 66;
            case 103:
            case 105:
                return 68;
            case 104:
            case 106:
                return 67;
            case 107:
                return 70;
            case 108:
                return 71;
            case 109:
                return 69;
            case 110:
                return 72;
            case 111:
                return 73;
            default:
                return 0; //error
        }
    }
}
