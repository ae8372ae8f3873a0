/*
 * Pairs a list of UserMsb entries with a separate totalcount; toString reuses the RecommandResult
 * label and the recommands field name.
 */
package com.drabero.client.bean.serverRetObj.v3;

import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.UserMsb;

import java.util.List;

public class SupportAnswer extends BaseResult
{
    public List<UserMsb> list;// 赞成这样画的人列表
    public int totalcount;

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "RecommandResult [recommands=" + list + ", totalcount=" + totalcount + "]";
    }

}
