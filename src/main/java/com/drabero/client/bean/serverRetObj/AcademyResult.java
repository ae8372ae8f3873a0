/*
 * Server reply holding the category list and one category's colleges.
 */
package com.drabero.client.bean.serverRetObj;

import java.util.ArrayList;

public class AcademyResult extends BaseResult
{
    public ArrayList<Academy> cats;// 分类
    public ArrayList<Academy> list;// 当前分类下的院校

}
