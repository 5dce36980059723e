/*
 * Checks how AdConfig parses a comma-separated ad trigger into eight fields, and that any
 * malformed part leaves every field at its empty value. Each case is compared as a single string
 * built by values.
 */
package com.brabenex.nature.fire.mountain.wallpapers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AdConfigTest {

    /**
     * Joins the fields in a fixed order. The expected empty result "0,0,0,0,0,0,," shows that the
     * two strings are left empty rather than null, because a null would print as "null".
     */
    private static String values(AdConfig config) {
        return config.weightA + "," + config.weightB + "," + config.weightC + "," + config.threshold + ","
                + config.divisor + "," + config.maxCount + "," + config.networkName + "," + config.adUnit;
    }

    @Test
    public void eightOrMoreFieldsParseWithSpacesRemovedAndTheNetworkLowercased() {
        // Spaces are removed inside a field as well as around it, so " Net Work " becomes
        // "network", and the ninth field is ignored.
        assertEquals("1,2,300,4,5,6,network,a#b", values(new AdConfig(" 1, 2,300 , 4,5,6, Net Work ,a#b,extra")));
    }

    @Test
    public void aDivisorBelowOneBecomesOne() {
        assertEquals(1, new AdConfig("1,2,3,4,0,6,n,u").divisor);
    }

    @Test
    public void fewerFieldsOrNonNumericWeightsOrBlankFieldsLeaveEverythingEmpty() {
        // The cases are an empty string, only seven fields, a non-numeric second weight and a
        // blank threshold. The config is the assertion message, so a failing case names itself.
        for (String config : new String[] {"", "1,2,3,4,5,6,n", "1,x,3,4,5,6,n,u", "1,2,3, ,5,6,n,u"}) {
            assertEquals(config, "0,0,0,0,0,0,,", values(new AdConfig(config)));
        }
    }

    @Test
    public void aNonNumericOrBlankThresholdDivisorOrMaxCountLeavesEverythingEmpty() {
        for (String config : new String[] {"1,1,0,soon,2,5,n,u", "1,1,0,4,x,5,n,u", "1,1,0,4,2, ,n,u"}) {
            assertEquals(config, "0,0,0,0,0,0,,", values(new AdConfig(config)));
        }
    }
}
