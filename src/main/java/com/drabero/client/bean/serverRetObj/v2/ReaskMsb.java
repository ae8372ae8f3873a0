package com.drabero.client.bean.serverRetObj.v2;

import java.io.Serializable;

/**
 * A follow-up question (追问) of the asker. With a link, the text opens the link.
 */
public class ReaskMsb extends TypeAnswer implements Serializable
{
    public String reaskText;
    public String link;

}
