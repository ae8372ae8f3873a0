/*
 * Builds requests for the server at GlobalConstants.WebServerUrl instead of the v3 root. Its
 * single factory, videoInfo, asks videos/detail2 for one video and expects a VideoDetailResult. A
 * TransformCallback can be stored, but only weakly, so the caller must keep its own reference to
 * it.
 */
package com.drabero.client.protocol;

import com.google.gson.GsonBuilder;
import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.VideoDetailResult;
import com.drabero.framework.protocol.BaseProtocol;

import java.lang.ref.WeakReference;

/**
 * Same headers as DrabeRoVison3Api, but requests go to GlobalConstants.WebServerUrl.
 */
public class DrabeRoWebApi<T> extends BaseProtocol<T> {

    private static int limit = 0;

    private static GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss");

    private WeakReference<TransformCallback> transformCallback;

    /**
     * As in DrabeRoVison3Api, the header values and Timestamp are taken when the object is
     * built.
     */
    public DrabeRoWebApi(Class<T> clazz, int... m) {
        super(clazz, m);
        headers("sversion", GlobalConstants.Sversion)
                .headers("cversion", GlobalConstants.ClientVersionCode + "")
                .headers("imei", GlobalConstants.PhoneImei).headers("platform", "1")
                .headers("User-Agent", "msb-apk")
                .headers("opertaion", GlobalConstants.SystemVersion)
                .headers("deviceid", GlobalConstants.PhoneModel)
                .headers("Timestamp",
                        System.currentTimeMillis() + "").headers("network", GlobalConstants.NETWORK + "")
                .headers("userid", GlobalConstants.userid).headers("channel", GlobalConstants.umengChannel);
    }

    @Override
    protected String getRootUrl() {
        // Read on each call, so a change to GlobalConstants.WebServerUrl affects every later
        // request.
        return GlobalConstants.WebServerUrl;
    }

    public void setTransformCallback(TransformCallback callback) {
        transformCallback = new WeakReference<TransformCallback>(callback);
    }

    public interface TransformCallback {

        public void transformCallBack(Object result);

    }

    /**
     * Uses method(0), unlike the method(1) factories in DrabeRoVison3Api. belongid is sent under
     * the key id.
     */
    public static BaseProtocol<VideoDetailResult> videoInfo(String belongid) {
        BaseProtocol<VideoDetailResult> baseProtocol = new DrabeRoWebApi<VideoDetailResult>(
                VideoDetailResult.class).url("videos/detail2").method(0)
                .params("id", belongid);
        return baseProtocol;
    }

}
