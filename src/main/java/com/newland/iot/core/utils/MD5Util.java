/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex characters.
 */
package com.newland.iot.core.utils;

import java.security.MessageDigest;

/**
 * MD5 加密，输出 32 位小写十六进制
 */
public class MD5Util {

	public static String encodeStr(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, so each byte prints
				// as exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Every failure, including a NullPointerException from a null str, is rethrown wrapped
			// in a RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
