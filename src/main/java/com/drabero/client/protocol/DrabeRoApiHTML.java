/*
 * Builds requests for pages and data served by the HTML host rather than the main API. Every
 * instance carries the same client and device headers, set in the constructor. getRootUrl takes
 * the host from configuration. Each static factory adds a relative path, method code 0 and its
 * query parameters, then returns the protocol to its caller.
 */
package com.drabero.client.protocol;

import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.ArtStudyResult;
import com.drabero.client.bean.serverRetObj.BaokaojingnangResult;
import com.drabero.client.bean.serverRetObj.EmptyResult;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.ConfigUtil;

public class DrabeRoApiHTML<T> extends BaseProtocol<T> {
	public static String useridTemp = "54203a818dcc5f9716b93a23";
	private static int limit = 0;

	public DrabeRoApiHTML(Class<T> tClass, int... cacheMins) {
		super(tClass, cacheMins);
		// GlobalConstants is read at construction, so the Timestamp header is the moment this
		// object was created, and later changes to userid or network do not reach an instance
		// already built.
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
		// The SERVER_PAINT_HTML property wins when configured; otherwise the built-in host is
		// used. The lookup repeats on each call.
		return ConfigUtil.getInstance().getProperty("SERVER_PAINT_HTML", "http://m.paintmobile.example/");
	}

	public static BaseProtocol<EmptyResult> block(String questid,
			String userid) {
		// Both ids are forwarded exactly as given, with no empty or null check before they become
		// parameters.
		BaseProtocol<EmptyResult> protocol = new DrabeRoApiHTML<EmptyResult>(
				EmptyResult.class).url("blocktopic.html")
				.method(0).params("questid", questid)
				.params("userid", userid);
		return protocol;
	}

	/**
	 * 美术学习资源
	 */
	public static BaseProtocol<ArtStudyResult> artstudy(String page, String count) {

		// page and count arrive as strings and are passed through unchanged, so any paging limits
		// are not enforced here.
		BaseProtocol<ArtStudyResult> protocol = new DrabeRoApiHTML<ArtStudyResult>(
				ArtStudyResult.class).url("artstudy/data")
				.method(0).params("page", page).params("count", count);
		return protocol;
	}

	public static BaseProtocol<ArtStudyResult> artitem(String page, String count, String cid) {
		// Same paging parameters as artstudy, narrowed by cid and sent to the item path instead of
		// the data path.
		BaseProtocol<ArtStudyResult> protocol = new DrabeRoApiHTML<ArtStudyResult>(
				ArtStudyResult.class).url("artstudy/item")
				.method(0).params("page", page).params("count", count)
				.params("cid", cid);
		return protocol;
	}

	/**
	 * 报考锦囊
	 */
	public static BaseProtocol<BaokaojingnangResult> baokaojingnang(String page, String count) {

		// Takes the same page and count as artstudy but targets a different path and parses into
		// BaokaojingnangResult.
		BaseProtocol<BaokaojingnangResult> protocol = new DrabeRoApiHTML<BaokaojingnangResult>(
				BaokaojingnangResult.class).url("artstudy/data1")
				.method(0).params("page", page).params("count", count);
		return protocol;
	}

}
