package com.ralmevio.eobject.corebluetooth.tools.helper;

/**
 * Byte array helpers
 * 
 */
public final class ByteHelper {

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	private ByteHelper() {
	}

	/**
	 * Upper case hexadecimal form of bytes, two digits each, without separator
	 * 
	 * @param bytes
	 * @return hexadecimal string
	 */
	public static String toHexString(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			hex.append(HEX_DIGITS[(b >> 4) & 0xF]).append(HEX_DIGITS[b & 0xF]);
		}
		return hex.toString();
	}
}
