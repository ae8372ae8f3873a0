/*
 * A serializable pair of a province name and a city name.
 */
package com.drabero.client.bean.serverRetObj.v2;

import java.io.Serializable;

public class City implements Serializable
{
    public String province;
    public String city;

}
