package com.drabero.client.bean.serverRetObj;

import java.util.List;

/**
 * The start-up lists: the question types (questypes) and the tabs of the feed filter.
 */
public class ProblemTagResult extends BaseResult
{
    public List<ProblemTag> questypes;
    public List<FirstItemSaiTag> tabs;
    public boolean myfukuan;

}
