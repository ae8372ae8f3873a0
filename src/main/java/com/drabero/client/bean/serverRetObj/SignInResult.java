package com.drabero.client.bean.serverRetObj;

/**
 * Answer of a sign-in: the points it gave and the days signed in in a row.
 */
public class SignInResult extends BaseResult
{
    private int score;
    private int days;

    public int getScore() {
        return score;
    }

    public int getDays() {
        return days;
    }

}
