package com.drabero.client.bean.serverRetObj;

import java.util.List;

/**
 * Answer of a multi-picture upload: one imgid per picture.
 */
public class UpLoadPhotoTeacherResult extends BaseResult
{
    public List<UpLoadPhotoResult> imgs;

}
