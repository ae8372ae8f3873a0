package com.drabero.client.bean.serverRetObj;

import java.util.List;

/**
 * A search: the first users (person) and posts (topic) found, with their total counts.
 */
public class SearchInfoResult extends BaseResult
{
    public List<UserMsb> person;
    public List<FirstPageMsb> topic;
    public int personcount;
    public int topiccount;

}
