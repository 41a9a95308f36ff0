/*
 * MD5-hashes the UTF-8 bytes of a string into lowercase hex, returning "" on any exception.
 */
package isky.help.tool;

import java.security.MessageDigest;

/**
 * 加密工具
 */
public class Encrypt {

	/**
	 * MD5 加密，返回 32 位小写十六进制字符串
	 */
	public static String encryptMD5(String plain) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes("utf-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// The mask turns byte -1 into ff rather than ffffffff.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
