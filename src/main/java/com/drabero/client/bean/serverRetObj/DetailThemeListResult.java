/*
 * Server answer for one theme with its icon, takepartcount and post rows.
 */
package com.drabero.client.bean.serverRetObj;

import java.util.List;

public class DetailThemeListResult extends BaseResult
{
    public String icon;
    public int takepartcount;
    public List<FirstPageMsb> paintlist;

}
