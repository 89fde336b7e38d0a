package com.valvirex.realscapes;

/**
 * Balances and progress shared by every screen. Each screen loads them from the encrypted file
 * "animations" before use and saves them back after a change.
 */
public class variables {

    public static int coin;

    public static int life;

    public static int levelnumber;

    public static int levelstatus;

}
