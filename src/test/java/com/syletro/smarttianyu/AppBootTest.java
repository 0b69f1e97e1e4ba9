/*
 * Checks that the app boots under Robolectric. The runtime's Application must be
 * SmartTYApplication, the package name must match, and the login layout must inflate from the
 * app's resources with its login button present.
 */
package com.syletro.smarttianyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's manifest and resources load under Robolectric, which starts its Application. */
@RunWith(RobolectricTestRunner.class)
public class AppBootTest {

    @Test
    public void manifestResourcesAndApplicationLoad() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SmartTYApplication);
        assertEquals("com.syletro.smarttianyu", app.getPackageName());
        // A null parent is enough here, because only the presence of btn_login is checked and not
        // any layout parameters.
        View page = LayoutInflater.from(app).inflate(R.layout.activity_login, null);
        assertNotNull(page.findViewById(R.id.btn_login));
    }
}
