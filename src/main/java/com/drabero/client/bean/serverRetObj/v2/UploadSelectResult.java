package com.drabero.client.bean.serverRetObj.v2;

import com.drabero.client.bean.serverRetObj.BaseResult;

/**
 * master is the storage to upload to; slave, when given, the one to try once when master fails.
 */
public class UploadSelectResult extends BaseResult
{
    public UploadSelectMsb master;
    public UploadSelectMsb slave;

}
