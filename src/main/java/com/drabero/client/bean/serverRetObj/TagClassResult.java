/*
 * Server answer holding the top-level tag classes, each of which may nest further classes.
 */
package com.drabero.client.bean.serverRetObj;

import java.util.ArrayList;

public class TagClassResult extends BaseResult
{
    public ArrayList<TagClassMsb> list;

}
