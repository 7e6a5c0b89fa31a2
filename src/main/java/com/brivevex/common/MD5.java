/*
 * Hashes text with MD5 and returns the digest as lower-case hex.
 */
package com.brivevex.common;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * 32 lower-case hex digits of the MD5 of the text's UTF-8 bytes.
	 */
	public static String getMD5(String text) {
		try {
			// String.valueOf turns null into "null", so a null argument hashes those four letters.
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					String.valueOf(text).getBytes(ApplicationTools.charset_utf_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking makes the byte unsigned, so -1 prints as "ff" and not "ffffffff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
