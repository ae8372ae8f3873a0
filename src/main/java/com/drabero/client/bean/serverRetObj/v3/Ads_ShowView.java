package com.drabero.client.bean.serverRetObj.v3;

import java.io.Serializable;

/**
 * The "showview" part of an ad. The feed only checks whether it is present: an ad with one is
 * drawn as the sign-in card.
 */
public class Ads_ShowView implements Serializable {
}
