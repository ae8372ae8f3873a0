/*
 * Builds a request that reports a failed API call to a separate error-log server. The constructor
 * gives every instance the same device and client headers, and getRootUrl picks the host from
 * configuration. error fills in the four report fields and returns the protocol for the caller to
 * run.
 */
package com.drabero.client.protocol;

import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.EmptyResult;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.ConfigUtil;

public class DrabeRoApiErrorLog<T> extends BaseProtocol<T> {
	public static String useridTemp = "54203a818dcc5f9716b93a23";
	private static int limit = 0;

	public DrabeRoApiErrorLog(Class<T> tClass, int... cacheMins) {
		super(tClass, cacheMins);
		// Header values are read from GlobalConstants once, here, so Timestamp and userid reflect
		// when the request was built, not when it is sent.
		headers("sversion", GlobalConstants.Sversion)
				.headers("cversion",
						GlobalConstants.ClientVersionCode + "")
				.headers("imei", GlobalConstants.PhoneImei)
				.headers("platform", "1").headers("User-Agent", "msb-apk")
				.headers("opertaion", GlobalConstants.SystemVersion)
				.headers("deviceid", GlobalConstants.PhoneModel)
				.headers("Timestamp", System.currentTimeMillis() + "")
				.headers("network", GlobalConstants.NETWORK + "")
				.headers("userid", GlobalConstants.userid)
				.headers("channel", GlobalConstants.umengChannel);
	}

	@Override
	protected String getRootUrl() {
		// Looks the property up on each call and falls back to the built-in address when the key
		// is absent.
		return ConfigUtil.getInstance().getProperty("SERVER_ERROR_LOG", "http://logs.paintclient.example/");
	}

	/**
	 * 上报接口错误日志
	 */
	public static BaseProtocol<EmptyResult> error(String api, String status,
			String msg, String server) {

		BaseProtocol<EmptyResult> protocol = new DrabeRoApiErrorLog<EmptyResult>(
				EmptyResult.class).url("err.html").method(0)
				.params("api", api).params("status", status)
				.params("msg", msg).params("server", server);
		return protocol;
	}
}
