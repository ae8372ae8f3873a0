/*
 * Server answer whose notices arrive in a field named lists.
 */
package com.drabero.client.bean.serverRetObj;

import java.util.List;

public class NewNoticeResult extends BaseResult
{
    public List<NewNotice> lists;

}
