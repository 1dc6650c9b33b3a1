/*
 * Builds label-printer command strings and queues each one as a byte array on a RequestQueue, and
 * reads printer replies through readByteData. The strings cover page brackets (^XA/^XZ), field
 * origins, fonts, barcodes, shapes and ^GF/~DG graphics, and addRequest is the only way this code
 * sends anything. Text, barcode and image-header strings are encoded with the charset field, while
 * page brackets, shapes and a few setters use the platform default encoding. The startXA flag is
 * shared state: startPage and the speed, darkness and international-font setters open a page when
 * it is clear, and endPage closes it, so field commands belong between startPage and endPage.
 * Images, PDF pages and Android-font text are rasterised to a Bitmap, converted by ImageLoader and
 * MobileImageConverter, and sent as ^GFB, or as ^GFC through SpeedJNI.
 */
package com.mimevo.jpos.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.mimevo.jpos.image.ImageLoader;
import com.mimevo.jpos.image.MobileImageConverter;
import com.dravalor.jpos.request.BlockingReadStatus;
import com.mimevo.jpos.request.RequestQueue;
import com.mimevo.jpos.request.TimeOutChecker;
import com.mimevo.port.android.DeviceConnection;
import com.mimevo.port.android.USBPortConnection;
import com.mimevo.port.android.WiFiPortConnection;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

public class ZPLPrinter {
	/**
	 * Charset used by the no-argument constructor and the connection-only constructor until
	 * setCharSet or setCharacterSet replaces it.
	 */
	private static final String defaultCharset = "ISO-8859-1";
	private String charset;
	/**
	 * Holds the hex text produced by the most recent downloadGraphic call; it is overwritten on
	 * each call.
	 */
	private String hexData;
	/**
	 * Scaled page image written by ResizeImage and read by printPDFFile; the PDF loop recycles the
	 * previous one before rendering the next page.
	 */
	private Bitmap bitmap_resized = null;
	/**
	 * True after ^XA has been queued and before endPage queues ^XZ; startPage and endPage test it
	 * so that each opens or closes a page at most once.
	 */
	protected boolean startXA = false;
	/**
	 * When null, replies are read through BlockingReadStatus and commands go to the process-wide
	 * RequestQueue instance.
	 */
	private DeviceConnection connection;
	RequestQueue requestQueue;
	/**
	 * Field origin used by the printAndroidFont overloads that take no coordinates; both stay 0
	 * until setAndroidXY is called.
	 */
	private int absX;
	private int absY;
	/**
	 * Created on first use by printCompressImage and reused, so its CheckLength, CopyLength and
	 * ClearLength calls run in that order on one instance.
	 */
	private SpeedJNI speedjni;
	
	/**
	 * Passed to BlockingReadStatus, TimeOutChecker and USB setDevTimeout, so one value governs
	 * every blocking read.
	 */
	private int blockingTimeout = 5000;
	/**
	 * Upper bound on either side of the bitmap a PDF page is rendered into before resizing.
	 */
	private static final int BITMAP_MAX = 8200;
	
	private PdfRenderer renderer = null;
	private ParcelFileDescriptor pdf = null;
	
	/**
	 * Without a connection the shared singleton queue is used, and every read later goes through
	 * BlockingReadStatus.
	 */
	public ZPLPrinter(String charset) {
		super();
		this.charset = charset;
		requestQueue = RequestQueue.getInstance();
	}

	/**
	 * connection must not be null, because its queue is fetched at once; commands then go to that
	 * connection's own queue.
	 */
	public ZPLPrinter(String charset,DeviceConnection connection) {
		super();
		this.charset = charset;
		requestQueue = connection.getQueue(); 
		this.connection = connection;
	}
	
	/**
	 * Chooses the read path by connection type: no connection reads through a BlockingReadStatus
	 * built with blockingTimeout, Wi-Fi reads directly, and USB sets the device timeout before
	 * reading. Any other DeviceConnection subclass is not read at all, and the method returns -1.
	 */
	private int readByteData(byte[] readData) throws IOException, InterruptedException {
	  int nRet = -1; 
	  if(this.connection == null) {
		  nRet = new BlockingReadStatus(blockingTimeout).readData(readData);
	  }
	  else {
		  if(this.connection instanceof WiFiPortConnection){
			  nRet = this.connection.readData(readData);
		  }
		  else if (this.connection instanceof USBPortConnection) {
			  this.connection.setDevTimeout(blockingTimeout);
			  nRet = this.connection.readData(readData);
		  }
	  }
	  return nRet;
	}
	
	
	public ZPLPrinter() {
		this(defaultCharset);
	}

	public ZPLPrinter(DeviceConnection connection) {
		this(defaultCharset,connection);
	}

	public void setCharSet(String charset){
		this.charset = charset;
	}

	/**
	 * Maps a numeric code page to a Java charset name and returns 0, or returns -1 and leaves
	 * charset unchanged for an unlisted code. For example, 88592 selects "ISO-8859-2", and 1255
	 * returns -1.
	 */
	public int setCharacterSet(int charSet) {
		int nRet = -1;

		switch (charSet) {
		case 1250: setCharSet("Cp1250"); nRet = 0; break;
		case 1251: setCharSet("Cp1251"); nRet = 0; break;
		case 1252: setCharSet("Cp1252"); nRet = 0; break;
		case 1253: setCharSet("Cp1253"); nRet = 0; break;
		case 1254: setCharSet("Cp1254"); nRet = 0; break;
		case 1256: setCharSet("Cp1256"); nRet = 0; break;
		case 1257: setCharSet("Cp1257"); nRet = 0; break;
		case 1258: setCharSet("Cp1258"); nRet = 0; break;
		case 437:  setCharSet("Cp437");  nRet = 0; break;
		case 850:  setCharSet("Cp850");  nRet = 0; break;
		case 860:  setCharSet("Cp860");  nRet = 0; break;
		case 863:  setCharSet("Cp863");  nRet = 0; break;
		case 865:  setCharSet("Cp865");  nRet = 0; break;
		case 737:  setCharSet("Cp737");  nRet = 0; break;
		case 852:  setCharSet("Cp852");  nRet = 0; break;
		case 857:  setCharSet("Cp857");  nRet = 0; break;
		case 858:  setCharSet("Cp858");  nRet = 0; break;
		case 866:  setCharSet("Cp866");  nRet = 0; break;
		case 864:  setCharSet("Cp864");  nRet = 0; break;
		case 88591: setCharSet("ISO-8859-1"); nRet = 0; break;
		case 88592: setCharSet("ISO-8859-2"); nRet = 0; break;	
		case 88597: setCharSet("ISO-8859-7"); nRet = 0; break;
		case 88599: setCharSet("ISO-8859-9"); nRet = 0; break;
		case 932:   setCharSet("Shift_JIS");  nRet = 0; break;
		case 936:   setCharSet("GB2312");     nRet = 0; break;
		case 950:   setCharSet("Big5");       nRet = 0; break;
		case 949:   setCharSet("EUC-KR");     nRet = 0; break;
		}

		return nRet;
	}
	
	/**
	 * Queues "^CI" plus the number, for example "^CI28" for 28, opening a page first when none is
	 * open. The page stays open afterwards, so a later endPage closes it.
	 */
	public void setInternationalFont(int byInterFont){
		
		String internationalCommand = "^CI" + byInterFont;
		
		if(!startXA){
			String pageStart = "^XA";
			
 			requestQueue.addRequest(pageStart.getBytes());
 			startXA = true;
 		}
		
		requestQueue.addRequest(internationalCommand.getBytes());
		
		if(!startXA){
			String pageEnd = "^XZ";
		
			requestQueue.addRequest(pageEnd.getBytes());
		}
	}
	
	/**
	 * Sends raw bytes and waits for a reply of up to 256 bytes. It returns -1 on any exception, 0
	 * on timeout or an empty reply, and otherwise the byte count, copying that many bytes into
	 * cTmp. cTmp must hold as many bytes as can come back.
	 */
	public int getPrinterInfo(byte[] cBuff, int readLen, byte[] cTmp) {
		int nRet = 0;
		byte[] buff = new byte[256];
		
		int numRead = 0;
		byte[] sendData = new byte[cBuff.length];

		
		// readLen 0 sends all of cBuff; otherwise only its first readLen bytes are sent, so
		// readLen must not exceed cBuff.length, or arraycopy throws outside the try block.
		if(readLen == 0) {
			byte[] tmp = new byte[cBuff.length];
			System.arraycopy(cBuff, 0, tmp, 0, cBuff.length);

			sendData = tmp;
		}
		else {
			byte[] tmp = new byte[readLen];
			System.arraycopy(cBuff, 0, tmp, 0, readLen);

			sendData = tmp;
		}
	
		Thread blockingCheckThread = null;
		
		requestQueue.addRequest(sendData,false);	
		
		//check if still blocking on InputStream.read method
		
		try {	
			// The 200 ms pause comes before the read starts, giving the queued request time to go
			// out.
			Thread.sleep(200);
			if (this.connection == null)
			{ 
				// Only the queue-only path gets a TimeOutChecker thread; it runs next to the
				// blocking read with the same sent bytes and timeout.
				blockingCheckThread = new Thread(new TimeOutChecker(sendData,blockingTimeout));
				blockingCheckThread.start();
			}
			
			//reads array of byte received from connected port 
			numRead = readByteData(buff);
	
			// check blockingCheckThread state and interrupt if needed
			if(blockingCheckThread != null && blockingCheckThread.isAlive()) {
				// Once the read has returned, the checker thread is interrupted so it does not
				// outlive the read.
				blockingCheckThread.interrupt();
			}
		} catch (Exception e) {
			return -1; // ERROR.
		}

		// A negative count (timeout) and a zero count both give 0, so callers cannot tell the two
		// apart from the return value.
		if (numRead < 0) {
			nRet = 0; // TIMEOUT
		} else {
			if (numRead < 1) {
				nRet = 0; // NO ANSWER.
			} else {
				nRet = numRead;

				for (int i = 0; i < numRead; i++) {
					cTmp[i] = buff[i];
				}
			}
		}
		return nRet;
	}
	
	/**
	 * Same length rule as getPrinterInfo: 0 sends the whole buffer, otherwise only the first
	 * numBytes bytes. No reply is read, and the result is always 0.
	 */
	public int setPrinterInfo(byte[] cBuff, int numBytes) {
		byte[] sendData = new byte[cBuff.length];
		
		if(numBytes == 0){
			byte[] tmp = new byte[cBuff.length];
			System.arraycopy(cBuff, 0, tmp, 0, cBuff.length);

			sendData = tmp;	
		}
		else {
			byte[] tmp = new byte[numBytes];
			System.arraycopy(cBuff, 0, tmp, 0, numBytes);

			sendData = tmp;
		}

		
		requestQueue.addRequest(sendData,false);
		
		return 0;
	}

	/**
	 * Queues ^XA only when no page is open, so repeated calls do not nest pages.
	 */
	public void startPage() {
		if(startXA == false) {
			String pageStart = "^XA";
			
 			requestQueue.addRequest(pageStart.getBytes());
 			
 			startXA = true;
		}
	}

	public void endPage(int numPrint) {
		endPage(numPrint,0,0,"N");
	}

	/**
	 * Does nothing unless a page is open. For example, endPage(3,1,2,"Y") queues "^PQ3,1,2,Y" then
	 * "^XZ" and clears startXA; the one-argument form sends "^PQn,0,0,N".
	 */
	public void endPage(int numPrint,int firstSerialValue,int serialPrintQty,String serialPrintDir) {
		if(startXA){	
			String printQty = "^PQ" + numPrint + "," + firstSerialValue + "," + serialPrintQty + "," + serialPrintDir;
			
			requestQueue.addRequest(printQty.getBytes());
			
			String pageEnd = "^XZ";
			
			requestQueue.addRequest(pageEnd.getBytes());

			startXA = false;
		}
	}

	/**
	 * Queues "^PR" with the given text, opening a page first if needed. The page is left open, so
	 * the caller's endPage closes it.
	 */
	public void setSpeed(String nSpeed){
		String printSpeed = "^PR" + nSpeed;
		
		if(!startXA){
			String pageStart = "^XA";
			
 			requestQueue.addRequest(pageStart.getBytes());
 			
 			startXA = true;
 		}
		
		requestQueue.addRequest(printSpeed.getBytes());
		
		if(!startXA){
			String pageEnd = "^XZ";
		
			requestQueue.addRequest(pageEnd.getBytes());
		}
	}

	/**
	 * Queues "~SD" with the given text under the same page-opening rule as setSpeed, so ("25")
	 * sends "~SD25" inside an open page.
	 */
	public void setDarkness(String nDarkness){
		String printDarkness = "~SD" + nDarkness;
		
		if(!startXA){
			String pageStart = "^XA";
			
 			requestQueue.addRequest(pageStart.getBytes());
 			
 			startXA = true;
 		}
		
		requestQueue.addRequest(printDarkness.getBytes());
		
		if(!startXA){
			String pageEnd = "^XZ";
		
			requestQueue.addRequest(pageEnd.getBytes());
		}
	}

	/**
	 * Sends the four settings as one request without touching startXA: ('N','Y',832,1218) gives
	 * "^PON^MNY^PW832^LL1218".
	 */
	public void setupPrinter(char direction, char mediaType, int rollWidth, int rollHeight) {
		String printerDirection = "^PO" + direction;
		String printMedia = "^MN" + mediaType;
		String printSize = "^PW" + rollWidth;
		String printHeight = "^LL" + rollHeight;

		String printerSetup = printerDirection + printMedia + printSize + printHeight;


		requestQueue.addRequest(printerSetup.getBytes());

	}

	/**
	 * Queues three requests in the current charset: field origin, font selection, then field data
	 * with an optional ^SF serial clause. An unknown charset name makes getBytes throw
	 * UnsupportedEncodingException before anything is queued.
	 */
	public void printTextFormat(char font, char widthMag, int heightMag, int widthFont, int posH, int posV, String buffer, String serialFormat,
			String serialStep) throws UnsupportedEncodingException {
		String positionXY = "^FO" + posH + "," + posV;
		String fontNumber = "9";
		String fontSet = "";
		// bitmap fonts W, X, Y and Z are sent with the '@' font command
		char fontChar = '@';
		String fontName;

		// W to Z keep '@' and add a named bitmap font; 'a' to 'c' replace the font letter and
		// insert a digit; any other character is sent as the font letter. With widthMag 'N',
		// heights 30 and 30: 'a' gives "^Ak9N,30,30", 'W' gives "^A@N,30,30,HAN_BITMAP", and 'A'
		// gives "^AAN,30,30".
		switch (font) {
			case 'W':
				fontName = ",HAN_BITMAP";
				break;
			case 'X':
				fontName = ",SJIS_BITMAP";
				break;
			case 'Y':
				fontName = ",GB2312_BITMAP";
				break;
			case 'Z':
				fontName = ",BIG5_BITMAP";
				break;
			case 'a':
				fontName = "";
				fontChar = 'k';
				fontSet = fontNumber;
				break;
			case 'b': 
				fontName = "";
				fontChar = '#';
				fontSet = "8";
				break;
			case 'c': 
				fontName = "";
				fontChar = '#';
				fontSet = fontNumber;
				break;
			default:
				fontChar = font;
				fontName = "";
				break;
		}
		
		String barcodeWidth = "^A" + fontChar + fontSet + widthMag + "," + heightMag + "," + widthFont + fontName;

		String printBarcode = "^FD" + buffer;
		
		// ^SF is appended only when both the format and the step are non-null; printText passes
		// null for both, so it never adds it.
		if(serialFormat != null && serialStep != null) {
			printBarcode += "^SF" + serialFormat + "," + serialStep;		
		}
			
		printBarcode += "^FS";
		
		requestQueue.addRequest(positionXY.getBytes(charset));
		requestQueue.addRequest(barcodeWidth.getBytes(charset));
		requestQueue.addRequest(printBarcode.getBytes(charset));
	}
	
	public void printText(char font, char widthMag, int heightMag, int widthFont, int posH, int posV, String buffer) throws UnsupportedEncodingException {
		printTextFormat(font,widthMag,heightMag,widthFont, posH, posV ,buffer, null, null);
	}

	/**
	 * Joins the items after "^BY" with commas, so ["2","3.0","50"] sends "^BY2,3.0,50". A null or
	 * empty list sends nothing, and the string is encoded with the platform default charset.
	 */
	public void setBarcodeField(ArrayList<String> data)
	{
		StringBuffer barcodeField = new StringBuffer();
		barcodeField.append("^BY");

		if(data == null)
		{
			return;
		}

		Iterator<String> it = data.iterator();
		if(!it.hasNext())
		{
			return;
		}

		barcodeField.append(it.next());

		while(it.hasNext())
		{
			barcodeField.append(',');
			barcodeField.append(it.next());
		}

		String getString = barcodeField.toString();

		requestQueue.addRequest(getString.getBytes());
	}


	/**
	 * Builds one request from the origin, barcode command, comma-joined parameters and field data.
	 * For example, ("^BC", ["N","100","Y","N"], 10, 20, "12345") sends
	 * "^FO10,20^BCN,100,Y,N^FD12345^FS".
	 */
	public void printBarcode(String typeofBarcode, ArrayList<String> data, int posH, int posV, String buffer) throws UnsupportedEncodingException
	{
		StringBuffer printBarcode = new StringBuffer();

		printBarcode.append("^FO" + posH + "," + posV);

		printBarcode.append(typeofBarcode);

		// A null list sends the barcode with no parameters, but an empty non-null list returns
		// without sending anything.
		if(data != null)
		{
			Iterator<String> it = data.iterator();
			if(it.hasNext())
			{
				printBarcode.append(it.next());

				while(it.hasNext())
				{
					printBarcode.append(',');
					printBarcode.append(it.next());
				}
			}
			else
			{
				return;
			}
		}
			printBarcode.append("^FD").append(buffer).append("^FS");

			String getString = printBarcode.toString();

			requestQueue.addRequest(getString.getBytes(charset));
	}


	/**
	 * Loads the file as grey values, thresholds them into a packed bit image and sends it as
	 * uncompressed ^GFB. Both byte counts are the packed length, and the last field is the byte
	 * width derived from the array's first dimension.
	 */
	public void printImage(String bitmapFilePath, int posH, int posV) throws IOException {
		String positionXY = "^FO" + posH + "," + posV;
		ImageLoader imageloader = new ImageLoader();
		MobileImageConverter converter = new MobileImageConverter();
		int[][] imageByte = imageloader.imageLoad(bitmapFilePath);
		int total = imageByte.length * imageByte[0].length / 8;
		int widthByte = converter.getByteWidth(imageByte.length);
		byte[] image = converter.convertBitImage(imageByte, imageloader.getThresHoldValue());
		String printBitmap = "^GFB," + image.length + "," + image.length + "," + widthByte + ",";


		requestQueue.addRequest(positionXY.getBytes(charset));
		requestQueue.addRequest(printBitmap.getBytes(charset));
		requestQueue.addRequest(image);


	}

	public void printImage(Bitmap bm, int posH, int posV) throws IOException {
		String positionXY = "^FO" + posH + "," + posV;
		ImageLoader ImageFunc = new ImageLoader();
		MobileImageConverter ImageConverser = new MobileImageConverter();
		int[][] inputGreyIndex = ImageFunc.getByteArray(bm);
		int nTotalLength = inputGreyIndex.length * inputGreyIndex[0].length / 8;
		int nReWidthByte = ImageConverser.getByteWidth(inputGreyIndex.length);
		byte[] prnData = ImageConverser.convertBitImage(inputGreyIndex, ImageFunc.getThresHoldValue());
		String printBitmap = "^GFB," + prnData.length + "," + prnData.length + "," + nReWidthByte + ",";

		requestQueue.addRequest(positionXY.getBytes(charset));
		requestQueue.addRequest(printBitmap.getBytes(charset));
		requestQueue.addRequest(prnData);
	}


	/**
	 * imageType 0 sends ^GFB, 1 sends ^GFC, and any other value sends nothing without an error.
	 */
	public void printImage(String bitmapFilePath, int posH, int posV, int imageType) throws IOException {
		
		if(imageType==0){
			printImage(bitmapFilePath,posH,posV);
		}
		
		else if(imageType==1){
			printCompressImage(bitmapFilePath,posH,posV);
		}
	}

	public void printImage(Bitmap bitmap, int posH, int posV, int imageType) throws IOException {
		
		if(imageType==0){
			printImage(bitmap,posH,posV);
		} else if(imageType==1) {
			printCompressImage(bitmap,posH,posV);
		}
	}


	/**
	 * Packs the image like printImage, then passes it to SpeedJNI. The count CheckLength returns
	 * sizes the buffer that CopyLength fills and becomes the first ^GFC count, while the unpacked
	 * length stays as the second count.
	 */
	private void printCompressImage(String bitmapFilePath, int posH, int posV) throws IOException {

		String positionXY = "^FO"+posH+","+posV;

		ImageLoader imgLoader = new ImageLoader();
		MobileImageConverter imgConverter = new MobileImageConverter();

		int[][] imagebyte = imgLoader.imageLoad(bitmapFilePath);
		int totallen = imagebyte.length * imagebyte[0].length / 8;
		int widthByte = imgConverter.getByteWidth(imagebyte.length);

		byte[] image = imgConverter.convertBitImage(imagebyte, imgLoader.getThresHoldValue());
		int comSize = 0;

		if(speedjni == null) {
			speedjni = new SpeedJNI();
		}

		comSize = speedjni.CheckLength(image, image.length);

		byte[] Result_Data = new byte[comSize];

		speedjni.CopyLength(Result_Data, comSize);
		// ClearLength runs after the copy, so the next CheckLength call on this shared instance
		// starts from a cleared state.
		speedjni.ClearLength();

		String printBitmap = "^GFC," + comSize + "," + image.length + "," + widthByte + ",";

		requestQueue.addRequest(positionXY.getBytes(charset));
		requestQueue.addRequest(printBitmap.getBytes(charset));
		requestQueue.addRequest(Result_Data);

	}

	private void printCompressImage(Bitmap bitmap, int posH, int posV) throws IOException {

		String positionXY = "^FO"+posH+","+posV;

		ImageLoader imgLoader = new ImageLoader();
		MobileImageConverter imgConverter = new MobileImageConverter();

		int[][] imagebyte = imgLoader.getByteArray(bitmap);
		int totallen = imagebyte.length * imagebyte[0].length / 8;
		int widthByte = imgConverter.getByteWidth(imagebyte.length);

		byte[] image = imgConverter.convertBitImage(imagebyte, imgLoader.getThresHoldValue());
		int comSize = 0;

		if(speedjni == null) {
			speedjni = new SpeedJNI();
		}

		comSize = speedjni.CheckLength(image, image.length);

		byte[] Result_Data = new byte[comSize];

		speedjni.CopyLength(Result_Data, comSize);
		speedjni.ClearLength();

		String printBitmap = "^GFC," + comSize + "," + image.length + "," + widthByte + ",";

		requestQueue.addRequest(positionXY.getBytes(charset));
		requestQueue.addRequest(printBitmap.getBytes(charset));
		requestQueue.addRequest(Result_Data);

	}
	
	/**
	 * Renders each page of an existing PDF at six times its page size, scales it to desiredWidth
	 * and sends it as an image at the same position. A missing file is silently ignored. The pdf
	 * and renderer fields keep the last opened document.
	 */
	public void printPDFFile(String szPDFPath, int xPos, int yPos, int desiredWidth, int imageRendererType) throws IOException {
    	 File fl = new File(szPDFPath);

         if(fl.exists())
         {
        	 pdf = ParcelFileDescriptor.open(fl, ParcelFileDescriptor.MODE_READ_ONLY);
             
        	 renderer = new PdfRenderer(pdf);
             int pageCount = renderer.getPageCount();
             Bitmap bitmap = null;
             int width, height;
             
             for(int i=0;i<pageCount;i++){
            	 PdfRenderer.Page page = renderer.openPage(i);
	               
	             // Limits are applied height first, then width, each keeping the ratio. A 612 by
	             // 792 page gives 3672 by 4752 with no change, while a 1000 by 2000 page gives
	             // 6000 by 12000, which becomes 4100 by 8200.
	             width = page.getWidth() * 6;
	             height = page.getHeight() * 6;
	             
	             if(height > BITMAP_MAX) {
	            	 width = (int)(((double)BITMAP_MAX / (double)height) * (double)width); 
	            	 height = BITMAP_MAX;
	             }
	             
	             if(width > BITMAP_MAX) {
	            	 height = (int)(((double)BITMAP_MAX / (double)width) * (double)height); 
	            	 width = BITMAP_MAX;
	             }
	             
		         // Bitmaps from the previous page are recycled before new ones are allocated, so
		         // at most one rendered page and one scaled page are held at a time.
		         if(bitmap != null)
		        	 bitmap.recycle();
		         
		         if(bitmap_resized != null)
		        	 bitmap_resized.recycle();
		         
	             bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
	             // The page is drawn over opaque white, so unpainted areas come out as white after
	             // thresholding.
	             bitmap.eraseColor(0xFFFFFFFF);
	             
	             page.render(bitmap, null, null,PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
	             
	             // desiredWidth 0 becomes this page's width in points, and that value is kept for
	             // all later pages. For example, 612 scales a 3672 by 4752 render to 612 by 792.
	             if(desiredWidth == 0)
	            	 desiredWidth = page.getWidth();
	             
			     ResizeImage(bitmap,desiredWidth);
			     
			     // In a multi-page file, the first page is closed with endPage(1), which only
			     // emits ^PQ and ^XZ if the caller had already opened a page. Middle pages open
			     // and close their own page, and the last page is left open for the caller's
			     // endPage, as is a single page.
			     if(pageCount > 1){
			    	 if(i == 0){
			    		 printImage(bitmap_resized,xPos,yPos,imageRendererType);
			    		 endPage(1);
			    	 } else if(i == (pageCount - 1)){
			    		 startPage();
			    		 printImage(bitmap_resized,xPos,yPos,imageRendererType);
			    	 } else {
			    		 startPage();
			    		 printImage(bitmap_resized,xPos,yPos,imageRendererType);
			    		 endPage(1);
			    	 }
			     } else {
			    	 printImage(bitmap_resized,xPos,yPos,imageRendererType);
			     }
			     
		    	 page.close();
             }
 
             // Both bitmaps are recycled after the loop, so bitmap_resized holds a recycled bitmap
             // once this method returns.
             renderer.close();
             
	         if(bitmap != null)
	        	 bitmap.recycle();
	         
	         if(bitmap_resized != null)
	        	 bitmap_resized.recycle();
         }
	}
	
	/**
	 * Same per-page rendering, sizing and page-bracketing as the path-based overload, but for a
	 * File the caller already has.
	 */
	public void printPDFFile(File fl, int xPos, int yPos, int desiredWidth, int imageRendererType) throws IOException {
        if(fl.exists())
        {
       	 pdf = ParcelFileDescriptor.open(fl, ParcelFileDescriptor.MODE_READ_ONLY);
            
       	 renderer = new PdfRenderer(pdf);
            int pageCount = renderer.getPageCount();
            Bitmap bitmap = null;
            int width, height;
            
            for(int i=0;i<pageCount;i++){
           	 PdfRenderer.Page page = renderer.openPage(i);
	               
	             width = page.getWidth() * 6;
	             height = page.getHeight() * 6;
	             
	             if(height > BITMAP_MAX) {
	            	 width = (int)(((double)BITMAP_MAX / (double)height) * (double)width); 
	            	 height = BITMAP_MAX;
	             }
	             
	             if(width > BITMAP_MAX) {
	            	 height = (int)(((double)BITMAP_MAX / (double)width) * (double)height); 
	            	 width = BITMAP_MAX;
	             }
	             
		         if(bitmap != null)
		        	 bitmap.recycle();
		         
		         if(bitmap_resized != null)
		        	 bitmap_resized.recycle();
		         
	             bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
	             bitmap.eraseColor(0xFFFFFFFF);
	             
	             page.render(bitmap, null, null,PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
	             
	             if(desiredWidth == 0)
	            	 desiredWidth = page.getWidth();
	             
			     ResizeImage(bitmap,desiredWidth);
			     
			     if(pageCount > 1){
			    	 if(i == 0){
			    		 printImage(bitmap_resized,xPos,yPos,imageRendererType);
			    		 endPage(1);
			    	 } else if(i == (pageCount - 1)){
			    		 startPage();
			    		 printImage(bitmap_resized,xPos,yPos,imageRendererType);
			    	 } else {
			    		 startPage();
			    		 printImage(bitmap_resized,xPos,yPos,imageRendererType);
			    		 endPage(1);
			    	 }
			     } else {
			    	 printImage(bitmap_resized,xPos,yPos,imageRendererType);
			     }
			     
		    	 page.close();
            }

            renderer.close();
            
	         if(bitmap != null)
	        	 bitmap.recycle();
	         
	         if(bitmap_resized != null)
	        	 bitmap_resized.recycle();
        }
}
	
	/**
	 * Stores the result in bitmap_resized instead of returning it and does not recycle the bitmap
	 * already there. An image of width 0 would divide by zero.
	 */
	public void ResizeImage(Bitmap image, int width){

		int image_height;
		int image_width = image.getWidth();
		image_height = image.getHeight();
		// keep the aspect ratio for the requested width
		int image_less = (int)((long)width * image_height / image_width);
		// The product is taken as a long so that large page sizes do not overflow int. A 3672 by
		// 4752 render at width 612 gives 612 * 4752 / 3672 = 792.
		bitmap_resized = Bitmap.createScaledBitmap(image, width, image_less,true);
	}

	/**
	 * Lays the text out wrapped to max_width and draws it black on a white RGB_565 bitmap exactly
	 * as tall as the layout. format must be 0, 1 or 2; any other value leaves layout null, and the
	 * height lookup then throws a NullPointerException.
	 */
	private Bitmap DravalorDrawText(String str, int max_width,	int font_size, int format) {

		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(font_size);
		
		StaticLayout layout = null;
		
		// format: 0 = left, 1 = center, 2 = right
		switch(format) {
		case 0:
			layout = new StaticLayout(str, textPaint, max_width, Layout.Alignment.ALIGN_NORMAL,1.0F, 0.0F, false);
			break;
		case 1:
			layout = new StaticLayout(str, textPaint, max_width, Layout.Alignment.ALIGN_CENTER,1.0F, 0.0F, false);
			break;
		case 2:
			layout = new StaticLayout(str, textPaint, max_width, Layout.Alignment.ALIGN_OPPOSITE,1.0F, 0.0F, false);
			break;
		}
		
		// The bitmap width is max_width rather than the text width, so the alignment chosen above
		// positions the text inside the full field.
		Bitmap image = Bitmap.createBitmap(max_width, layout.getHeight(),Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(image);
		
		Paint antipaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		antipaint.setStyle(Paint.Style.FILL);
		antipaint.setColor(Color.WHITE);
		
		canvas.drawPaint(antipaint);

		canvas.save();

		canvas.translate(0.0f, 0.0f);

		layout.draw(canvas);
		canvas.restore();

		return image;
	}
	
	/**
	 * Same as the plain version, but a non-null Typeface replaces the default one; null keeps the
	 * default.
	 */
	private Bitmap DravalorDrawText(Typeface tf, String str, int max_width,	int font_size, int format) {

		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.BLACK);
		
		if(tf != null)
			textPaint.setTypeface(tf);
		
		textPaint.setTextSize(font_size);
		
		StaticLayout layout = null;
		
		switch(format) {
		case 0:
			layout = new StaticLayout(str, textPaint, max_width, Layout.Alignment.ALIGN_NORMAL,1.0F, 0.0F, false);
			break;
		case 1:
			layout = new StaticLayout(str, textPaint, max_width, Layout.Alignment.ALIGN_CENTER,1.0F, 0.0F, false);
			break;
		case 2:
			layout = new StaticLayout(str, textPaint, max_width, Layout.Alignment.ALIGN_OPPOSITE,1.0F, 0.0F, false);
			break;
		}
		
		Bitmap image = Bitmap.createBitmap(max_width, layout.getHeight(),Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(image);
		
		Paint antipaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		antipaint.setStyle(Paint.Style.FILL);
		antipaint.setColor(Color.WHITE);
		
		canvas.drawPaint(antipaint);

		canvas.save();

		canvas.translate(0.0f, 0.0f);

		layout.draw(canvas);
		canvas.restore();

		return image;
	}
	
	/**
	 * Adds fake bold, a -0.25 skew for italic and an underline to the typeface version, with the
	 * same layout, bitmap and format rule.
	 */
	private Bitmap DravalorDrawText(Typeface tf, boolean isBold, boolean isItalic, boolean isUnderline, String str, int max_width,	int font_size, int format) {

		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.BLACK);
		
		if(tf != null)
			textPaint.setTypeface(tf);

		// Each style is set explicitly in both directions, so a false flag always produces
		// upright, regular, non-underlined text.
		textPaint.setFakeBoldText(isBold);

		if(isItalic)
			textPaint.setTextSkewX(-0.25f);
		else
			textPaint.setTextSkewX(0.0f);

		textPaint.setUnderlineText(isUnderline);

		textPaint.setTextSize(font_size);

		StaticLayout layout = null;
		
		
		switch(format) {
		case 0:
			layout = new StaticLayout(str, textPaint, max_width, Layout.Alignment.ALIGN_NORMAL,1.0F, 0.0F, false);
			break;
		case 1:
			layout = new StaticLayout(str, textPaint, max_width, Layout.Alignment.ALIGN_CENTER,1.0F, 0.0F, false);
			break;
		case 2:
			layout = new StaticLayout(str, textPaint, max_width, Layout.Alignment.ALIGN_OPPOSITE,1.0F, 0.0F, false);
			break;
		}
		
		Bitmap image = Bitmap.createBitmap(max_width, layout.getHeight(),Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(image);
		
		Paint antipaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		antipaint.setStyle(Paint.Style.FILL);
		antipaint.setColor(Color.WHITE);
		
		canvas.drawPaint(antipaint);

		canvas.save();

		canvas.translate(0.0f, 0.0f);

		layout.draw(canvas);
		canvas.restore();

		return image;
	}
	
	/**
	 * Only the coordinate-less printAndroidFont overloads read these values; the overloads that
	 * take absX and absY as parameters ignore them.
	 */
	public void setAndroidXY(int xPos, int yPos){
		absX = xPos;
		absY = yPos;
	}
	
	/**
	 * Renders the text with the given alignment, converts the bitmap exactly as printImage does
	 * and queues it at (absX, absY) as ^GFB. No width check is made, since the bitmap is already
	 * max_width wide.
	 */
	public void printAndroidFont(String str, int max_width,	int font_size, int format) throws IOException {
		Bitmap bmp = DravalorDrawText(str, max_width, font_size, format);

		String positionXY = "^FO"+absX+","+absY;

		ImageLoader imgLoader = new ImageLoader();
		MobileImageConverter imgConverter = new MobileImageConverter();

		int[][] imagebyte = imgLoader.getByteArray(bmp);
		int totallen = imagebyte.length * imagebyte[0].length / 8;
		int widthByte = imgConverter.getByteWidth(imagebyte.length);

		byte[] image = imgConverter.convertBitImage(imagebyte, imgLoader.getThresHoldValue());

		// Both ^GFB counts are the packed byte length, because the data is sent uncompressed.
		String printBitmap = "^GFB," + image.length + "," + image.length + "," + widthByte + ",";

		requestQueue.addRequest(positionXY.getBytes(charset));
		requestQueue.addRequest(printBitmap.getBytes(charset));
		requestQueue.addRequest(image);
	}
	
	/**
	 * Typeface variant of the coordinate-less text print; a null typeface falls back to the
	 * default font.
	 */
	public void printAndroidFont(Typeface tf, String str, int max_width,	int font_size, int format) throws IOException {
		Bitmap bmp = DravalorDrawText(tf, str, max_width, font_size, format);

		String positionXY = "^FO"+absX+","+absY;

		ImageLoader imgLoader = new ImageLoader();
		MobileImageConverter imgConverter = new MobileImageConverter();

		int[][] imagebyte = imgLoader.getByteArray(bmp);
		int totallen = imagebyte.length * imagebyte[0].length / 8;
		int widthByte = imgConverter.getByteWidth(imagebyte.length);

		byte[] image = imgConverter.convertBitImage(imagebyte, imgLoader.getThresHoldValue());

		String printBitmap = "^GFB," + image.length + "," + image.length + "," + widthByte + ",";

		requestQueue.addRequest(positionXY.getBytes(charset));
		requestQueue.addRequest(printBitmap.getBytes(charset));
		requestQueue.addRequest(image);
	}
	
	/**
	 * Bold-only variant: italic and underline are passed as false.
	 */
	public void printAndroidFont(Typeface tf, boolean isBold, String str, int max_width,	int font_size, int format) throws IOException {
		Bitmap bmp = DravalorDrawText(tf, isBold, false, false, str, max_width, font_size, format);

		String positionXY = "^FO"+absX+","+absY;

		ImageLoader imgLoader = new ImageLoader();
		MobileImageConverter imgConverter = new MobileImageConverter();

		int[][] imagebyte = imgLoader.getByteArray(bmp);
		int totallen = imagebyte.length * imagebyte[0].length / 8;
		int widthByte = imgConverter.getByteWidth(imagebyte.length);

		byte[] image = imgConverter.convertBitImage(imagebyte, imgLoader.getThresHoldValue());

		String printBitmap = "^GFB," + image.length + "," + image.length + "," + widthByte + ",";

		requestQueue.addRequest(positionXY.getBytes(charset));
		requestQueue.addRequest(printBitmap.getBytes(charset));
		requestQueue.addRequest(image);
	}
	
	/**
	 * Adds italic; underline is passed as false.
	 */
	public void printAndroidFont(Typeface tf, boolean isBold, boolean isItalic, String str, int max_width, int font_size, int format) throws IOException {
		Bitmap bmp = DravalorDrawText(tf, isBold, isItalic, false, str, max_width, font_size, format);

		String positionXY = "^FO"+absX+","+absY;

		ImageLoader imgLoader = new ImageLoader();
		MobileImageConverter imgConverter = new MobileImageConverter();

		int[][] imagebyte = imgLoader.getByteArray(bmp);
		int totallen = imagebyte.length * imagebyte[0].length / 8;
		int widthByte = imgConverter.getByteWidth(imagebyte.length);

		byte[] image = imgConverter.convertBitImage(imagebyte, imgLoader.getThresHoldValue());

		String printBitmap = "^GFB," + image.length + "," + image.length + "," + widthByte + ",";

		requestQueue.addRequest(positionXY.getBytes(charset));
		requestQueue.addRequest(printBitmap.getBytes(charset));
		requestQueue.addRequest(image);

	}

	/**
	 * Full style variant; all three style flags go straight to the renderer.
	 */
	public void printAndroidFont(Typeface tf, boolean isBold, boolean isItalic, boolean isUnderline, String str, int max_width, int font_size, int format) throws IOException {
		Bitmap bmp = DravalorDrawText(tf, isBold, isItalic, isUnderline, str, max_width, font_size, format);

		String positionXY = "^FO"+absX+","+absY;

		ImageLoader imgLoader = new ImageLoader();
		MobileImageConverter imgConverter = new MobileImageConverter();

		int[][] imagebyte = imgLoader.getByteArray(bmp);
		int totallen = imagebyte.length * imagebyte[0].length / 8;
		int widthByte = imgConverter.getByteWidth(imagebyte.length);

		byte[] image = imgConverter.convertBitImage(imagebyte, imgLoader.getThresHoldValue());

		String printBitmap = "^GFB," + image.length + "," + image.length + "," + widthByte + ",";

		requestQueue.addRequest(positionXY.getBytes(charset));
		requestQueue.addRequest(printBitmap.getBytes(charset));
		requestQueue.addRequest(image);
	}

	/**
	 * Sizes the bitmap from the measured width of the text instead of from max_width, so the image
	 * is only as wide as the text, rounded to whole bytes.
	 */
	private Bitmap DravalorDrawText(String str, int max_width,	int font_size) {
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		 textPaint.setStyle(Paint.Style.FILL);
		 textPaint.setColor(Color.BLACK);
		 textPaint.setTextSize(font_size);
		 float measureWidth = textPaint.measureText(str);
		   
		 // round the text width up to a multiple of 8 pixels
		 int required_width = (int)( measureWidth / 8.0f );
		 
		 // Partial groups of 8 are rounded up. For example, 101.5 px gives 12 full groups plus a
		 // remainder of 5, so 13 * 8 = 104; a remainder under one pixel truncates to 0, so 96.4
		 // stays at 96.
		 if( ((int)( measureWidth % 8.0f )) > 0 ) required_width += 1;
		 
		 required_width *= 8;
		 
		 // The layout wraps at the rounded width and is always left-aligned, since no format
		 // argument exists here.
		 StaticLayout layout = new StaticLayout(str, textPaint, required_width, Layout.Alignment.ALIGN_NORMAL,1.0F, 0.0F, false);
		 Bitmap image=Bitmap.createBitmap(required_width,layout.getHeight(),Bitmap.Config.RGB_565);
		 Canvas canvas = new Canvas(image);

		 Paint antipaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		 antipaint.setStyle(Paint.Style.FILL);
		 antipaint.setColor(Color.WHITE);

		 canvas.drawPaint(antipaint);

		 canvas.save();
		 canvas.translate(0.0f, 0.0f);
		 layout.draw(canvas); 
		 canvas.restore();

		 return image;
	}
	/**
	 * Typeface version of the measured-width renderer; null keeps the default font.
	 */
	private Bitmap DravalorDrawText(Typeface tf, String str, int max_width,	int font_size) {

		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		 textPaint.setStyle(Paint.Style.FILL);
		 textPaint.setColor(Color.BLACK);
		 if(tf != null)
			 textPaint.setTypeface(tf);
		 textPaint.setTextSize(font_size);
		 
		 float measureWidth = textPaint.measureText(str);
		   
		 int required_width = (int)( measureWidth / 8.0f );
		 
		 if( ((int)( measureWidth % 8.0f )) > 0 ) required_width += 1;
		 
		 required_width *= 8;
		 
		 StaticLayout layout = new StaticLayout(str, textPaint, required_width, Layout.Alignment.ALIGN_NORMAL,1.0F, 0.0F, false);
		 Bitmap image=Bitmap.createBitmap(required_width,layout.getHeight(),Bitmap.Config.RGB_565);
		 Canvas canvas = new Canvas(image);

		 Paint antipaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		 antipaint.setStyle(Paint.Style.FILL);
		 antipaint.setColor(Color.WHITE);

		 canvas.drawPaint(antipaint);

		 canvas.save();
		 canvas.translate(0.0f, 0.0f);
		 layout.draw(canvas); 
		 canvas.restore();

		 return image;
	}
	
	/**
	 * Styled version of the measured-width renderer. The styles are set before measureText, so
	 * bold and skew are included in the measured width.
	 */
	private Bitmap DravalorDrawText(Typeface tf, boolean isBold, boolean isItalic, boolean isUnderline, String str, int max_width,	int font_size) {

		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		 textPaint.setStyle(Paint.Style.FILL);
		 textPaint.setColor(Color.BLACK);
		 if(tf != null)
			 textPaint.setTypeface(tf);
		 
		 textPaint.setFakeBoldText(isBold);
		 
		 if(isItalic)
			 textPaint.setTextSkewX(-0.25f);
		 else
			 textPaint.setTextSkewX(0.0f);
		 
		 textPaint.setUnderlineText(isUnderline);
		 
		 textPaint.setTextSize(font_size);
		 
		 float measureWidth = textPaint.measureText(str);
		   
		 int required_width = (int)( measureWidth / 8.0f );
		 
		 if( ((int)( measureWidth % 8.0f )) > 0 ) required_width += 1;
		 
		 required_width *= 8;
		 
		 StaticLayout layout = new StaticLayout(str, textPaint, required_width, Layout.Alignment.ALIGN_NORMAL,1.0F, 0.0F, false);
		 Bitmap image=Bitmap.createBitmap(required_width,layout.getHeight(),Bitmap.Config.RGB_565);
		 Canvas canvas = new Canvas(image);

		 Paint antipaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		 antipaint.setStyle(Paint.Style.FILL);
		 antipaint.setColor(Color.WHITE);

		 canvas.drawPaint(antipaint);

		 canvas.save();
		 canvas.translate(0.0f, 0.0f);
		 layout.draw(canvas); 
		 canvas.restore();

		 return image;
	}

	/**
	 * Takes its position as parameters, renders the text at its measured width, and returns -1
	 * without queueing anything when the packed width times 8 exceeds max_width; otherwise it
	 * queues ^FO, the ^GFB header and the data, and returns 0.
	 */
	public int printAndroidFont(int absX, int absY, String str, int max_width, int font_size) throws IOException {
		Bitmap bmp = DravalorDrawText(str, max_width, font_size);
		 
		String positionXY = "^FO"+absX+","+absY;
		
		ImageLoader imgLoader = new ImageLoader();
		MobileImageConverter imgConverter = new MobileImageConverter();
		
		int[][] imagebyte = imgLoader.getByteArray(bmp);
		// Example: text measured at 101.5 px packs to 13 bytes, and 13 * 8 = 104, so a max_width
		// of 100 is rejected while 104 passes.
		if (imgConverter.getByteWidth(imagebyte.length) * 8 > max_width) {
			return -1;
		}
		
		int totallen = imagebyte.length * imagebyte[0].length / 8;
		int widthByte = imgConverter.getByteWidth(imagebyte.length);
		
		byte[] image = imgConverter.convertBitImage(imagebyte, imgLoader.getThresHoldValue());
		
		String printBitmap = "^GFB,"+image.length+","+image.length+","+widthByte+",";
		
	    requestQueue.addRequest(positionXY.getBytes(charset));
	    requestQueue.addRequest(printBitmap.getBytes(charset));
	    requestQueue.addRequest(image);
	    
	    return 0;
	 }
	
	/**
	 * Typeface variant with the same measured width, max_width check and return codes.
	 */
	public int printAndroidFont(int absX, int absY, Typeface tf, String str, int max_width, int font_size) throws IOException {
		Bitmap bmp = DravalorDrawText(tf, str, max_width, font_size);
		 
		String positionXY = "^FO"+absX+","+absY;
		
		ImageLoader imgLoader = new ImageLoader();
		MobileImageConverter imgConverter = new MobileImageConverter();
		
		int[][] imagebyte = imgLoader.getByteArray(bmp);
		if (imgConverter.getByteWidth(imagebyte.length) * 8 > max_width) {
			return -1;
		}
		
		int totallen = imagebyte.length * imagebyte[0].length / 8;
		int widthByte = imgConverter.getByteWidth(imagebyte.length);
		
		byte[] image = imgConverter.convertBitImage(imagebyte, imgLoader.getThresHoldValue());
		
		String printBitmap = "^GFB,"+image.length+","+image.length+","+widthByte+",";
		
	    requestQueue.addRequest(positionXY.getBytes(charset));
	    requestQueue.addRequest(printBitmap.getBytes(charset));
	    requestQueue.addRequest(image);
	    return 0;
	 }
	
	/**
	 * Bold variant; italic and underline are false, and the width rule is unchanged.
	 */
	public int printAndroidFont(int absX, int absY, Typeface tf, boolean isBold, String str, int max_width, int font_size) throws IOException {
		Bitmap bmp = DravalorDrawText(tf, isBold, false, false, str, max_width, font_size);
		 
		String positionXY = "^FO"+absX+","+absY;
		
		ImageLoader imgLoader = new ImageLoader();
		MobileImageConverter imgConverter = new MobileImageConverter();
		
		int[][] imagebyte = imgLoader.getByteArray(bmp);
		if (imgConverter.getByteWidth(imagebyte.length) * 8 > max_width) {
			return -1;
		}
		
		int totallen = imagebyte.length * imagebyte[0].length / 8;
		int widthByte = imgConverter.getByteWidth(imagebyte.length);
		
		byte[] image = imgConverter.convertBitImage(imagebyte, imgLoader.getThresHoldValue());
		
		String printBitmap = "^GFB,"+image.length+","+image.length+","+widthByte+",";
		
	    requestQueue.addRequest(positionXY.getBytes(charset));
	    requestQueue.addRequest(printBitmap.getBytes(charset));
	    requestQueue.addRequest(image);
	    return 0;
	 }
	
	/**
	 * Bold and italic variant; underline is false.
	 */
	public int printAndroidFont(int absX, int absY, Typeface tf, boolean isBold, boolean isItalic, String str, int max_width, int font_size) throws IOException {
		Bitmap bmp = DravalorDrawText(tf, isBold, isItalic, false, str, max_width, font_size);
		 
		String positionXY = "^FO"+absX+","+absY;
		
		ImageLoader imgLoader = new ImageLoader();
		MobileImageConverter imgConverter = new MobileImageConverter();
		
		int[][] imagebyte = imgLoader.getByteArray(bmp);
		if (imgConverter.getByteWidth(imagebyte.length) * 8 > max_width) {
			return -1;
		}
		
		int totallen = imagebyte.length * imagebyte[0].length / 8;
		int widthByte = imgConverter.getByteWidth(imagebyte.length);
		
		byte[] image = imgConverter.convertBitImage(imagebyte, imgLoader.getThresHoldValue());
		
		String printBitmap = "^GFB,"+image.length+","+image.length+","+widthByte+",";
		
	    requestQueue.addRequest(positionXY.getBytes(charset));
	    requestQueue.addRequest(printBitmap.getBytes(charset));
	    requestQueue.addRequest(image);
	    return 0;
	 }
	
	/**
	 * Full style variant with the same -1 or 0 result.
	 */
	public int printAndroidFont(int absX, int absY, Typeface tf, boolean isBold, boolean isItalic, boolean isUnderline, String str, int max_width, int font_size) throws IOException {
		Bitmap bmp = DravalorDrawText(tf, isBold, isItalic, isUnderline, str, max_width, font_size);
		 
		String positionXY = "^FO"+absX+","+absY;
		
		ImageLoader imgLoader = new ImageLoader();
		MobileImageConverter imgConverter = new MobileImageConverter();
		
		int[][] imagebyte = imgLoader.getByteArray(bmp);
		if (imgConverter.getByteWidth(imagebyte.length) * 8 > max_width) {
			return -1;
		}
		
		int totallen = imagebyte.length * imagebyte[0].length / 8;
		int widthByte = imgConverter.getByteWidth(imagebyte.length);
		
		byte[] image = imgConverter.convertBitImage(imagebyte, imgLoader.getThresHoldValue());
		
		String printBitmap = "^GFB,"+image.length+","+image.length+","+widthByte+",";
		
	    requestQueue.addRequest(positionXY.getBytes(charset));
	    requestQueue.addRequest(printBitmap.getBytes(charset));
	    requestQueue.addRequest(image);
	    return 0;
	 }
	
	/**
	 * Queues the origin and the shape as two requests in the platform charset, for example
	 * "^FO10,20" then "^GD100,50,3,B,L".
	 */
	public void printDiagonalLine(int posH, int posV, int width, int height, int thickness, char color, char orientation) {
		String shape = "^GD" + width + "," + height + "," + thickness + "," + color + "," + orientation;
		
		String position = "^FO"+posH+","+posV;
		
		requestQueue.addRequest(position.getBytes());
		requestQueue.addRequest(shape.getBytes());
	}
	
	/**
	 * Example: (5, 5, 80, 4, 'B') sends "^FO5,5" then "^GC80,4,B".
	 */
	public void printCircle(int posH, int posV, int diameter, int thickness, char color) {
		String shape = "^GC" + diameter + "," + thickness + "," + color;
		
		String position = "^FO"+posH+","+posV;
		
		requestQueue.addRequest(position.getBytes());
		requestQueue.addRequest(shape.getBytes());
	}
	/**
	 * Same pattern with width and height: (0, 0, 120, 60, 2, 'B') sends "^GE120,60,2,B".
	 */
	public void printEllipse(int posH, int posV, int width, int height, int thickness, char color) {
		String shape = "^GE" + width + "," + height + "," + thickness + "," + color;
		
		String position = "^FO"+posH+","+posV;
		
		requestQueue.addRequest(position.getBytes());
		requestQueue.addRequest(shape.getBytes());
	}
	
	/**
	 * Example: (10, 20, 200, 100, 3, 'B', 0) sends "^FO10,20" then "^GB200,100,3,B,0".
	 */
	public void printRectangle(int posH, int posV, int width, int length, int thickness, char color, int roundness) {
		String shape = "^GB" + width + "," + length + "," + thickness + "," + color + "," + roundness; 
		
		String position = "^FO"+posH+","+posV;
		
		requestQueue.addRequest(position.getBytes());
		requestQueue.addRequest(shape.getBytes());
	}
	
	/**
	 * Builds the ^B7 parameters through printBarcode. For example, ('N', 10, 5, 4, 'N') yields
	 * "^B7N,10,5,4,,N" followed by the field data.
	 */
	public void printPDF417(int posH, int posV, char orientation, int height, int securityLevel, int columns, char truncate, String barcode) throws UnsupportedEncodingException {
		ArrayList<String> data = new ArrayList<String>();
		data.add(new Character(orientation).toString());
		data.add(Integer.toString(height));
		data.add(Integer.toString(securityLevel));
		// The empty item after the columns leaves the row count to the printer.
		data.add(Integer.toString(columns));
		data.add("");
		data.add(new Character(truncate).toString());
		
		this.printBarcode("^B7", data, posH, posV, barcode);
		
	}
	
	/**
	 * Orientation is fixed at "N". For example, model 2, magnification 5 and 'Q' produce
	 * "^BQN,2,5,Q" through printBarcode.
	 */
	public void printQRCode(int posH, int posV, int model, int magnification, char errorCorrection, String barcode) throws UnsupportedEncodingException {
		ArrayList<String> data = new ArrayList<String>();
		data.add("N");
		data.add(Integer.toString(model));
		data.add(Integer.toString(magnification));
		data.add(new Character(errorCorrection).toString());
		
		this.printBarcode("^BQ", data, posH, posV, barcode);
		
	}
	
	/**
	 * Height is placed before quality, so ('N', 200, 10) sends "^BXN,10,200"; format does not
	 * enter the command.
	 */
	public void printDataMatrix(int posH, int posV, char modelNumber, int quality, int height, int format, String barcode) throws UnsupportedEncodingException {
		ArrayList<String> data = new ArrayList<String>();
		data.add(new Character(modelNumber).toString());
		data.add(Integer.toString(height));
		data.add(Integer.toString(quality));
		
		this.printBarcode("^BX", data, posH, posV, barcode);
	}
	
	/**
	 * Sends the same ^BX string as the overload above.
	 */
	public void printDataMatrix(int positionH, int positionV, char modelNumber, int quality, int Height, String barcode) throws UnsupportedEncodingException{
		ArrayList<String> data = new ArrayList<String>();
		data.add(new Character(modelNumber).toString());
		data.add(Integer.toString(Height));
		data.add(Integer.toString(quality));
		this.printBarcode("^BX", data, positionH, positionV, barcode);
	}
	
	/**
	 * Sends three raw bytes, waits 100 ms and returns the last byte read as a signed value, so
	 * replies above 0x7F come back negative. When nothing is read, the index falls below zero, and
	 * the exception is caught and turned into -1.
	 */
	public int getEmulation() {
		byte [] buff = new byte[8];
		byte [] pCommand = {0x1C,0x45,0x43};
		requestQueue.addRequest(pCommand);

		try {
			Thread.sleep(100);
			int numRead = readByteData(buff);

			return (int)buff[numRead - 1];

		} catch (Exception e) {
			return -1; // ERROR.
		}
	}
	
	/**
	 * Sends two raw bytes, waits 100 ms and decodes the reply with the platform charset. It
	 * returns 1 or 2 on a substring match (checked in that order), 0 for any other reply, and -1
	 * for no data or an exception.
	 */
	public int getModel() {
		byte [] buff = new byte[256];
		byte [] pCommand = {0x1B,0x76};
		requestQueue.addRequest(pCommand);

		try {
			Thread.sleep(100);
			int numRead = readByteData(buff);

			if (numRead > 0) {
				String stPtr = new String(buff,0,numRead);
				
				if (stPtr.indexOf("LK-B30") != -1)
					return 1;
				if (stPtr.indexOf("LK-P") != -1)
					return 2;

				return 0;
			}
		} catch (Exception e) {
			// no answer or read failure
		}
		return -1;
	}
	
	/**
	 * Sends the text exactly as given in the current charset, with no page bracketing and no
	 * change to startXA.
	 */
	public void directCommand(String commands) throws UnsupportedEncodingException {
		requestQueue.addRequest(commands.getBytes(charset));
	}
	
	/**
	 * Public entry to the same connection-dependent read path as the query methods, with
	 * blockingTimeout applied.
	 */
	public int readData (byte[] buffer) throws IOException, InterruptedException {
		return readByteData(buffer);
	}
	
	/**
	 * Same conversion and ^GFB output as printImage with a file path.
	 */
	public void printBitmap(String bitmapFilePath, int posH, int posV) throws IOException {
		String positionXY = "^FO" + posH + "," + posV;
		ImageLoader ImageFunc = new ImageLoader();
		MobileImageConverter ImageConverser = new MobileImageConverter();
		int[][] inputGreyIndex = ImageFunc.imageLoad(bitmapFilePath);
		int nTotalLength = inputGreyIndex.length * inputGreyIndex[0].length / 8;
		int nReWidthByte = ImageConverser.getByteWidth(inputGreyIndex.length);
		byte[] prnData = ImageConverser.convertBitImage(inputGreyIndex	,ImageFunc.getThresHoldValue());
		String printBitmap = "^GFB," + prnData.length + "," + prnData.length	+ "," + nReWidthByte + ",";

		requestQueue.addRequest(positionXY.getBytes(charset));
		requestQueue.addRequest(printBitmap.getBytes(charset));
		requestQueue.addRequest(prnData);
	}
	
	/**
	 * Same conversion and ^GFB output as printImage with a Bitmap.
	 */
	public void printBitmap(Bitmap bm, int posH, int posV) throws IOException {
		String positionXY = "^FO" + posH + "," + posV;
		ImageLoader ImageFunc = new ImageLoader();
		MobileImageConverter ImageConverser = new MobileImageConverter();
		int[][] inputGreyIndex = ImageFunc.getByteArray(bm);
		int nTotalLength = inputGreyIndex.length * inputGreyIndex[0].length / 8;
		int nReWidthByte = ImageConverser.getByteWidth(inputGreyIndex.length);
		byte[] prnData = ImageConverser.convertBitImage(inputGreyIndex	,ImageFunc.getThresHoldValue());
		String printBitmap = "^GFB," + prnData.length + "," + prnData.length	+ "," + nReWidthByte + ",";

		requestQueue.addRequest(positionXY.getBytes(charset));
		requestQueue.addRequest(printBitmap.getBytes(charset));
		requestQueue.addRequest(prnData);
	}
	
	/**
	 * Returns one uppercase hex digit of a byte: true gives the high nibble, false the low one.
	 * Negative bytes are first moved into 0 to 255, so -91 becomes 165, giving 'A' for the high
	 * nibble and '5' for the low.
	 */
	private char uplow(byte value, boolean bUpdown) {
		int nValue = value;
		if (nValue < 0) {
			nValue += 256;
		}

		if (bUpdown) {
			nValue = nValue / 16;
		} else {
			nValue = nValue % 16;
		}

		char cValue = 0;

		if (nValue > 9) {
			switch (nValue) {
			case 10:
				cValue = 'A';break;
			case 11:
				cValue = 'B';break;
			case 12:
				cValue = 'C';break;
			case 13:
				cValue = 'D';break;
			case 14:
				cValue = 'E';break;
			case 15:
				cValue = 'F';break;
			}
		} else {
			// Adding 48 maps 0 to 9 onto the ASCII digit characters.
			cValue = (char) (nValue + 48);
		}

		return cValue;
	}
	
	/**
	 * Produces two characters per byte, high nibble first, so the output is twice as long as
	 * length; {0x0F, -91} becomes "0FA5".
	 */
	private String getHexString(byte[] szData, int length) {
		StringBuffer stResult = new StringBuffer();

		for (int iLoop = 0; iLoop < length; iLoop++) {
			stResult.append(uplow(szData[iLoop], true));
			stResult.append(uplow(szData[iLoop], false));
		}
		
		return stResult.toString();
	}
	
	/**
	 * Stores the image on the printer under a name of at most eight characters. It queues a ~DGE
	 * header with the packed byte count and byte width, then the same bytes as hex text, so the
	 * payload is twice the stated count in characters.
	 */
	public void downloadGraphic(String bitmapFilePath, String savePath) throws IOException {
		StringBuilder data = new StringBuilder();
		
		// Names are cut to eight characters, so "LABELLOGO1" is stored as "LABELLOG"; printGraphic
		// and deleteGraphic cut the same way, so the names still match.
		if( savePath.length() > 8 ) {
			savePath = savePath.substring(0, 8);
		}
		
		ImageLoader ImageFunc = new ImageLoader();
		MobileImageConverter ImageConverser = new MobileImageConverter();
		int[][] inputGreyIndex = ImageFunc.imageLoad(bitmapFilePath);
		int nTotalLength = inputGreyIndex.length * inputGreyIndex[0].length / 8;
		int nReWidthByte = ImageConverser.getByteWidth(inputGreyIndex.length);
		byte[] prnData = ImageConverser.convertBitImage(inputGreyIndex	,ImageFunc.getThresHoldValue());
		
		data.append("~DGE:").append(savePath).append(".GRF,").append(prnData.length).append(",").append(nReWidthByte).append(",");
		
		requestQueue.addRequest(data.toString().getBytes(charset));
		
		hexData = getHexString(prnData,prnData.length);
		
		requestQueue.addRequest(hexData.getBytes(charset));
	}
	
	/**
	 * Bitmap version of the stored-graphic download, with the same name truncation, header and hex
	 * payload.
	 */
	public void downloadGraphic(Bitmap bmImg, String savePath) throws IOException {
		StringBuilder data = new StringBuilder();
		
		if( savePath.length() > 8 ) {
			savePath = savePath.substring(0, 8);
		}
		
		ImageLoader ImageFunc = new ImageLoader();
		MobileImageConverter ImageConverser = new MobileImageConverter();
		int[][] inputGreyIndex = ImageFunc.getByteArray(bmImg);
		int nTotalLength = inputGreyIndex.length * inputGreyIndex[0].length / 8;
		int nReWidthByte = ImageConverser.getByteWidth(inputGreyIndex.length);
		byte[] prnData = ImageConverser.convertBitImage(inputGreyIndex	,ImageFunc.getThresHoldValue());
		
		data.append("~DGE:").append(savePath).append(".GRF,").append(prnData.length).append(",").append(nReWidthByte).append(",");
		
		requestQueue.addRequest(data.toString().getBytes(charset));
		
		hexData = getHexString(prnData,prnData.length);
		
		requestQueue.addRequest(hexData.getBytes(charset));
	}
	
	/**
	 * Recalls a stored graphic at (x, y) with the given magnification: ("LOGO", 10, 20, 1, 1)
	 * sends "^FO10,20^XGE:LOGO.GRF,1,1". It should sit inside an open page.
	 */
	public void printGraphic(String savedPath, int x, int y, int multiplierX, int multiplierY) throws IOException {
		StringBuilder data = new StringBuilder();
		
		
		if( savedPath.length() > 8 ) {	
			savedPath = savedPath.substring(0, 8);
		}
		
		data.append("^FO").append(x).append(",").append(y).append("^XGE:").append(savedPath).append(".GRF,").append(multiplierX).append(",").append(multiplierY);
		
		requestQueue.addRequest(data.toString().getBytes(charset));
	}
	
	/**
	 * Sends its own complete ^XA to ^XZ format to delete the stored file, and neither reads nor
	 * changes startXA.
	 */
	public void deleteGraphic(String savedPath) throws IOException {
		StringBuilder data = new StringBuilder();
		
		if( savedPath.length() > 8 ) {
			savedPath = savedPath.substring(0, 8);
		}
		
		data.append("^XA^IDE:").append(savedPath).append(".GRF^FS^XZ");
		
		requestQueue.addRequest(data.toString().getBytes(charset));
	}
}
