package com.drabero.client.bean.serverRetObj;

import java.util.List;

/**
 * A user page: the profile, the latest posts, comments, album pictures and videos.
 */
public class MsbUserprofileResult extends BaseResult
{
    public MeDetailMsb author;
    public boolean isfollow;
    public boolean hidesomething;
    public List<FirstPageMsb> paintlist;
    public List<FirstPageMsb> comments;
    public List<WorkPicResult> images;
    public List<WorkPicResult> videos;
    public List<Object> groups;// 只用到个数
    public int totalcount;

}
