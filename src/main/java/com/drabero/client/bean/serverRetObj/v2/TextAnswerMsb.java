package com.drabero.client.bean.serverRetObj.v2;

import java.io.Serializable;

/**
 * A text answer. With a link, the text is shown underlined and opens the link.
 */
public class TextAnswerMsb extends TypeAnswer implements Serializable
{
    public String text;
    public String link;

    public TextAnswerMsb(String _id, String text, String create_timestamp)
    {
        super();
        this._id = _id;
        this.text = text;
        this.create_timestamp = create_timestamp;
    }

}
