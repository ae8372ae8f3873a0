package com.drabero.client.bean.serverRetObj;

import java.util.List;

/**
 * One page of the sub-categories of a gallery category.
 */
public class ImageListResult extends BaseResult
{
    public List<ImageInfoResult> list;
    public int totalcount;

}
