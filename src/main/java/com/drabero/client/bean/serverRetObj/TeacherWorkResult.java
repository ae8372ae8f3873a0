/*
 * Server answer with a user's works as WorkPicResult entries and a totalcount.
 */
package com.drabero.client.bean.serverRetObj;

import java.util.List;

public class TeacherWorkResult extends BaseResult
{
    public List<WorkPicResult> list;
    public int totalcount;

}
