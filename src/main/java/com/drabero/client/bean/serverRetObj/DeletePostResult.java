/*
 * Server answer to deleting a post; the caller's points sit under user, not at the top level.
 */
package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

public class DeletePostResult extends BaseResult
{
    public User user;

    public static class User implements Serializable
    {
        public int money;// 操作后的积分
    }

}
