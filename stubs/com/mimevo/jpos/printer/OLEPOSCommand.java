/*
 * Stand-in for OLEPOSCommand of the receipt printer SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.mimevo.jpos.printer;

import com.mimevo.jpos.command.ESCPOS;
import com.mimevo.jpos.request.RequestQueue;

import java.io.UnsupportedEncodingException;
import java.text.Bidi;
import java.text.Normalizer;

/**
 * Turns text carrying UnifiedPOS (OPOS/JavaPOS) escape sequences ("ESC|bC", "ESC|cA", "ESC|#P",
 * ...) into ESC/POS commands, and sends the text itself in the printer's character set: the given
 * charset, VISCII for Vietnamese, or Windows-1256 in visual order for Farsi.
 */
public class OLEPOSCommand {

	private static final char ESC = 0x1B;
	private static final String WEB_ESC = "&#27;";
	private static final String FARSI_CHARSET = "windows-1256";

	/** VISCII 1.1 characters 0x80..0xFF. */
	private static final String VISCII_HIGH =
			"ẠẮẰẶẤẦẨẬẼẸẾỀỂỄỆỐ" +
			"ỒỔỖỘỢỚỜỞỊỎỌỈỦŨỤỲ" +
			"Õắằặấầẩậẽẹếềểễệố" +
			"ồổỗỠƠộờởịỰỨỪỬơớƯ" +
			"ÀÁÂÃẢĂẳẵÈÉÊẺÌÍĨỳ" +
			"ĐứÒÓÔạỷừửÙÚỹỵÝỡư" +
			"àáâãảăữẫèéêẻìíĩỉ" +
			"đựòóôõỏọụùúũủýợỮ";
	/** VISCII 1.1 characters placed in the control range. */
	private static final String VISCII_LOW = "ẲẴẪỶỸỴ";
	private static final byte[] VISCII_LOW_CODES = {0x02, 0x05, 0x06, 0x14, 0x19, 0x1E};

	private String charSet = "ISO-8859-1";
	private RequestQueue requestQueue;
	private ESCPOS escpos = new ESCPOS();
	private int web;

	public OLEPOSCommand(RequestQueue requestQueue) {
		this.requestQueue = requestQueue;
	}

	public OLEPOSCommand(String charSet, RequestQueue requestQueue) {
		this.charSet = charSet;
		this.requestQueue = requestQueue;
	}

	/**
	 * @param val 1 when the text comes from a web page, where the escape character is written as
	 *            "&#27;"
	 */
	public void setWeb(int val) {
		this.web = val;
	}

	public void parseJposCMD(String data) throws UnsupportedEncodingException {
		parse(data, 0);
	}

	public int parseVisciiCMD(String data) throws UnsupportedEncodingException {
		return parse(data, 1);
	}

	public int parseFarsiCMD(String data) throws UnsupportedEncodingException {
		return parse(data, 2);
	}

	public int convertSendViscii(String data) {
		String text = Normalizer.normalize(data, Normalizer.Form.NFC);
		byte[] out = new byte[text.length()];
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int high = VISCII_HIGH.indexOf(c);
			int low = VISCII_LOW.indexOf(c);
			if (high >= 0) {
				out[i] = (byte) (0x80 + high);
			} else if (low >= 0) {
				out[i] = VISCII_LOW_CODES[low];
			} else if (c < 0x80) {
				out[i] = (byte) c;
			} else {
				out[i] = (byte) '?';
			}
		}
		requestQueue.addRequest(out);
		return 0;
	}

	public int convertSendFarsi(String data) throws UnsupportedEncodingException {
		StringBuilder visual = new StringBuilder();
		String[] lines = data.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				visual.append('\n');
			}
			visual.append(toVisualOrder(lines[i]));
		}
		requestQueue.addRequest(visual.toString().getBytes(FARSI_CHARSET));
		return 0;
	}

	/**
	 * Reorders one line from logical to visual (left-to-right print) order.
	 */
	private static String toVisualOrder(String line) {
		Bidi bidi = new Bidi(line, Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT);
		if (bidi.isLeftToRight()) {
			return line;
		}
		int count = bidi.getRunCount();
		byte[] levels = new byte[count];
		Object[] runs = new Object[count];
		for (int i = 0; i < count; i++) {
			levels[i] = (byte) bidi.getRunLevel(i);
			String run = line.substring(bidi.getRunStart(i), bidi.getRunLimit(i));
			runs[i] = (levels[i] & 1) == 1 ? new StringBuilder(run).reverse().toString() : run;
		}
		Bidi.reorderVisually(levels, 0, runs, 0, count);
		StringBuilder out = new StringBuilder();
		for (Object run : runs) {
			out.append(run);
		}
		return out.toString();
	}

	/**
	 * @param mode 0 plain charset, 1 VISCII, 2 Farsi
	 */
	private int parse(String data, int mode) throws UnsupportedEncodingException {
		if (web != 0) {
			data = data.replace(WEB_ESC, String.valueOf(ESC));
		}
		StringBuilder text = new StringBuilder();
		int i = 0;
		while (i < data.length()) {
			char c = data.charAt(i);
			if (c == ESC && i + 1 < data.length() && data.charAt(i + 1) == '|') {
				int end = i + 2;
				while (end < data.length() && !Character.isUpperCase(data.charAt(end))) {
					end++;
				}
				if (end >= data.length()) {
					break;
				}
				sendText(text, mode);
				command(data.substring(i + 2, end + 1));
				i = end + 1;
			} else {
				text.append(c);
				i++;
			}
		}
		sendText(text, mode);
		return 0;
	}

	private void sendText(StringBuilder text, int mode) throws UnsupportedEncodingException {
		if (text.length() == 0) {
			return;
		}
		if (mode == 1) {
			convertSendViscii(text.toString());
		} else if (mode == 2) {
			convertSendFarsi(text.toString());
		} else {
			requestQueue.addRequest(text.toString().getBytes(charSet));
		}
		text.setLength(0);
	}

	/**
	 * @param seq the sequence after "ESC|", e.g. "bC", "!uC", "2C", "cA", "50P", "3lF"
	 */
	private void command(String seq) {
		boolean off = seq.startsWith("!");
		String body = off ? seq.substring(1) : seq;
		int digits = 0;
		while (digits < body.length() && Character.isDigit(body.charAt(digits))) {
			digits++;
		}
		int number = digits > 0 ? Integer.parseInt(body.substring(0, digits)) : -1;
		String name = body.substring(digits);

		if (name.equals("N")) {
			requestQueue.addRequest(escpos.ESC_EXCLAMATION(0));
			requestQueue.addRequest(escpos.GS_EXCLAMATION(0));
			requestQueue.addRequest(escpos.ESC_E(0));
			requestQueue.addRequest(escpos.ESC_HYPHEN(0));
			requestQueue.addRequest(escpos.GS_B(0));
		} else if (name.equals("bC")) {
			requestQueue.addRequest(escpos.ESC_E(off ? 0 : 1));
		} else if (name.equals("uC")) {
			requestQueue.addRequest(escpos.ESC_HYPHEN(off ? 0 : (number == 2 ? 2 : 1)));
		} else if (name.equals("rvC")) {
			requestQueue.addRequest(escpos.GS_B(off ? 0 : 1));
		} else if (name.equals("C") && number >= 1 && number <= 4) {
			int[] size = {0x00, 0x10, 0x01, 0x11};
			requestQueue.addRequest(escpos.GS_EXCLAMATION(size[number - 1]));
		} else if (name.equals("lA")) {
			requestQueue.addRequest(escpos.ESC_a(0));
		} else if (name.equals("cA")) {
			requestQueue.addRequest(escpos.ESC_a(1));
		} else if (name.equals("rA")) {
			requestQueue.addRequest(escpos.ESC_a(2));
		} else if (name.equals("lF")) {
			int lines = number < 0 ? 1 : number;
			for (int n = 0; n < lines; n++) {
				requestQueue.addRequest(new byte[]{0x0A});
			}
		} else if (name.equals("P") || name.equals("fP")) {
			if (name.equals("fP")) {
				requestQueue.addRequest(new byte[]{0x0A, 0x0A, 0x0A});
			}
			// as ESCPOSPrinter.cutPaper(int): 100 gives ESC i, anything else ESC m
			if (number == 100) {
				requestQueue.addRequest(new byte[]{0x1B, 0x69});
			} else {
				requestQueue.addRequest(new byte[]{0x1B, 0x6D});
			}
		}
	}
}
