package com.drabero.client.bean.serverRetObj.v2;

import com.drabero.client.bean.serverRetObj.v3.TeacherAnswer;

/**
 * The same thing as TeacherAnswer (one teacher's answer with its follow-ups), under the name the
 * answer list adapter uses.
 */
public class AnswerDetailReaskMsb extends TeacherAnswer
{
}
