/*
 * Decodes an image from a file path or byte array into an Android Bitmap and turns it into a
 * [width][height] int array of gray levels. Path loads go through getImage(String), which caches
 * the bitmap for the no-argument getImage, and then use one of three conversions: a 3:6:1 channel
 * mix, that mix after blending with white by alpha, or a 299:587:114 mix after shifting each
 * channel. getThresHoldValue(int[][]) stores the midpoint of an array's darkest and brightest
 * values, which the no-argument getter then returns. A failed decode yields null instead of an
 * array.
 */
package com.mimevo.image.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Android 환경에서만 사용가능합니다.
 */
public class AndroidImageLoader implements ImageLoaderIF
{
	/**
	 * Set only by path loads, so byte-array loads leave it unchanged.
	 */
	private Bitmap bitmap;

	/**
	 * Returned by getThresHoldValue() until an array has been measured.
	 */
	private int thresHoldValue = 127;

	/**
	 * 변경된 임계 값을 반환합니다.
	 * @return - 임계값 반환
	 */
	@Override
	public int getThresHoldValue()
	{
		return this.thresHoldValue;
	}

	/**
	 * 임계값을 반환, 쓰레스홀드 <- (최대빛의 세기 + 최소빛의 세기) /2 한다.
	 */
	@Override
	public int getThresHoldValue(int[][] imgArray)
	{
		int threshold;
		// Starting max at 0 and min at 255 lets any 0-255 gray value replace them.
		int avg_max = 0;
		int avg_min = 255;

		int x_length = imgArray.length;
		// Assumes at least one row; an empty outer array throws here.
		int y_length = imgArray[0].length;

		for (int x = 0; x < x_length; x++)
		{
			for (int y = 0; y < y_length; y++)
			{
				if (imgArray[x][y] < avg_min)
				{
					avg_min = imgArray[x][y];
				}

				if (imgArray[x][y] > avg_max)
				{
					avg_max = imgArray[x][y];
				}
			}
		}
		// Example: min 40 and max 201 give (40+201)/2 = 120 by integer division.
		threshold = (avg_min + avg_max) / 2;

		this.thresHoldValue = threshold;
		return this.thresHoldValue;
	}

	/**
	 * 디코딩된 이미지 비트맵(Bitmap)정보를 픽셀단위로 grayscale 변환하여
	 * [가로][세로] 2차원 배열로 반환한다.
	 */
	public int[][] getByteArray(Bitmap bitmap)
	{
		int[] dim =
		{
			bitmap.getWidth(), bitmap.getHeight()
		};
		// Dimensions {width, height} build int[width][height], so the first index is x and the
		// second is y.
		int[][] returnArray = (int[][]) Array.newInstance(int.class, dim);

		for (int x = 0; x < bitmap.getWidth(); x++)
		{

			for (int y = 0; y < bitmap.getHeight(); y++)
			{
				returnArray[x][y] = convertRGB(bitmap.getPixel(x, y));
			}
		}
		return returnArray;
	}

	/**
	 * 디코딩된 이미지 비트맵(Bitmap)정보를 그레이스케일 형식으로 해상도별 배열형태로 반환한다.
	 */
	public int[][] getByteArrayGrayscale(Bitmap bitmap)
	{
		int[] dim =
		{
			bitmap.getWidth(), bitmap.getHeight()
		};
		int[][] returnArray = (int[][]) Array.newInstance(int.class, dim);

		for (int x = 0; x < bitmap.getWidth(); x++)
		{
			for (int y = 0; y < bitmap.getHeight(); y++)
			{
				returnArray[x][y] = convertRGBGrayscale(bitmap.getPixel(x, y));
			}
		}
		return returnArray;
	}

	/**
	 * 이미지의 명암을 조절함. 각 RGB 값에 (127 - add)를 더한 뒤 그레이스케일로 계산한다.
	 */
	public int[][] getByteArrayGrayscale(Bitmap bitmap, int add)
	{
		int r, g, b, gray;
		int[] dim =
		{
			bitmap.getWidth(), bitmap.getHeight()
		};
		int[][] returnArray = (int[][]) Array.newInstance(int.class, dim);
		// An add of 127 leaves channels unchanged; 100 adds 27 to each, and 200 subtracts 73.
		int temp = 127 - add;

		for (int x = 0; x < bitmap.getWidth(); x++)
		{
			for (int y = 0; y < bitmap.getHeight(); y++)
			{
				r = convertRGrayscale(bitmap.getPixel(x, y));
				g = convertGGrayscale(bitmap.getPixel(x, y));
				b = convertBGrayscale(bitmap.getPixel(x, y));

				// Clamping each channel keeps the final gray within 0-255.
				r = r + temp;
				if (r < 0)
				{
					r = 0;
				}
				else if (r > 255)
				{
					r = 255;
				}
				g = g + temp;
				if (g < 0)
				{
					g = 0;
				}
				else if (g > 255)
				{
					g = 255;
				}
				b = b + temp;
				if (b < 0)
				{
					b = 0;
				}
				else if (b > 255)
				{
					b = 255;
				}
				// Example: r=g=b=100 gives (29900+58700+11400)/1000 = 100.
				gray = (299 * r + 587 * g + 114 * b) / 1000;
				returnArray[x][y] = gray;
			}
		}
		return returnArray;
	}

	/**
	 * getByteArray 내부에서 실행되는 RGB 픽셀 값을 그레이스케일 값으로 변환
	 */
	private int convertRGB(int col)
	{
		// The alpha byte is masked off, so transparency does not affect this result.
		int[] tmp =
		{
			(col & 0x00ff0000) >> 16, // red
			(col & 0x0000ff00) >> 8, // green
			(col & 0x000000ff), // blue
		};
		// Example: pure red gives 255*3/10 = 76.
		int grayscale = (tmp[0] * 3 + tmp[1] * 6 + tmp[2]) / 10;
		return grayscale;
	}

	/**
	 * getByteArrayGrayscale 내부에서 실행되는 그레이스케일 계산식.
	 * 알파값에 따라 흰 배경과 합성한 뒤 그레이스케일로 변환한다.
	 */
	private int convertRGBGrayscale(int col)
	{  
		double alpha = ((col >> 24) & 0xff) / 255D; // 진함.
		int blended = 0;
		// Visits blue, green, then red at shifts 0, 8 and 16, mixing each with white: alpha 0
		// turns every channel into 255.
		for (int i = 0; i <= 16; i += 8)
		{
			blended = blended | (int) (((col >> i) & 0xff) * alpha + 255 * (1 - alpha)) << i;
		}
		int grayscale = (((blended & 0x00ff0000) >> 16) * 3 + ((blended & 0x0000ff00) >> 8) * 6 + (blended & 0x000000ff)) / 10;
		return grayscale;
	}

	/**
	 * 이미지 경로를 통해 디코딩
	 */
	public Bitmap getImage(String path) throws IOException
	{
		// BitmapFactory returns null when the file can't be decoded, and that null replaces the
		// cached bitmap.
		this.bitmap = BitmapFactory.decodeFile(path);
		return this.bitmap;
	}

	/**
	 * 마지막으로 디코딩된 비트맵 반환
	 */
	public Bitmap getImage()
	{
		return this.bitmap;
	}

	@Override
	public int[][] imageLoad(String path) throws IOException
	{
		int[][] returnArray = null;
		Bitmap getImage = getImage(path);
		if (getImage != null)
		{
			returnArray = getByteArray(getImage);
		}

		return returnArray;
	}
	
	public int[][] imageLoadGrayscale(String path) throws IOException
	{
		int[][] returnArray = null;
		Bitmap getImage = getImage(path);
		if (getImage != null)
		{
			returnArray = getByteArrayGrayscale(getImage);
		}
		
		return returnArray;
	}
	
	public int[][] imageLoadGrayscale(String path, int addgrayscale) throws IOException
	{
		int[][] returnArray = null;
		Bitmap getImage = getImage(path);
		if (getImage != null)
		{
			returnArray = getByteArrayGrayscale(getImage, addgrayscale);
		}
		
		return returnArray;
	}

	/**
	 * 바이트 배열로 된 이미지를 디코딩하여 배열로 반환.
	 */
	public int[][] imageLoad(byte[] image)
	{
		int[][] returnArray = null;
		// The decoded bitmap is not cached, unlike path loads.
		Bitmap tempbitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
		if (tempbitmap != null)
		{
			returnArray = getByteArray(tempbitmap);
		}
		return returnArray;
	}

	/**
	 * 픽셀에서 blue값 추출.
	 */
	private int convertBGrayscale(int col)
	{
		// The three channel extractors ignore alpha, unlike convertRGBGrayscale.
		return col & 0x000000ff;
	}

	/**
	 * 픽셀에서 green값 추출.
	 */
	private int convertGGrayscale(int col)
	{
		return (col & 0x0000ff00) >> 8;
	}

	/**
	 * 픽셀에서 red값 추출.
	 */
	private int convertRGrayscale(int col)
	{
		return (col & 0x00ff0000) >> 16;
	}
}
