/*
 * Result for a painting detail request, grouping an ad, student replies, supporters, teacher
 * answers and a painting list. A static helper turns a UTC timestamp string into a Date.
 */
package com.drabero.client.bean.serverRetObj.v3;

import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.FirstPageMsb;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PaintDetailResult extends BaseResult
{
    public AdsMsb ads;
    public StudentAnswer student;
    public SupportAnswer support;
    public List<TeacherAnswer> teacher;
    
    public List<FirstPageMsb> paintlist;

    /**
     * Parses through a ParsePosition starting at 0, so text that does not match the pattern
     * returns null instead of throwing ParseException. A new formatter is built on each call, so
     * no SimpleDateFormat instance is shared between callers.
     */
    public static Date strToDateLong(String strDate)
    {
        // ISO 8601 timestamp with milliseconds, in UTC
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        ParsePosition pos = new ParsePosition(0);
        Date strtodate = formatter.parse(strDate, pos);
        return strtodate;
    }

}
