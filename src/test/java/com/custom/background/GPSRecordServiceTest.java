/*
 * Drives GPSRecordService under Robolectric with a shadowed LocationManager and checks what it
 * writes to gps.txt in the app's files directory. knownFix plants a provider's last-known fix with
 * a given latitude and age, and lines reads the file back, or returns an empty list while the file
 * does not exist. The lifecycle test requires create to post the foreground notification,
 * startCommand to start a worker that writes a line, and destroy to end that worker and remove the
 * GPS location request. The other tests call recordGPS directly to check the no-fix case and which
 * provider's fix is chosen.
 */
package com.custom.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.obdara.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPSRecordServiceTest {
    /**
     * Every recorded line must start with a date, a space, a time to the second and a comma, and
     * each test appends the latitude, longitude and accuracy it expects.
     */
    private static final String LINE = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2},";

    private Application app;
    private ShadowLocationManager locations;
    private File gpsFile;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
        gpsFile = new File(app.getFilesDir(), "gps.txt");
    }

    private void knownFix(String provider, double latitude, long ageMillis) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(139.5);
        location.setAccuracy(5f);
        // The age is counted back from the wall clock, so an ageMillis of 120_000 plants a fix
        // that is two minutes old.
        location.setTime(System.currentTimeMillis() - ageMillis);
        locations.setLastKnownLocation(provider, location);
    }

    private List<String> lines() throws Exception {
        return gpsFile.exists() ? Files.readAllLines(gpsFile.toPath()) : List.of();
    }

    @Test
    public void workerRecordsTheKnownFixUnderTheForegroundNotificationUntilDestroyed() throws Exception {
        knownFix(LocationManager.GPS_PROVIDER, 35.25, 1000);
        ServiceController<GPSRecordService> controller = Robolectric.buildService(GPSRecordService.class).create();

        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("GPSRecord", notification.getChannelId());
        assertEquals(app.getString(R.string.gpsRecordNotificationTitle),
                notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.gps_icon, notification.getSmallIcon().getResId());

        controller.startCommand(0, 1);
        // The worker writes from its own thread, so the test polls up to 40 times at 50 ms, about
        // two seconds, before it reads the first line.
        for (int i = 0; i < 40 && lines().isEmpty(); i++) Thread.sleep(50);
        assertTrue(lines().get(0).matches(LINE + "35.25,139.5,5.0"));

        // The looper's thread is taken through reflection before destroy, so the test can join it
        // afterwards and require it to end within three seconds.
        Thread worker = ReflectionHelpers.<Looper>getField(controller.get(), "mServiceLooper").getThread();
        controller.destroy();
        worker.join(3000);
        assertFalse(worker.isAlive());
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void noFixAtAllLogsNoGpsAndWritesNothing() {
        GPSRecordService service = Robolectric.buildService(GPSRecordService.class).create().get();

        // No provider has a last-known fix here, so the test expects recordGPS to create no file
        // and to log "no gps" under the GPSRecordWorker tag.
        service.recordGPS();

        assertFalse(gpsFile.exists());
        assertTrue(ShadowLog.getLogsForTag("GPSRecordWorker").stream().anyMatch(log -> log.msg.equals("no gps")));
    }

    @Test
    public void staleFixIsRefreshedFromTheNewestProvider() throws Exception {
        // A stale GPS fix stays when the network provider has none.
        knownFix(LocationManager.GPS_PROVIDER, 35.25, 120_000);
        Robolectric.buildService(GPSRecordService.class).create().get().recordGPS();
        assertTrue(lines().get(0).matches(LINE + "35.25,139.5,5.0"));

        // An older network fix loses to the GPS fix.
        knownFix(LocationManager.NETWORK_PROVIDER, 34.5, 130_000);
        Robolectric.buildService(GPSRecordService.class).create().get().recordGPS();
        assertTrue(lines().get(1).matches(LINE + "35.25,139.5,5.0"));

        // A newer network fix wins.
        knownFix(LocationManager.NETWORK_PROVIDER, 34.5, 110_000);
        Robolectric.buildService(GPSRecordService.class).create().get().recordGPS();
        // With the GPS fix 120_000 ms old and the network fix 110_000 ms old, the network fix is
        // 10_000 ms newer, so its latitude of 34.5 appears on the third line.
        assertTrue(lines().get(2).matches(LINE + "34.5,139.5,5.0"));
    }
}
