package com.drabero.client.bean.serverRetObj;

/**
 * A call from a web page: action names what to do, _action is echoed back in the answer, params
 * carries the request of an "aosrequest".
 */
public class JsInvokeNativeResult
{
    public String action;
    public String _action;
    public Params params;

    public static class Params
    {
        public String url;
        public String type;
    }

}
