/*
 * Turns an image file or Android Bitmap into a printer raster command held in a reusable byte
 * buffer, and reports its length. Every public print method funnels into one of the private
 * converters, which load pixels through ImageLoader and threshold them with MobileImageConverter.
 * They then write an eight-byte header (three command bytes, a mode byte, and the converter's
 * low/high width and height) and append the pixel bytes. Each conversion overwrites MyImageBuffer
 * and imgLength, so getImage and getImageSize report only the most recent call and must follow it.
 */
package com.mimevo.jpos.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mimevo.jpos.image.ImageLoader;
import com.mimevo.jpos.image.MobileImageConverter;

import java.io.IOException;

public class ESCPOSImage {
	
	private final String TAG = "ESC/POS_IMAGE";
	private final static String defaultCharset = "ISO-8859-1";
	/**
	 * Static, so a size given to one constructor becomes the default for every later no-argument
	 * construction.
	 */
	private static int iBufferSize = 64*1024;
	private byte[] MyImageBuffer;
	/**
	 * Count of valid command bytes at the start of MyImageBuffer, set only by a successful
	 * conversion.
	 */
	private int imgLength = 0;
	
	/**
	 * The buffer must hold the eight header bytes plus the largest converted image, or
	 * System.arraycopy in the converters throws IndexOutOfBoundsException.
	 */
	public ESCPOSImage(int bufferSize)
	{
		imgLength = 0;
		iBufferSize = bufferSize;
		MyImageBuffer = new byte[bufferSize];
	}
	
	public ESCPOSImage()
	{
		this(iBufferSize);
	}
	/**
	 * Copies the converted image command data into the given buffer.
	 * 
	 * @param return_ImageBuffer The image buffer
	 * @return image size
	 */
	public int getImage(byte[] return_ImageBuffer) {
		// return_ImageBuffer must be at least imgLength long; only the used part of the buffer is
		// copied.
		System.arraycopy(MyImageBuffer, 0, return_ImageBuffer, 0, imgLength);
		return imgLength;
	}
	
	/**
	 * @return image size
	 */
	public int getImageSize()
	{
		return imgLength;
	}
	
	/**
	 * @return image buffer size
	 */
	public int getImageBufferSize()
	{
		// Reports the static size, which reflects the last sized constructor call rather than
		// necessarily this instance's buffer.
		return iBufferSize;
	}
	
	public int printBitmap(String filename) throws IOException {
		// Width 0 keeps the file's own size and takes the plain threshold path in the private
		// overload.
		return printBitmap(filename, 0, 0);
	}
	

	public int printBitmap(String filename, int saveWidth) throws IOException {
		return printBitmap(filename, saveWidth, 0);
	}

	/**
	 * @param filename
	 *            Image file path
	 * @param adjustBrightness
	 *            Brightness degree
	 * @param powerKeeper
	 *            1 uses the reverse conversion
	 * @return The image size
	 * @throws IOException
	 */
	public int printImageFile(String filename, int adjustBrightness, int powerKeeper) throws IOException {
		// Goes straight to the grayscale file loader with no resizing, and the mode byte is
		// written as 0.
		return printBitmapBrightness(filename, 0, adjustBrightness, powerKeeper);
	}

	/**
	 * Converts {@link Bitmap} to printer data.
	 *
	 * @param bitmap Loads a {@link Bitmap} on the memory.
	 * @return The image size
	 * @throws IOException
	 */
	public int printBitmap(Bitmap bitmap) throws IOException {
		return printBitmap(bitmap, 0);
	}
	
	
	/**
	 * @param bitmap
	 *            Loads a {@link Bitmap} on the memory.
	 * @param adjustBrightness
	 *            Brightness degree
	 * @param powerKeeper
	 *            1 uses the reverse conversion
	 * @return The image size
	 * @throws IOException
	 */
	public int printBitmap(Bitmap bitmap, int adjustBrightness, int powerKeeper) throws IOException {
		return printBitmapBrightness(bitmap, 0, adjustBrightness, powerKeeper);
	}

	public int printBitmap(Bitmap bitmap, int iWidth) throws IOException {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Bitmap resizedBitmap = null;

		// Values below 4 select a scaling mode (1 doubles width, 2 doubles height, 3 doubles
		// both); 4 and above are a target width in pixels.
		if (iWidth < 4) {
			// This direct path runs only when the bitmap itself is 0 pixels wide; an ordinary
			// bitmap with iWidth 0 reaches case 0 below, which rescales to the same size and uses
			// the brightness converter with its 0x3C offset.
			if (iWidth == 0 && width == iWidth) {
				ImageLoader iLoad = new ImageLoader();
				MobileImageConverter imgConvert = new MobileImageConverter();
				int[][] pixels = iLoad.getByteArray(bitmap);
				byte[] imagePixel = null;
				if(pixels != null) {
					imagePixel = imgConvert.convertBitImage(pixels, iLoad.getThresHoldValue() );
					MyImageBuffer[0] = 0x1D;
					MyImageBuffer[1] = 0x76;
					MyImageBuffer[2] = 0x30;
					MyImageBuffer[3] = (byte)iWidth;
					MyImageBuffer[4] = (byte)imgConvert.getxL();
					MyImageBuffer[5] = (byte)imgConvert.getxH();
					MyImageBuffer[6] = (byte)imgConvert.getyL();
					MyImageBuffer[7] = (byte)imgConvert.getyH();
					System.arraycopy(imagePixel, 0, MyImageBuffer, 8, imagePixel.length);
					imgLength = imagePixel.length + 8;
				}
				else
				{
					return 0;
				}
			}
			else
			{
				// A negative iWidth matches no case, so the imgLength left by the previous call is
				// returned.
				switch (iWidth) {
				case 0:
					resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
					imgLength = printBitmapBrightness(resizedBitmap, 0, 0, 0);//no logo bold
					break;
				case 1:
					resizedBitmap = Bitmap.createScaledBitmap(bitmap, width * 2, height, false);
					imgLength = printBitmapBrightness(resizedBitmap, 0, 0, 0);//no logo bold
					break;
				case 2:
					resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height * 2, false);
					imgLength = printBitmapBrightness(resizedBitmap, 0, 0, 0);//no logo bold
					break;
				case 3:
					resizedBitmap = Bitmap.createScaledBitmap(bitmap, width * 2, height * 2, false);
					imgLength = printBitmapBrightness(resizedBitmap, 0, 0, 0);//no logo bold
					break;
				}
			}
		} else {
			int imH = 0;
			if (width > iWidth) {
				// Height keeps the aspect ratio with integer division, e.g. a 600x300 bitmap
				// scaled to width 384 gives 300*384/600 = 192.
				imH = height * iWidth / width;
			} else {
				imH = height * iWidth / width;
			}

			resizedBitmap = Bitmap.createScaledBitmap(bitmap, iWidth, imH, false);
			imgLength = printBitmapBrightness(resizedBitmap, 0, 0, 0);//no logo bold
		}

		return imgLength;
	}
	
	private int printBitmap(String filename, int saveWidth, int powerKeeper) throws IOException {
		BitmapFactory.Options options1 = new BitmapFactory.Options();
		// Decodes only the dimensions into outWidth and outHeight, without allocating pixels.
		options1.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options1);
		Bitmap resizedBitmap = null;

		int width = options1.outWidth;
		int height = options1.outHeight;
		if (saveWidth < 4) {
			if (saveWidth == 0) {
				ImageLoader iLoad = new ImageLoader();
				// With saveWidth 0 the file is loaded directly and thresholded at the loader's
				// value, without the 0x3C offset the other modes add.
				int[][] pixels = iLoad.imageLoad(filename);
				if(pixels != null) {
					MobileImageConverter imgConvert = new MobileImageConverter();
					
					byte[] imagePixel = imgConvert.convertBitImage(pixels, iLoad.getThresHoldValue() );
					MyImageBuffer[0] = 0x1D;
					MyImageBuffer[1] = 0x76;
					MyImageBuffer[2] = 0x30;
					MyImageBuffer[3] = (byte)saveWidth;
					MyImageBuffer[4] = (byte)imgConvert.getxL();
					MyImageBuffer[5] = (byte)imgConvert.getxH();
					MyImageBuffer[6] = (byte)imgConvert.getyL();
					MyImageBuffer[7] = (byte)imgConvert.getyH();
					System.arraycopy(imagePixel, 0, MyImageBuffer, 8, imagePixel.length);
					imgLength = imagePixel.length + 8;
				}
				else
				{
					return 0;
				}
			} else {

				// Passing the file's own dimensions means no side exceeds the request, so the
				// sample size is 1 and the full image is decoded before scaling.
				options1.inSampleSize = calculateInSampleSize(options1, width, height);
				options1.inJustDecodeBounds = false;
				resizedBitmap = BitmapFactory.decodeFile(filename, options1);

				// A negative saveWidth falls through every case and returns the previous
				// imgLength.
				switch (saveWidth) {
				case 1:
					resizedBitmap = Bitmap.createScaledBitmap(resizedBitmap, width * 2, height, false);
					imgLength = printBitmapBrightness(resizedBitmap, 0, 0, 0);//no logo bold
					break;
				case 2:
					resizedBitmap = Bitmap.createScaledBitmap(resizedBitmap, width, height * 2, false);
					// no logo bold
					imgLength = printBitmapBrightness(resizedBitmap, 0, 0, 0);
					break;
				case 3:
					resizedBitmap = Bitmap.createScaledBitmap(resizedBitmap, width * 2, height * 2, false);
					imgLength = printBitmapBrightness(resizedBitmap, 0, 0, 0);//no logo bold
					break;
				}
			}
		} else {
			int totalWidth = saveWidth;
			int imH = 0;

			if (width > totalWidth) {
				imH = height * totalWidth / width;
			} else {
				imH = height * totalWidth / width;
			}
			// The sample size shrinks the decode toward the target, e.g. a 1600x800 file for width
			// 400 gives imH 200 and sample size 4; createScaledBitmap then sets the exact size.
			options1.inSampleSize = calculateInSampleSize(options1, totalWidth, imH);
			options1.inJustDecodeBounds = false;

			resizedBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(filename, options1), totalWidth, imH,
					false);

			imgLength = printBitmapBrightness(resizedBitmap, 0, 0, 0);//no logo bold
		}

		return imgLength;
	}

	/**
	 * Returns the larger of the integer height and width ratios, or 1 when neither side exceeds
	 * the request; e.g. 1000x600 against 400x240 gives 1000/400 = 2 and 600/240 = 2, so 2.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;

		int height = options.outHeight;
		int width = options.outWidth;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = Math.round(height / reqHeight);
			final int halfWidth = Math.round(width / reqWidth);

			inSampleSize = halfHeight < halfWidth ? halfWidth : halfHeight;
		}
		return inSampleSize;
	}

	
	private int printBitmapBrightness(String filename, int widthSize, int adjustBrightness, int powerKeeper)
			throws IOException {

		ImageLoader imageLoader = new ImageLoader();

		int[][] pixels;

		// A null pixel array makes the method return 0 without touching the buffer or imgLength.
		pixels = imageLoader.imageLoadGrayscale(filename);

		byte[] imagePixel = null;
		if(pixels != null) {
			MobileImageConverter imgConvert = new MobileImageConverter();
			int initBrightness = imageLoader.getThresHoldValue();
			// The threshold is the loader's value plus 0x3C less adjustBrightness, e.g. loader 100
			// and adjustment 20 gives 140; powerKeeper 1 uses the reverse converter, any other
			// value the normal one.
			if (powerKeeper == 1) {
				initBrightness = initBrightness + 0x3C;
				imagePixel = imgConvert.convertBitImageReverse(pixels, ((initBrightness - adjustBrightness)));
			} else {
				initBrightness = initBrightness + 0x3C;
				imagePixel = imgConvert.convertBitImage(pixels, ((initBrightness - adjustBrightness)));
			}
			
			MyImageBuffer[0] = 0x1D;
			MyImageBuffer[1] = 0x76;
			MyImageBuffer[2] = 0x30;
			// widthSize becomes the mode byte; every caller in this class passes 0.
			MyImageBuffer[3] = (byte)widthSize;
			MyImageBuffer[4] = (byte)imgConvert.getxL();
			MyImageBuffer[5] = (byte)imgConvert.getxH();
			MyImageBuffer[6] = (byte)imgConvert.getyL();
			MyImageBuffer[7] = (byte)imgConvert.getyH();
			System.arraycopy(imagePixel, 0, MyImageBuffer, 8, imagePixel.length);
			imgLength = imagePixel.length + 8;
		}
		else
		{
			return 0;
		}
		return imgLength;
	}
	
	/**
	 * Same thresholding and header as the file variant, but the pixels come from an in-memory
	 * Bitmap via getByteArray.
	 */
	private int printBitmapBrightness(Bitmap targetImg, int widthSize, int adjustBrightness, int powerKeeper)
			throws IOException {

		ImageLoader iLoad = new ImageLoader();
		MobileImageConverter imgConvert = new MobileImageConverter();
		byte[] imagePixel = null;
		int[][] pixels = iLoad.getByteArray(targetImg);
		if(pixels != null) {
			int initBrightness = iLoad.getThresHoldValue();
			if (powerKeeper == 1) {
				initBrightness = initBrightness + 0x3C;
				imagePixel = imgConvert.convertBitImageReverse(pixels, ((initBrightness - adjustBrightness)));
			} else {
				initBrightness = initBrightness + 0x3C;
				imagePixel = imgConvert.convertBitImage(pixels, ((initBrightness - adjustBrightness)));
			}
			
			MyImageBuffer[0] = 0x1D;
			MyImageBuffer[1] = 0x76;
			MyImageBuffer[2] = 0x30;
			MyImageBuffer[3] = (byte)widthSize;
			MyImageBuffer[4] = (byte)imgConvert.getxL();
			MyImageBuffer[5] = (byte)imgConvert.getxH();
			MyImageBuffer[6] = (byte)imgConvert.getyL();
			MyImageBuffer[7] = (byte)imgConvert.getyH();
			System.arraycopy(imagePixel, 0, MyImageBuffer, 8, imagePixel.length);
			imgLength = imagePixel.length + 8;
		}
		else
		{
			return 0;
		}
		return imgLength;
	}
}
