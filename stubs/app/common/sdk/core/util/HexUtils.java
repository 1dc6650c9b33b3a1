/*
 * Stand-in for HexUtils of the hybrid terminal SDK's core, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package app.common.sdk.core.util;

public class HexUtils {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] data, int len) {
        if (data == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len && i < data.length; i++) {
            sb.append(DIGITS[(data[i] >> 4) & 0x0F]).append(DIGITS[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    public static String toHexString(byte[] data) {
        return toHex(data, data == null ? 0 : data.length);
    }
}
