package com.garlalix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoftwareVersionTest {
    @Test
    public void parsesFourFieldsAsOfficial() {
        SoftwareVersion v = new SoftwareVersion("1.2.3.4");
        assertEquals(1, v.major());
        assertEquals(2, v.minor());
        assertEquals(3, v.revision());
        assertEquals(4, v.build());
        assertTrue(v.official());
        assertEquals("1.2.3.4", v.toVersionString());
    }

    @Test
    public void isOfficialOnlyWithFourNumericFields() {
        assertFalse(new SoftwareVersion("1.2.3").official());
        assertFalse(new SoftwareVersion("1.2.3.4.5").official());
        SoftwareVersion bad = new SoftwareVersion("1.x.3.4");
        assertFalse(bad.official());
        assertEquals("1.0.0.0", bad.toVersionString());
    }

    @Test
    public void afterComparesFieldByField() {
        SoftwareVersion v = new SoftwareVersion("2.3.4.5");
        assertTrue(v.after(new SoftwareVersion("1.9.9.9")));
        assertFalse(v.after(new SoftwareVersion("2.4.0.0")));
        assertTrue(v.after(new SoftwareVersion("2.3.3.9")));
        assertFalse(v.after(new SoftwareVersion("2.3.4.6")));
        assertFalse(v.after(new SoftwareVersion("2.3.4.5")));
    }
}
