/*
 * Server answer whose post rows arrive in a field named list.
 */
package com.drabero.client.bean.serverRetObj;

import java.util.List;

public class DynamicAndCommentsResult extends BaseResult
{
    public List<FirstPageMsb> list;

}
