package com.brabenex.nature.fire.mountain.wallpapers;

/**
 * Both fields are public and mutable; until assigned, abuses is 0 and qaeda is null.
 */
public class africa {

    public long abuses;
    public suspicion qaeda;
}
