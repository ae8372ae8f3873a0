package com.drabero.client.bean.serverRetObj;

/**
 * A row of the contact list: a letter title or a name, sorted by pinyin.
 */
public class Item
{
    private String content;
    private boolean title;
    private String pinyin;
    private UserMsb user;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isTitle() {
        return title;
    }

    public void setTitle(boolean title) {
        this.title = title;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public UserMsb getUser() {
        return user;
    }

}
