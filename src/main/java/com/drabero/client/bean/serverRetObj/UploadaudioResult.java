/*
 * Answer to an audio upload; audioid identifies the uploaded recording.
 */
package com.drabero.client.bean.serverRetObj;

public class UploadaudioResult extends BaseResult
{
    public String audioid;

}
