/*
 * Serializable grouping of everything one teacher author contributed: audio, CGX audio, text
 * replies, re-asks, courses, works, collects and a combined chats list. Every list starts empty at
 * construction, so it holds no null unless a caller or deserializer replaces it.
 */
package com.drabero.client.bean.serverRetObj.v3;

import com.drabero.client.bean.serverRetObj.CourseMsb;
import com.drabero.client.bean.serverRetObj.UserMsb;
import com.drabero.client.bean.serverRetObj.v2.AudioAnswerMsb;
import com.drabero.client.bean.serverRetObj.v2.AudioCGXAnswerMsb;
import com.drabero.client.bean.serverRetObj.v2.ReaskMsb;
import com.drabero.client.bean.serverRetObj.v2.TextAnswerMsb;
import com.drabero.client.bean.serverRetObj.v2.TypeAnswer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeacherAnswer implements Serializable
{
    public UserMsb author;
    public List<AudioAnswerMsb> audios = new ArrayList<AudioAnswerMsb>();
    public List<AudioCGXAnswerMsb> audioCGXs = new ArrayList<AudioCGXAnswerMsb>();
    public List<TextAnswerMsb> replies = new ArrayList<TextAnswerMsb>();
    public List<ReaskMsb> reasks = new ArrayList<ReaskMsb>();
    public List<CourseMsb> classes = new ArrayList<CourseMsb>();
    public List<WorkAnswerMsb> works = new ArrayList<WorkAnswerMsb>();
    public List<CollectMsb> collects = new ArrayList<CollectMsb>();
    /**
     * Typed by the TypeAnswer base, so it can hold WorkAnswerMsb and CollectMsb items, since both
     * extend TypeAnswer.
     */
    public ArrayList<TypeAnswer> chats = new ArrayList<TypeAnswer>();

}
