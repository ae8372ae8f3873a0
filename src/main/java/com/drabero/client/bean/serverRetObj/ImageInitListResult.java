/*
 * Server answer with gallery categories as ImageInfoResult entries and a totalcount.
 */
package com.drabero.client.bean.serverRetObj;

import java.util.List;

public class ImageInitListResult extends BaseResult
{
    public List<ImageInfoResult> list;
    public int totalcount;

}
