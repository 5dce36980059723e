/*
 * Holds a long and a Feed side by side in public fields, with no behaviour of its own.
 */
package com.brabenex.nature.fire.mountain.wallpapers;

public class FeedNode {

    public long abuses;
    public Feed qaeda;
}
