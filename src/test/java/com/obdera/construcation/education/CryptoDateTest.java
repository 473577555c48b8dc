/*
 * Pins date formatting and a digest. format and formatDate must agree, parseDate must invert them,
 * and bad input must parse to null.
 */
package com.obdera.construcation.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obdera.lib.crypto.DigestUtil;
import com.obdera.lib.util.DateUtil;

import org.junit.Test;

import java.util.Date;

public class CryptoDateTest {

    /** The login Pkey is signed over format (splash) or formatDate (login): both give one string, which parses back. */
    @Test
    public void formatAndParseAgree() {
        Date now = new Date(1700000000000L);
        String s = DateUtil.format(now);
        assertEquals(s, DateUtil.formatDate(now));
        // Both sides are compared in whole seconds, so a format that drops milliseconds still
        // passes.
        assertEquals(now.getTime() / 1000, DateUtil.parseDate(s).getTime() / 1000);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtil.digest("abc"));
        // Unparsable text must return null rather than throw.
        assertNull(DateUtil.parse("not a date"));
    }
}
