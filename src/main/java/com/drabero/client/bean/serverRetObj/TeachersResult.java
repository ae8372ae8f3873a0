/*
 * Server answer holding the teachers as a list of TeacherMsb.
 */
package com.drabero.client.bean.serverRetObj;

import java.util.List;

public class TeachersResult extends BaseResult
{
    public List<TeacherMsb> teachers;

}
