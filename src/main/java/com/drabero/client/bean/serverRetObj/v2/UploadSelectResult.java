package com.drabero.client.bean.serverRetObj.v2;

import com.drabero.client.bean.serverRetObj.BaseResult;

/**
 * master is the storage to upload to; slave, when given, is a second storage that gets a copy.
 */
public class UploadSelectResult extends BaseResult
{
    public UploadSelectMsb master;
    public UploadSelectMsb slave;

}
