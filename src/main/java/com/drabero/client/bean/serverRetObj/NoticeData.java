/*
 * Notice payload with the post id topicid, a text, a quote and its pictures as ImageInfo.
 */
package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;
import java.util.List;

public class NoticeData implements Serializable
{
    public String topicid;
    public String text;
    public String quote;
    public List<ImageInfo> imgs;

}
