package com.drabero.client.bean.serverRetObj;

import com.drabero.client.bean.serverRetObj.v3.SupportAnswer;

/**
 * The same thing as SupportAnswer (the users who supported a post, and their count), as the
 * support list answers it.
 */
public class SupportResult extends SupportAnswer
{
}
