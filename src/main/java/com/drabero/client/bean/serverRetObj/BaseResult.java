package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

/**
 * Shared part of the server answers: status 0 means success, msg carries the server's message.
 */
public class BaseResult implements Serializable
{
    public int status;
    public String msg;
}
