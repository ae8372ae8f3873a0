/*
 * Server reply carrying a list of work pictures in list.
 */
package com.drabero.client.bean.serverRetObj;

import java.util.ArrayList;

public class AlbumResult extends BaseResult
{
    public ArrayList<WorkPicResult> list;

}
