package com.drabero.client.bean.serverRetObj.v2;

import java.io.Serializable;

/**
 * Where and how to upload a file. storage names the service (qiniu, upyun, alioss, msbyun); date
 * is the server time in epoch milliseconds, as a string.
 */
public class UploadSelectMsb implements Serializable
{
    public String storage;
    public String url;
    public String date;
    public String aid;
    public String sid;
    public String bucket;
    public String node;

}
