package com.ixnotix.weijiguancha.bean;

/**
 * One hot search word (OBSERVATION_KEY_SELECT data[]).
 */
public class KeyWord {
    public String id;
    public String keyword;
}
