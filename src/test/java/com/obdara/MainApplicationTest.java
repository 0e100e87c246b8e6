/*
 * Tests MainApplication's package list the way React Native would read it. The registered module
 * names must be exactly GPSRecord and MyAppVersion, so adding or dropping a module fails the test,
 * and every package must return no view managers.
 */
package com.obdara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void packagesRegisterBothModulesAndNoViewManagers() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ReactApplicationContext context = new ReactApplicationContext(app);

        // Comparing sets ignores order, so reordering the packages still passes while a renamed
        // module fails.
        assertEquals(new HashSet<>(Set.of("GPSRecord", "MyAppVersion")), AppHost.modules(app, context).keySet());
        for (ReactPackage reactPackage : AppHost.packages(app)) {
            assertTrue(reactPackage.createViewManagers(context).isEmpty());
        }
    }
}
