package com.drabero.client.bean.serverRetObj;

/**
 * A work (video) of a user: url is the video.
 */
public class TeacherWorkDetailResult extends BaseResult
{
    public String title;
    public String url;

}
