/*
 * Server answer whose paintlist is an object rather than a list; it splits themes into hotthemes
 * and otherthemes.
 */
package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;
import java.util.List;

public class RelatedThemesResult extends BaseResult
{
    public ThemeLists paintlist;

    public static class ThemeLists implements Serializable
    {
        public List<Theme> hotthemes;
        public List<Theme> otherthemes;
    }

}
