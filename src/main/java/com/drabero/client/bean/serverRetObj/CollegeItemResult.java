/*
 * Server answer with title-and-url entries in data, also returned unchanged by getData.
 */
package com.drabero.client.bean.serverRetObj;

import java.util.List;

public class CollegeItemResult extends BaseResult
{
    public List<CollegeItem_Main> data;

    public List<CollegeItem_Main> getData() {
        return data;
    }

}
