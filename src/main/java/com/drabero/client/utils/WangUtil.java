/*
 * Reads whole streams and classpath resources into memory. The three resource readers open a file
 * through the class loader and pass it to readStream, returning null on any failure;
 * getJsonByReadLocal also decodes the bytes as UTF-8. convertStreamToString reads line by line
 * using the platform default charset.
 */
package com.drabero.client.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class WangUtil {
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// read returns -1 only at end of stream, and each pass writes just the len bytes read, so
		// a short last chunk adds no stale bytes.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}
	
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Every line gets a trailing newline, including the last, so "a\nb" comes back as
				// "a\nb\n".
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// The error is only printed, and the text read so far is still returned.
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	

	public static String getJsonByReadLocal(String fileName) {
		byte[] datas = null;
		// A missing resource yields a null stream; readStream then throws, and the catch returns
		// null.
		InputStream inStream = WangUtil.class.getClassLoader().getResourceAsStream(fileName);
		try {
			datas = readStream(inStream);
		} catch (Exception e) {
			return null;
		}
		String result = null;
		try {
			result = new String(datas, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		return result;
	}
	

	public static byte[] getJsonByReadLocalBytes(String fileName) {
		byte[] datas = null;
		InputStream inStream = WangUtil.class.getClassLoader().getResourceAsStream(fileName);
		try {
			datas = readStream(inStream);
		} catch (Exception e) {
			return null;
		}
		return datas;
	}

	public static byte[] getDatasOrmliteByReadLocal(String fileName) {
		byte[] datas = null;
		InputStream inStream = WangUtil.class.getClassLoader().getResourceAsStream(fileName);
		try {
			datas = readStream(inStream);
		} catch (Exception e) {
			return null;
		}
		return datas;
	}
	
}
