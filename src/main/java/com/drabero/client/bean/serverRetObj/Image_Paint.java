package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

/**
 * One picture of a post. Width and height are kept as text; the grids read them with
 * Float.parseFloat.
 */
public class Image_Paint implements Serializable
{
    public String imgurl;
    public String imgwidth;
    public String imgheight;

}
