/*
 * A voice entry of an answer thread. It adds a url and a duration in seconds to TypeAnswer's _id
 * and create_timestamp, and that timestamp decides where the entry sorts.
 */
package com.drabero.client.bean.serverRetObj.v2;

import java.io.Serializable;

public class AudioAnswerMsb extends TypeAnswer implements Serializable
{
    public String url;
    public int duration;// 秒

    public AudioAnswerMsb(String _id, String url, int duration, String create_timestamp)
    {
        super();
        this._id = _id;
        this.url = url;
        this.duration = duration;
        this.create_timestamp = create_timestamp;
    }

}
