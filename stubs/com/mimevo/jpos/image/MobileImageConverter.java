/*
 * Stand-in for MobileImageConverter of the receipt printer SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.mimevo.jpos.image;

/**
 * Turns a grey image, indexed [x][y] with 0 black and 255 white as ImageLoader builds it, into
 * printer bit images: raster rows for GS v 0 and column bytes for GS * and FS q. A dot is printed
 * where the grey value is below the threshold. The size bytes of the last conversion are read with
 * the getters.
 */
public class MobileImageConverter {

	private int xL, xH, yL, yH;
	private int aX, aY;

	private static final int[][] BAYER = {
			{0, 8, 2, 10},
			{12, 4, 14, 6},
			{3, 11, 1, 9},
			{15, 7, 13, 5}
	};

	public MobileImageConverter() {
	}

	public int getxL() {
		return xL;
	}

	public int getxH() {
		return xH;
	}

	public int getyL() {
		return yL;
	}

	public int getyH() {
		return yH;
	}

	public int getaX() {
		return aX;
	}

	public int getaY() {
		return aY;
	}

	/**
	 * @param width width in dots
	 * @return bytes needed for one raster row
	 */
	public int getByteWidth(int width) {
		return (width + 7) / 8;
	}

	public byte[] convertBitImage(int[][] image, int threshold) {
		return convertBitImage(image, threshold, 0);
	}

	/**
	 * @param dither 0 threshold, 1 error diffusion, 2 ordered dither
	 */
	public byte[] convertBitImage(int[][] image, int threshold, int dither) {
		return raster(dots(image, threshold, dither, false));
	}

	public byte[] convertBitImageReverse(int[][] image, int threshold) {
		return convertBitImageReverse(image, threshold, 0);
	}

	public byte[] convertBitImageReverse(int[][] image, int threshold, int dither) {
		return raster(dots(image, threshold, dither, true));
	}

	/**
	 * Column bytes for GS *: getaX() and getaY() give the size in units of 8 dots.
	 */
	public byte[] convertGSAsteriskImage(int[][] image, int threshold) {
		boolean[][] dots = dots(image, threshold, 0, false);
		aX = getByteWidth(dots.length);
		aY = getByteWidth(dots.length == 0 ? 0 : dots[0].length);
		return columns(dots, aX * 8, aY);
	}

	/**
	 * Column bytes for the NV bit image (FS q): the getters give the size in units of 8 dots.
	 *
	 * @param option 1 prints the image reversed
	 */
	public byte[] convertNVImage(int[][] image, int threshold, int option) {
		boolean[][] dots = dots(image, threshold, 0, option == 1);
		int bx = getByteWidth(dots.length);
		int by = getByteWidth(dots.length == 0 ? 0 : dots[0].length);
		xL = bx & 0xff;
		xH = (bx >> 8) & 0xff;
		yL = by & 0xff;
		yH = (by >> 8) & 0xff;
		return columns(dots, bx * 8, by);
	}

	private boolean[][] dots(int[][] image, int threshold, int dither, boolean reverse) {
		int width = image.length;
		int height = width == 0 ? 0 : image[0].length;
		boolean[][] dots = new boolean[width][height];
		if (dither == 1) {
			int[][] grey = new int[width][];
			for (int x = 0; x < width; x++) {
				grey[x] = image[x].clone();
			}
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int old = grey[x][y];
					int value = old < threshold ? 0 : 255;
					dots[x][y] = value == 0;
					int err = old - value;
					if (x + 1 < width) grey[x + 1][y] += err * 7 / 16;
					if (y + 1 < height) {
						if (x > 0) grey[x - 1][y + 1] += err * 3 / 16;
						grey[x][y + 1] += err * 5 / 16;
						if (x + 1 < width) grey[x + 1][y + 1] += err / 16;
					}
				}
			}
		} else {
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					int limit = threshold;
					if (dither == 2) {
						limit = (BAYER[y & 3][x & 3] * 255 + 128) / 16;
					}
					dots[x][y] = image[x][y] < limit;
				}
			}
		}
		if (reverse) {
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					dots[x][y] = !dots[x][y];
				}
			}
		}
		return dots;
	}

	private byte[] raster(boolean[][] dots) {
		int width = dots.length;
		int height = width == 0 ? 0 : dots[0].length;
		int rowBytes = getByteWidth(width);
		xL = rowBytes & 0xff;
		xH = (rowBytes >> 8) & 0xff;
		yL = height & 0xff;
		yH = (height >> 8) & 0xff;
		byte[] out = new byte[rowBytes * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (dots[x][y]) {
					out[y * rowBytes + x / 8] |= (byte) (0x80 >> (x & 7));
				}
			}
		}
		return out;
	}

	private byte[] columns(boolean[][] dots, int columns, int bytesPerColumn) {
		int width = dots.length;
		int height = width == 0 ? 0 : dots[0].length;
		byte[] out = new byte[columns * bytesPerColumn];
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				if (dots[x][y]) {
					out[x * bytesPerColumn + y / 8] |= (byte) (0x80 >> (y & 7));
				}
			}
		}
		return out;
	}
}
