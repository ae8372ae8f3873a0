package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;
import java.util.ArrayList;

public class GetCollegeResult extends BaseResult
{
    public ArrayList<AreaSchool> list;

    /**
     * A school, college or area (id, name), or a studio (_id, title).
     */
    public static class AreaSchool implements Serializable
    {
        public String id;
        public String name;
        public String _id;
        public String title;
    }

}
