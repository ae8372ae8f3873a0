package com.drabero.client.net;

import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.CollegeItemResult;
import com.drabero.client.bean.serverRetObj.UploadaudioResult;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.WangUtil;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests made on the calling thread (never the main one), with the headers every request of
 * the app carries. Each returns null (aosrequest: status -1) when the request failed.
 */
public class ApiManager {

	/** One page of a college's items at url. */
	public static CollegeItemResult getFeature(String url, String itemid, String type, String page) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("itemid", itemid);
		params.put("type", type);
		params.put("page", page);
		String body = request(url, params, true);
		return body == null ? null : new Gson().fromJson(body, CollegeItemResult.class);
	}

	/** Tells the server where an uploaded voice answer is; null unless it took it (status 0). */
	public static UploadaudioResult uploadaudio(String url, String duration, String userid,
			String questid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("audiourl", url);
		params.put("duration", duration);
		params.put("userid", userid);
		params.put("questid", questid);
		String body = request(GlobalConstants.ServerHxEcp + "uploadaudio", params, true);
		UploadaudioResult result = body == null ? null : new Gson().fromJson(body, UploadaudioResult.class);
		return result != null && result.status == 0 ? result : null;
	}

	/**
	 * A request a web page asks for (type "get" or else a POST of params), answered to the page
	 * with its _action.
	 */
	public static JSONObject aosrequest(String url, Map<String, Object> params, String type,
			String action) {
		String body = request(url, params, !"get".equalsIgnoreCase(type));
		try {
			return new JSONObject(body).put("_action", action);
		} catch (Exception e) {
			try {
				return new JSONObject().put("status", -1).put("_action", action);
			} catch (Exception e1) {
				return null;
			}
		}
	}

	private static String request(String url, Map<String, Object> params, boolean post) {
		try {
			StringBuilder query = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, Object> e : params.entrySet()) {
					query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
				}
			}
			if (!post && query.length() > 0) {
				url += (url.contains("?") ? "&" : "?") + query;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("User-Agent", "msb-apk");
			for (Map.Entry<String, String> h : Commons.getWebViewHeader().entrySet()) {
				if (h.getValue() != null) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			return new String(WangUtil.readStream(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
