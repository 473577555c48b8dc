package com.obdera.construcation.education;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrimeTest {
    @Test
    public void appName() {
        assertEquals("建造师继续教育", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
