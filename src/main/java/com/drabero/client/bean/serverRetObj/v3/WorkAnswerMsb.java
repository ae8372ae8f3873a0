/*
 * Serializable holder for one work item in a teacher's answer. Because it extends TypeAnswer, it
 * fits TeacherAnswer's chats list as well as its works list.
 */
package com.drabero.client.bean.serverRetObj.v3;

import com.drabero.client.bean.serverRetObj.v2.TypeAnswer;

import java.io.Serializable;

public class WorkAnswerMsb extends TypeAnswer implements Serializable
{
    public String title;
    public String small;
    public String big;
    public int type;
    public int imgwidth;
    public int imgheight;
    public String aid;
    public String time;
    public String size;
    /**
     * Leaves time and size null; _id and create_timestamp go to the inherited TypeAnswer fields.
     */
    public WorkAnswerMsb(String _id, String create_timestamp, String title, String small, String big, int type, int imgwidth, int imgheight, String aid)
    {
        super();
        this._id = _id;
        this.create_timestamp = create_timestamp;
        this.title = title;
        this.small = small;
        this.big = big;
        this.type = type;
        this.imgheight = imgheight;
        this.imgwidth = imgwidth;
        this.aid = aid;
    }
    
    /**
     * Same as the shorter constructor but also sets time and size, both kept as plain strings with
     * no parsing or validation.
     */
    public WorkAnswerMsb(String _id, String create_timestamp, String title, String small, String big, int type, int imgwidth, int imgheight, String aid,String time,String size)
    {
        super();
        this._id = _id;
        this.create_timestamp = create_timestamp;
        this.title = title;
        this.small = small;
        this.big = big;
        this.type = type;
        this.imgheight = imgheight;
        this.imgwidth = imgwidth;
        this.aid = aid;
        this.time = time;
        this.size = size;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Leaves out aid, time and size, so two items differing only in those fields print the
        // same text.
        return "WorkAnswerMsb [title=" + title + ", small=" + small + ", big=" + big + ", type=" + type + ", imgwidth=" + imgwidth + ", imgheight=" + imgheight
                + ", _id=" + _id + ", create_timestamp=" + create_timestamp + "]";
    }

  
}
