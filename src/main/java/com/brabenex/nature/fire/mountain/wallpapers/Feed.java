package com.brabenex.nature.fire.mountain.wallpapers;

/**
 * The feed: ad triggers and flags, cached as JSON under "stuffed" and held under qaeda in the
 * database. All fields are public and mutable; until assigned, numbers are 0 and strings null.
 */
public class Feed {

    public long dalajit;
    public long predicted;
    public long expert;
    public long tack;
    public long cognition;
    public String shortcut;
    public String tweak;
    public String entire;
    public String jaganmay;
    public String convert11;
    public String convert12;
    public String convert21;
    public String convert22;
    public String convert31;
    public String convert32;
    public String convert41;
    public String convert42;
}
