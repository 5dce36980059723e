/*
 * Parses one comma-separated ad setting into six long values (three weights, a threshold, a
 * divisor and a maximum count), a network name and an ad unit. The constructor sets every
 * package-visible field once, and any malformed input yields zeros and empty strings instead of an
 * exception.
 */
package com.brabenex.nature.fire.mountain.wallpapers;

public class AdConfig {
    String adUnit;
    String networkName;
    long threshold;
    long divisor;
    long maxCount;
    long weightA;
    long weightB;
    long weightC;


    // Parses a comma-separated config of at least eight fields; anything invalid leaves all values empty
    public AdConfig(String config) {
        // The split keeps surrounding spaces, so each piece has all its spaces removed before it
        // is checked or parsed; " 3 " and "3" are treated the same.
        String[] array = config.split(",");

        // Input with fewer than eight pieces (length 7 or less) takes the all-empty result rather
        // than reading indexes that do not exist. Pieces after index 7 are ignored.
        if (array.length <= 7) {
            weightA = 0;
            weightB = 0;
            weightC = 0;
            threshold = 0;
            divisor = 0;
            maxCount = 0;
            networkName = "";
            adUnit = "";
        } else {
            // The weights, threshold, divisor and max count must all be numbers.
            if (!isNumeric(array[0].replace(" ", "")) || !isNumeric(array[1].replace(" ", "")) || !isNumeric(array[2].replace(" ", "")) || !isNumeric(array[3].replace(" ", "")) || !isNumeric(array[4].replace(" ", "")) || !isNumeric(array[5].replace(" ", ""))) {
                weightA = 0;
                weightB = 0;
                weightC = 0;
                threshold = 0;
                divisor = 0;
                maxCount = 0;
                networkName = "";
                adUnit = "";
            } else {
                // The field order is fixed: 0–2 are the weights, 3 the threshold, 4 the divisor, 5
                // the max count, 6 the network and 7 the unit. For example, "1,2,3,5,2,10,AdMob,x"
                // gives threshold 5, divisor 2, maxCount 10 and networkName "admob".
                weightA = Long.parseLong(array[0].replace(" ", ""));
                weightB = Long.parseLong(array[1].replace(" ", ""));
                weightC = Long.parseLong(array[2].replace(" ", ""));
                threshold = Long.parseLong(array[3].replace(" ", ""));
                divisor = Long.parseLong(array[4].replace(" ", ""));
                // The divisor is raised to at least 1, so inputs such as "0" or "-4" become 1.
                if (divisor < 1) {
                    divisor = 1;
                }
                maxCount = Long.parseLong(array[5].replace(" ", ""));
                // The name is lowercased, and AdManager.setNetwork lowercases its argument the
                // same way.
                networkName = array[6].replace(" ", "").toLowerCase();
                adUnit = array[7].replace(" ", "");
            }
        }
    }

    /**
     * A string counts as numeric only if Long.parseLong accepts it, so decimals and values outside
     * the long range return false.
     */
    public boolean isNumeric(String str) {
        try {
            Long.parseLong(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

}
