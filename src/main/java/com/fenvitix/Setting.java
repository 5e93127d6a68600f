/*
 * Holds the help-center parameters the game passes; every field is a public String, null until
 * assigned, with no checks or defaults.
 */
package com.fenvitix;

/**
 * What the game passed to showHelpCenter.
 */
public class Setting {
    public String lang;
    public String sign;
    public String openID;
    public String data;
    public String nickname;
    public String lvl;
    public String headimg;
    public String customParam1;
    public String customParam2;
    public String customParam3;
    public String customParam4;
    public String customParam5;
}
