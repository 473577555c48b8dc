package com.obdera.construcation.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.obdera.lib.crypto.CipherUtil;
import com.obdera.lib.crypto.CryptoUtil;
import com.obdera.lib.crypto.DigestUtil;
import com.obdera.lib.util.DateUtil;

import org.junit.Test;

import java.util.Date;

public class CryptoDateTest {

    /** Stored login fields: encrypted with the device id (EducationDao), decrypted at the splash (CipherUtil). */
    @Test
    public void encryptDecryptRoundTrip() throws Exception {
        String secret = CryptoUtil.encrypt("device-1", "密码123");
        assertNotEquals("密码123", secret);
        assertEquals("密码123", CipherUtil.decrypt("device-1", secret));
        try {
            assertNotEquals("密码123", CryptoUtil.decrypt("device-2", secret));
        } catch (Exception expected) {
            // a wrong key fails the padding check
        }
    }

    /** The login Pkey is signed over format (splash) or formatDate (login): both give one string, which parses back. */
    @Test
    public void formatAndParseAgree() {
        Date now = new Date(1700000000000L);
        String s = DateUtil.format(now);
        assertEquals(s, DateUtil.formatDate(now));
        assertEquals(now.getTime() / 1000, DateUtil.parseDate(s).getTime() / 1000);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtil.digest("abc"));
        assertNull(DateUtil.parse("not a date"));
    }
}
