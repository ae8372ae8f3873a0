/*
 * Answer to a work upload; fileid identifies the uploaded file.
 */
package com.drabero.client.bean.serverRetObj;

public class UpLoadWorkResult extends BaseResult
{
    public String fileid;

}
