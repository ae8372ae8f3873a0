package com.drabero.client.bean.serverRetObj.v2;

import java.io.Serializable;

/**
 * A voice answer still in the drafts box (草稿箱): status 0 while it uploads, anything else once
 * the upload stopped and may be retried.
 */
public class AudioCGXAnswerMsb extends TypeAnswer implements Serializable
{
    public String url;
    public int duration;// 秒
    public int status;

    public AudioCGXAnswerMsb(String _id, String url, int duration, String create_timestamp, int status)
    {
        super();
        this._id = _id;
        this.url = url;
        this.duration = duration;
        this.create_timestamp = create_timestamp;
        this.status = status;
    }

}
