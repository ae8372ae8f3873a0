/*
 * Serializable holder that declares no fields, so it carries no data itself.
 */
package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

public class CollegesNewDetailMsb implements Serializable
{

}
