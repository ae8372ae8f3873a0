/*
 * Answer to a picture upload; imgid holds the new picture's id, also used per item in
 * UpLoadPhotoTeacherResult.
 */
package com.drabero.client.bean.serverRetObj;

public class UpLoadPhotoResult extends BaseResult
{
    public String imgid;

}
