/*
 * Holds a list of student reply comments with a separate totalcount; toString labels it
 * RecommandResult with a recommands field rather than this class's name.
 */
package com.drabero.client.bean.serverRetObj.v3;

import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.CommentsMsb;

import java.util.List;

public class StudentAnswer extends BaseResult
{
    public List<CommentsMsb> list;// 学生回复
    public int totalcount;

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "RecommandResult [recommands=" + list + ", totalcount=" + totalcount + "]";
    }

}
