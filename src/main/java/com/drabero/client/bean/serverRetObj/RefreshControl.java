package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

/**
 * Carried to MainActivity in the "mainRefresh" extra: the page (tab, counted from 1) to show, and
 * for each of the five tabs whether it must load its data again. Callers send, for example,
 * (1, true, ...) after publishing a post and (4, true, true, false, false, true) after a login.
 */
public class RefreshControl implements Serializable
{
    private int page;
    private boolean[] refresh;

    public RefreshControl(int page, boolean refresh1, boolean refresh2, boolean refresh3, boolean refresh4, boolean refresh5)
    {
        this.page = page;
        this.refresh = new boolean[] { refresh1, refresh2, refresh3, refresh4, refresh5 };
    }

    public int getPage() {
        return page;
    }

    /**
     * Whether the tab at the given page (1 to 5) must reload.
     */
    public boolean isRefresh(int page) {
        return refresh[page - 1];
    }

}
