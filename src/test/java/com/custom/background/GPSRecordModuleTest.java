/*
 * Tests GPSRecordModule's start and stop against Robolectric's record of started and stopped
 * services. The React context is wrapped in a Mockito spy so the foreground-start call can be
 * verified. The module is looked up under its JavaScript name "GPSRecord" through AppHost, which
 * also covers its registration. The tests require that either location permission lets start
 * launch GPSRecordService, that a second start stops and restarts it, that stop stops it, and that
 * without permission neither call touches a service.
 */
package com.custom.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.obdara.AppHost;
import com.obdara.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GPSRecordModuleTest {
    private MainApplication app;
    private ReactApplicationContext context;
    private GPSRecordModule module;

    @Before
    public void setUp() throws Exception {
        // The module keeps its service intent in a static field; each test starts as a fresh app.
        ReflectionHelpers.setStaticField(GPSRecordModule.class, "gpsRecordServiceIntent", null);
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // The spy keeps the real context's behaviour while recording calls such as
        // startForegroundService, so verify can check them later.
        context = spy(new ReactApplicationContext(app));
        module = (GPSRecordModule) AppHost.modules(app, context).get("GPSRecord");
    }

    @Test
    public void startWithPermissionStartsTheForegroundServiceAndStopStopsIt() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        module.start();

        ShadowApplication shadowApp = shadowOf(app);
        Intent started = shadowApp.getNextStartedService();
        assertEquals(GPSRecordService.class.getName(), started.getComponent().getClassName());
        verify(context).startForegroundService(started);

        // A second start while the service runs must queue one stop and then one new start for the
        // same component, and the next two assertions read those two entries in that order.
        module.start();
        assertEquals(started.getComponent(), shadowApp.getNextStoppedService().getComponent());
        assertEquals(started.getComponent(), shadowApp.getNextStartedService().getComponent());

        module.stop();
        assertEquals(started.getComponent(), shadowApp.getNextStoppedService().getComponent());
    }

    @Test
    public void coarsePermissionIsEnoughToStart() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);

        module.start();

        assertEquals(GPSRecordService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void startWithoutPermissionAndStopBeforeStartDoNothing() {
        // Stop runs first, with no saved intent after setUp and no permission granted, so both
        // calls must leave the service queues empty.
        module.stop();
        module.start();

        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStoppedService());
        verify(context, never()).startForegroundService(any());
    }
}
