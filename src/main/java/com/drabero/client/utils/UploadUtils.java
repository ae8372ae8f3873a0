package com.drabero.client.utils;

import com.drabero.client.GlobalConstants;
import com.drabero.framework.util.ConfigUtil;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.utils.UrlSafeBase64;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Puts a picture (type 0) or a recording (type 1) in the storage that uploadselect named, and
 * gives back its address. Stored files are named by kind, day and file name, e.g.
 * "image/20150302/a.jpg".
 */
public class UploadUtils {

	private static UploadManager qiniu;

	private static String key(int type, Date date, String path) {
		return (type == 0 ? "image/" : "audio/") + new SimpleDateFormat("yyyyMMdd").format(date)
				+ "/" + new File(path).getName();
	}

	private static String sign(String secret, String data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
		return UrlSafeBase64.encodeToString(mac.doFinal(data.getBytes("UTF-8")));
	}

	/**
	 * Uploads through the qiniu SDK to the host of the setting QINIU_UP_HOST, with an upload token
	 * made from the settings QINIU_ACCESS_KEY and QINIU_SECRET_KEY, valid an hour from date.
	 */
	public static void uploadByQiniu(int type, Date date, String path, UpCompletionHandler handler) {
		ConfigUtil config = ConfigUtil.getInstance();
		String token = null;
		try {
			String policy = UrlSafeBase64.encodeToString("{\"scope\":\"" + (type == 0 ? "image" : "audio")
					+ "\",\"deadline\":" + (date.getTime() / 1000 + 3600) + "}");
			token = config.getProperty("QINIU_ACCESS_KEY") + ":"
					+ sign(config.getProperty("QINIU_SECRET_KEY"), policy) + ":" + policy;
		} catch (Exception e) {
			e.printStackTrace();
		}
		synchronized (UploadUtils.class) {
			if (qiniu == null) {
				ServiceAddress host = new ServiceAddress(config.getProperty("QINIU_UP_HOST"));
				qiniu = new UploadManager(new Configuration.Builder().zone(new Zone(host, host)).build());
			}
		}
		qiniu.put(path, key(type, date, path), token, handler, null);
	}

	/** A user picture, to the image server; its address, or "" when the upload failed. */
	public static String uploadImageUpyun(String path) {
		return upload(0, new Date(), path, GlobalConstants.ServerHxImage);
	}

	public static String uploadUpyun(int type, String path, String url) {
		return upload(type, new Date(), path, url);
	}

	public static String uploadAlioss(int type, String aid, String sid, String bucket, String path,
			String node, Date date, String url) {
		return upload(type, date, path, url, aid, sid, bucket, node);
	}

	public static String uploadMsbyun(int type, String aid, String sid, String bucket, String path,
			String node, Date date, String url) {
		return upload(type, date, path, url, aid, sid, bucket, node);
	}

	/**
	 * Posts the file as multipart/form-data ("key", with an account "accessid", "bucket", "node"
	 * and the key signed with the secret as "signature"; then "file") to url, on the calling
	 * thread. Returns the file's address url/key, or "" when the upload failed.
	 */
	private static String upload(int type, Date date, String path, String url, String... account) {
		String key = key(type, date, path);
		String boundary = "----upload" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		DataOutputStream out = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			out = new DataOutputStream(conn.getOutputStream());
			String[] fields = account.length == 0 ? new String[] { "key", key }
					: new String[] { "key", key, "accessid", account[0], "bucket", account[2],
							"node", account[3], "signature", sign(account[1], key) };
			for (int i = 0; i < fields.length; i += 2) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i]
						+ "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ new File(path).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			in = new FileInputStream(path);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			conn.disconnect();
			if (code / 100 != 2) {
				return "";
			}
			return (url.endsWith("/") ? url : url + "/") + key;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing more to do here
			}
		}
	}
}
