/*
 * Server answer with gallery pictures plus totalcount and totalpage for paging.
 */
package com.drabero.client.bean.serverRetObj;

import java.util.ArrayList;

public class ImageResult extends BaseResult
{
    public ArrayList<PicResult> pics;
    public int totalcount;
    public int totalpage;

}
