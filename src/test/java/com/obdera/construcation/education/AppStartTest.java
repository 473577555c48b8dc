/*
 * Checks what application start-up leaves behind under Robolectric, which builds the manifest's
 * application before the test body runs. The app must be a ModelApplication and be stored as
 * BaseApplication.appContext. It must also have set AppConstants.rootDir and a non-empty
 * downloadpath property in ConfigManager.
 */
package com.obdera.construcation.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obdera.construcation.education.config.AppConstants;
import com.obdera.construcation.education.ui.ModelApplication;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.lib.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host starts ModelApplication from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startLeavesDeviceIdAndConfig() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ModelApplication);
        assertEquals(app, BaseApplication.appContext);
        assertFalse(AppConstants.rootDir == null || AppConstants.rootDir.isEmpty());
        // rootDir is expected to be exactly the value DeviceUtil.getDeviceId returns for this
        // application.
        assertEquals(DeviceUtil.getDeviceId(app), AppConstants.rootDir);
        String path = ConfigManager.getInstance().getProperties().getProperty("downloadpath");
        assertFalse(path == null || path.isEmpty());
    }
}
