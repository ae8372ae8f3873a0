/*
 * A title and url pair; both getters return the public fields as they are, and there are no
 * setters.
 */
package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

public class CollegeItem_Main implements Serializable
{
    public String title;
    public String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

}
