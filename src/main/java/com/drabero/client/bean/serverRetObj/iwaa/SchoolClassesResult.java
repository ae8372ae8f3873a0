/*
 * A server answer whose list holds SchoolClass entries, each an id and a name.
 */
package com.drabero.client.bean.serverRetObj.iwaa;

import com.drabero.client.bean.serverRetObj.BaseResult;

import java.util.ArrayList;

public class SchoolClassesResult extends BaseResult
{
    public ArrayList<SchoolClass> list;

}
