package com.drabero.client.bean.serverRetObj.v2;

import com.drabero.client.bean.serverRetObj.BaseResult;

/**
 * Answer to a support (赞) request. optype 2: the answer's support was counted; 3: the post's too.
 */
public class SupportMsb extends BaseResult
{
    public int optype;

}
