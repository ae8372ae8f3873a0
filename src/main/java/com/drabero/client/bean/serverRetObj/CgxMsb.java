package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

/**
 * A voice answer (草稿箱) kept on the device until FileUploadService has uploaded it. path is the
 * local recording, audioUrl the uploaded address, audioDuration in seconds, status 0 uploading and
 * 1 failed.
 */
public class CgxMsb implements Serializable
{
    public String _id;
    public String create_timestamp;
    public String path;
    public String audioUrl;
    public int audioDuration;
    public String questid;
    public int status;

    public CgxMsb(String _id, String create_timestamp, String path, String audioUrl, int audioDuration, String questid, int status)
    {
        this._id = _id;
        this.create_timestamp = create_timestamp;
        this.path = path;
        this.audioUrl = audioUrl;
        this.audioDuration = audioDuration;
        this.questid = questid;
        this.status = status;
    }

}
