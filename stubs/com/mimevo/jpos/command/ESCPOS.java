/*
 * Stand-in for ESCPOS of the receipt printer SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.mimevo.jpos.command;

/**
 * Builds the byte sequences of the ESC/POS commands the printer classes send.
 */
public class ESCPOS {

	private static final byte DLE = 0x10;
	private static final byte EOT = 0x04;
	private static final byte ESC = 0x1B;
	private static final byte FS = 0x1C;
	private static final byte GS = 0x1D;

	private static byte[] cmd(int... values) {
		byte[] out = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			out[i] = (byte) values[i];
		}
		return out;
	}

	private static byte[] join(byte[] head, byte[] data, int length) {
		byte[] out = new byte[head.length + length];
		System.arraycopy(head, 0, out, 0, head.length);
		System.arraycopy(data, 0, out, head.length, length);
		return out;
	}

	/** DLE EOT n: real-time status transmission. */
	public byte[] DLE_EOT(int n) {
		return cmd(DLE, EOT, n);
	}

	/** ESC a n: justification (0 left, 1 centre, 2 right). */
	public byte[] ESC_a(int n) {
		return cmd(ESC, 'a', n);
	}

	/** ESC E n: emphasized mode on/off. */
	public byte[] ESC_E(int n) {
		return cmd(ESC, 'E', n);
	}

	/** ESC ! n: print mode. */
	public byte[] ESC_EXCLAMATION(int n) {
		return cmd(ESC, '!', n);
	}

	/** ESC - n: underline (0 off, 1 one dot, 2 two dots). */
	public byte[] ESC_HYPHEN(int n) {
		return cmd(ESC, '-', n);
	}

	/** ESC t n: character code table. */
	public byte[] ESC_t(int n) {
		return cmd(ESC, 't', n);
	}

	/** ESC T n: print direction in page mode. */
	public byte[] ESC_T(int n) {
		return cmd(ESC, 'T', n);
	}

	/** ESC L: select page mode. */
	public byte[] ESC_L() {
		return cmd(ESC, 'L');
	}

	/** ESC S: select standard mode. */
	public byte[] ESC_S() {
		return cmd(ESC, 'S');
	}

	/** ESC W: print area in page mode. */
	public byte[] ESC_W(int xL, int xH, int yL, int yH, int dxL, int dxH, int dyL, int dyH) {
		return cmd(ESC, 'W', xL, xH, yL, yH, dxL, dxH, dyL, dyH);
	}

	/** ESC p m t1 t2: drawer kick-out pulse. */
	public byte[] ESC_p(int m, int onTime, int offTime) {
		return cmd(ESC, 'p', m, onTime, offTime);
	}

	/** ESC $ nL nH: absolute print position. */
	public byte[] ESC_DOLLAR(int nL, int nH) {
		return cmd(ESC, '$', nL, nH);
	}

	/** ESC \ nL nH: relative print position. */
	public byte[] ESC_BACKSLASH(int nL, int nH) {
		return cmd(ESC, '\\', nL, nH);
	}

	/** FS p n m: print NV bit image n in mode m. */
	public byte[] FS_p(int n, int m) {
		return cmd(FS, 'p', n, m);
	}

	/** FS q 1: define the NV bit image (column format). */
	public byte[] NVLogoDown(int xL, int xH, int yL, int yH, byte[] data) {
		return join(cmd(FS, 'q', 1, xL, xH, yL, yH), data, data.length);
	}

	/** GS * x y d1...dk: define downloaded bit image (column format). */
	public byte[] GS_ASTERISK(int x, int y, byte[] data) {
		return join(cmd(GS, '*', x, y), data, data.length);
	}

	/** GS / m: print downloaded bit image. */
	public byte[] GS_SLASH(int m) {
		return cmd(GS, '/', m);
	}

	/** GS B n: white/black reverse printing. */
	public byte[] GS_B(int n) {
		return cmd(GS, 'B', n);
	}

	/** GS \ nL nH: relative vertical position in page mode. */
	public byte[] GS_BACKSLASH(int nL, int nH) {
		return cmd(GS, '\\', nL, nH);
	}

	/** GS $ nL nH: absolute vertical position in page mode. */
	public byte[] GS_DOLLAR(int nL, int nH) {
		return cmd(GS, '$', nL, nH);
	}

	/** GS ! n: character size. */
	public byte[] GS_EXCLAMATION(int n) {
		return cmd(GS, '!', n);
	}

	/** GS H n: HRI character position. */
	public byte[] GS_H(int n) {
		return cmd(GS, 'H', n);
	}

	/** GS P x y: horizontal and vertical motion units. */
	public byte[] GS_P(int x, int y) {
		return cmd(GS, 'P', x, y);
	}

	/** GS W nL nH: printing area width. */
	public byte[] GS_W(int nL, int nH) {
		return cmd(GS, 'W', nL, nH);
	}

	/** GS a n: automatic status back. */
	public byte[] GS_a(int n) {
		return cmd(GS, 'a', n);
	}

	/** GS h n: bar code height. */
	public byte[] GS_h(int n) {
		return cmd(GS, 'h', n);
	}

	/** GS w n: bar code module width. */
	public byte[] GS_w(int n) {
		return cmd(GS, 'w', n);
	}

	/**
	 * GS k: print bar code. Symbols 0..6 take NUL-terminated data (function A), symbols 65 and up a
	 * length byte (function B).
	 */
	public byte[] GS_k(int m, int n, byte[] data) {
		if (m < 65) {
			byte[] out = join(cmd(GS, 'k', m), data, n);
			return join(out, new byte[]{0}, 1);
		}
		return join(cmd(GS, 'k', m, n), data, n);
	}

	/** GS v 0 m xL xH yL yH d1...dk: print raster bit image. */
	public byte[] GS_v(int m, int xL, int xH, int yL, int yH, byte[] data) {
		return join(cmd(GS, 'v', '0', m, xL, xH, yL, yH), data, data.length);
	}

	/** GS v 0 with the first length bytes of the (compressed) image data. */
	public byte[] GS_v(int m, int xL, int xH, int yL, int yH, byte[] data, int length) {
		return join(cmd(GS, 'v', '0', m, xL, xH, yL, yH), data, length);
	}
}
