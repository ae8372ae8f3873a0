/*
 * Serializable holder for one collected item in a teacher's answer. It extends TypeAnswer, so it
 * can sit in a list typed by that base alongside other answer kinds.
 */
package com.drabero.client.bean.serverRetObj.v3;

import com.drabero.client.bean.serverRetObj.v2.TypeAnswer;

import java.io.Serializable;

public class CollectMsb extends TypeAnswer implements Serializable
{
    public String title;
    public String small;
    public String big;
    public int type;
    public int sharetype;
    public int imgwidth;
    public int imgheight;
    public String aid;
    public String url;
    
    /**
     * _id and create_timestamp are inherited TypeAnswer fields, set after the no-argument super
     * constructor. The fields are assigned in a different order from the parameters, so callers
     * must follow the signature, where sharetype comes right after type.
     */
    public CollectMsb(String _id, String create_timestamp, String title, String small, String big, int type, int sharetype, int imgwidth, int imgheight, String aid, String url)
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
        this.sharetype = sharetype;
        this.url = url;
        
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Appends the inherited _id and create_timestamp after the class's own fields.
        return "CollectMsb [title=" + title + ", small=" + small + ", big=" + big + ", type=" + type + ", sharetype=" + sharetype + ", imgwidth=" + imgwidth
                + ", imgheight=" + imgheight + ", aid=" + aid + ", url=" + url + ", _id=" + _id + ", create_timestamp=" + create_timestamp + "]";
    }

  
}
