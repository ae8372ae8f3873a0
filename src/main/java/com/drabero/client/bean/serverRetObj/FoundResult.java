/*
 * Server answer whose FoundItem entries arrive in a list named add.
 */
package com.drabero.client.bean.serverRetObj;

import java.util.List;

public class FoundResult extends BaseResult
{
    public List<FoundItem> add;

}
