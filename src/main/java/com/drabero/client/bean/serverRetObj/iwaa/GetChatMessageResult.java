/*
 * A server answer whose list holds Message letters, each with sender and text.
 */
package com.drabero.client.bean.serverRetObj.iwaa;

import com.drabero.client.bean.serverRetObj.BaseResult;

import java.util.ArrayList;

public class GetChatMessageResult extends BaseResult
{
    public ArrayList<Message> list;

}
