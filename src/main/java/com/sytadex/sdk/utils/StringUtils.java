/*
 * Converts between hex text, byte arrays and 8-bit character strings, and adds null-tolerant
 * emptiness checks, an int parse that falls back to 0, and a test for characters in the
 * U+0600–U+06FF block. Each method is static and stands alone. hexToByteArray and bytesToHexString
 * reverse each other, apart from letter case and a padded leading zero nibble.
 */
package com.sytadex.sdk.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	public static byte[] hexToByteArray(String text) {
		if(TextUtils.isEmpty(text))
			return null;
		int len = text.length();
		// Odd-length input gets a leading zero nibble, so "ABC" becomes "0ABC" and yields {0x0A,
		// (byte)0xBC}.
		if(len % 2 == 1) {
			len = len + 1;
			text = "0" + text;
		}
		int i = 0;
		int index = 0;
		byte[] retBuffer = new byte[len / 2];
		while(index < len) {
			String tempStr = text.substring(index, index + 2);
			byte temp = hexToByte(tempStr);
			retBuffer[i++] = temp;
			index += 2;
		}
		return retBuffer;
	}
	public static byte hexToByte(String text) {
		// Any non-hex character makes Integer.parseInt throw NumberFormatException, and values
		// 0x80 to 0xFF wrap to negative bytes, so "FF" gives -1.
		return (byte)Integer.parseInt(text, 16);
	}
	public static String bytesToHexString(byte[] buffer) {
		if(null == buffer)
			return null;
		StringBuilder ret = new StringBuilder("");
		if (buffer == null || buffer.length <= 0) {
			return "";
		}
		for (int i = 0; i < buffer.length; i++) {
			// Masking with 0xFF undoes sign extension, and one-digit results get a leading 0, so
			// {0x0A, (byte)0xFF} becomes "0aff" in lower case.
			int v = buffer[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				ret.append(0);
			}
			ret.append(hv);
		}
		return ret.toString();
	}
	public static String bytesToHexString(byte buffer) {
		StringBuilder ret = new StringBuilder("");
		int v = buffer & 0xFF;
		String hv = Integer.toHexString(v);
		if (hv.length() < 2) {
			ret.append(0);
		}
		ret.append(hv);
		return ret.toString();
	}
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
	public static boolean isNoEmpty(String str) {
		return str != null && str.length() > 0;
	}
	public static boolean isNoEmpty(byte[] str) {
		return str != null && str.length > 0;
	}
	public static byte[] stringToAscii(String value) { 
		if(value == null || value.length() == 0) {
			return null;
		}
	    char[] chars = value.toCharArray();  
	    byte[] data = new byte[chars.length];
	   for (int i = 0; i < chars.length; i++) {  
			// Each char is narrowed to its low eight bits, so only U+0000 to U+00FF come through
			// unchanged.
			data[i] = (byte) Integer.valueOf(chars[i]).intValue();  
	   }  
	    return data;
	} 
	public static String asciiToString(byte[] buffer, int len) {
		if(buffer == null || len == 0 || buffer.length < len)
			return "";
	    StringBuilder sbu = new StringBuilder();
		for(int i = 0; i < len; i++)
			sbu.append((char)buffer[i]);
		return sbu.toString();
	}
	public static int strToInt(String str) {
		if(str == null)
			return 0;
		int tmp = 0;
		try{
			tmp = Integer.parseInt(str);
		}catch(Exception e) {}
		return tmp;
	}
	public static boolean containsPersianText(String str) {
		// str must not be null; matches() has to cover the whole string, so the surrounding .*
		// lets a single character from the block anywhere in it succeed.
		String reg = ".*[\\u0600-\\u06FF]+.*";
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(str);
		return m.matches();
	}
}
