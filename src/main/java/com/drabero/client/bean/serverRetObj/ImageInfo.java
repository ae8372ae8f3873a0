/*
 * A picture url whose width and height are ints, unlike Image_Paint, which keeps them as text.
 */
package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

public class ImageInfo implements Serializable
{
    public String imgurl;
    public int imgwidth;
    public int imgheight;

}
