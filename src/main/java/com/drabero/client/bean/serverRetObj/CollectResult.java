/*
 * Server answer holding collected items as a list of Collect rows.
 */
package com.drabero.client.bean.serverRetObj;

import java.util.List;

public class CollectResult extends BaseResult
{
    public List<Collect> list;

}
