/*
 * Static helpers for MD5 digests, Base64 and hex text, and DES and AES encryption through the
 * platform's JCA providers. Most methods print the stack trace and return null instead of throwing
 * when input is missing or the provider fails. The encoders return an empty string instead. encAES
 * and both decAES overloads fix a transformation and delegate to toAES or fromAES. The String
 * decAES also Base64-decodes its input and trims trailing bytes before building text.
 */
package com.drabero.framework.util;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {
	/**
	 * Returns the 16-byte MD5 digest of the UTF-8 bytes of content, or null for null input or a
	 * provider failure.
	 */
	public static byte[] toMD5(String content) {
		byte[] out = null;
		if (content != null) {
			try {
				MessageDigest messageDigest = MessageDigest.getInstance("MD5");
				messageDigest.update(content.getBytes("UTF-8"));
				out = messageDigest.digest();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return out;
	}
	
	public static String toBase64(byte[] content, int... flag) {
		if (content == null || content.length == 0) return "";
		// Only the first flag is used; with none, NO_WRAP produces a single line with no line
		// breaks.
		return Base64.encodeToString(content, flag.length > 0 ? flag[0] : Base64.NO_WRAP);
	}
	
	public static byte[] fromBase64(String content, int... flag) {
		if (content == null || content.length() == 0) return null;
		return Base64.decode(content, flag.length > 0 ? flag[0] : Base64.NO_WRAP);
	}
	
	public static byte[] toDES(byte[] content, String key) {
		byte[] out = null;
		if (content != null && key != null) {
			try {
				// Any key length other than 8 characters returns null without trying; the key
				// bytes come from the default charset.
				if (key.length() == 8) {
					KeySpec keySpec = new DESKeySpec(key.getBytes());
					SecretKey securekey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);				
					Cipher cipher = Cipher.getInstance("DES");
					cipher.init(Cipher.ENCRYPT_MODE, securekey);
					out = cipher.doFinal(content);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return out;
	}
	
	public static byte[] fromDES(byte[] content, String key) {
		byte[] out = null;
		// Empty input, or a length that is not a multiple of 8, is rejected before the cipher runs
		// and gives null.
		if (content != null && content.length != 0 && content.length % 8 == 0 && key != null) {
			try {
				if (key.length() == 8) {
					KeySpec keySpec = new DESKeySpec(key.getBytes());
					SecretKey securekey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
					Cipher cipher = Cipher.getInstance("DES");
					cipher.init(Cipher.DECRYPT_MODE, securekey);
					out = cipher.doFinal(content);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return out;
	}
	
	public static String toHex(byte[] content) {
		if (content == null || content.length == 0) return "";
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < content.length; i++) {
			out.append(ToHex(content[i]));
		}
		return out.toString();
	}
	
	public static String ToHex(byte content) {
		// Masking with 0xFF maps a negative byte into 0–255, so -1 gives "ff" and 10 gives "a",
		// which is padded and upper-cased to "0A".
		String out = Integer.toHexString(content & 0xFF);
        if (out.length() == 1) out = "0" + out;
        return out.toUpperCase();
	}
	
	public static byte[] fromHex(String content) {
		byte[] out = null;
		try {
			// Odd-length input returns null and an empty string gives an empty array. A non-hex
			// pair makes parseInt throw, which also gives null. For example, "0AFF" becomes {10,
			// -1}.
			if (content == null || content.length() % 2 != 0) return null;
			out = new byte[content.length() / 2];
			for (int i = 0, j = 0; i < content.length(); i += 2, j++) {
				out[j] = (byte) Integer.parseInt(content.substring(i, i + 2), 16);
			}
		} catch (Throwable e) {
			out = null;
		}
		return out;
	}
	
	public static byte[] toAES(byte[] content, byte[] password, String mode) {
		SecretKeySpec key = new SecretKeySpec(password, "AES");
		// A null mode uses ECB with PKCS5 padding; a key length that AES rejects ends in null
		// through the GeneralSecurityException catch.
		if (mode == null) mode = "AES/ECB/PKCS5Padding";
		byte[] out = null;
		try {
			Cipher cipher = Cipher.getInstance(mode);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			out = cipher.doFinal(content);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		return out;
	}
	
	public static byte[] fromAES(byte[] content, byte[] password, byte[] iv, String mode) {
		SecretKeySpec key = new SecretKeySpec(password, "AES");
		IvParameterSpec ivspec = null;
		// The IV is passed to init only when one is given; CBC decryption needs it.
		if (iv != null) ivspec = new IvParameterSpec(iv);
		if (mode == null) mode = "AES/ECB/PKCS5Padding";
		try {
			Cipher cipher = Cipher.getInstance(mode);
			if (ivspec != null) {
				cipher.init(Cipher.DECRYPT_MODE, key, ivspec);
			} else {
				cipher.init(Cipher.DECRYPT_MODE, key);
			}
			byte[] out = cipher.doFinal(content);
			return out;
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static byte[] encAES(byte[] content, byte[] password) {
		return toAES(content, password, "AES/ECB/PKCS5Padding");
	}
	
	/**
	 * The arguments here are ordered iv, password, content, unlike fromAES.
	 */
	public static byte[] decAES(byte[] iv, byte[] password, byte[] content) {
		return fromAES(content, password, iv, "AES/CBC/PKCS7Padding");
	}
	
	public static String decAES(String content, byte[] password) {
		byte[] code = Base64.decode(content, Base64.CRLF);
		code = fromAES(code, password, null, "AES/ECB/PKCS5Padding");
		if (code == null) return null;
		int e = code.length - 1;
		while (e >= 0 && code[e] == 0x10) e--;
		return new String(code, 0, e + 1);
	}
}
