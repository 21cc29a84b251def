/*
 * Checks that version strings compare as numbers, part by part, and that a string with a part that
 * is not a number is refused with the format exception.
 */
package com.selvoro.globoidsdk.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {

    @Test
    public void comparesPartByPart() throws Exception {
        assertTrue(Version.parseVersion("1.9.0").isGreatherThan("1.8.1"));
        // "1.10" beats "1.9.9" only because the parts compare as numbers; compared as text, "10"
        // would sort before "9".
        assertTrue(Version.parseVersion("1.10").isGreatherThan("1.9.9"));
        assertFalse(Version.parseVersion("1.8").isGreatherThan("1.8.0"));
        assertFalse(Version.zero.isGreatherThan("1.8.1"));
    }

    @Test(expected = Version.InvalidVersionFormatException.class)
    public void refusesWhatIsNotADottedNumber() throws Exception {
        Version.parseVersion("1.8.x");
    }
}
