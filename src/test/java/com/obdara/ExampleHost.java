/*
 * Runs the app through one session as a single JUnit test that prints each result instead of
 * asserting it. It lists the registered modules, grants fine location and plants a current GPS
 * fix, and starts recording through GPSRecordModule. It then runs the started intent through a
 * GPSRecordService lifecycle and prints the foreground notification, stops and destroys the
 * service, and prints the lines in gps.txt. Last, it prints MyAppVersion's getVersion result and
 * the notification posted for one push message. Each step depends on the one before it, because
 * the service is built from the intent that start recorded and gps.txt has lines only after the
 * worker has run.
 */
package com.obdara;

import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.custom.background.GPSRecordModule;
import com.custom.background.GPSRecordService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.melmevan.myappversion.MyAppVersionModule;
import com.wix.reactnativenotifications.core.notification.PushNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The README's example: does React Native's, Android's and react-native-notifications' part, and
 * no more, around the app's own MainApplication, and prints what the app's code computed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Map<String, NativeModule> modules = AppHost.modules(app, new ReactApplicationContext(app));
        System.out.println("native modules: " + modules.keySet());

        // The user allows location and the device has a GPS fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.6812);
        fix.setLongitude(139.7671);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        GPSRecordModule gpsRecord = (GPSRecordModule) modules.get("GPSRecord");
        gpsRecord.start();
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("GPSRecord.start() started: " + started.getComponent().getClassName());
        // Robolectric only records the start request, so the test builds the service from that
        // same intent and drives create and startCommand itself.
        ServiceController<GPSRecordService> service =
                Robolectric.buildService(GPSRecordService.class, started).create().startCommand(0, 1);
        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        System.out.println("foreground notification: channel " + foreground.getChannelId()
                + ", title " + foreground.extras.getString(Notification.EXTRA_TITLE));
        // The 4.5 s sleep lets the worker thread record while the service runs, and how many lines
        // that yields depends on the worker's timing.
        Thread.sleep(4500);

        // Under Robolectric, stop only records a stop request, so the destroy call below is what
        // ends the service and its worker.
        gpsRecord.stop();
        System.out.println("GPSRecord.stop() stopped: " + shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // The one-second wait gives the worker time to finish after destroy before the file is
        // read.
        Thread.sleep(1000);
        File gpsFile = new File(app.getFilesDir(), "gps.txt");
        System.out.println("files/gps.txt:");
        // readAllLines throws NoSuchFileException if the worker wrote nothing, which ends the run
        // at this step.
        for (String line : Files.readAllLines(gpsFile.toPath())) System.out.println("  " + line);

        // WritableNativeMap needs React Native's native library; JavaOnlyMap stands in for it.
        try (MockedStatic<Arguments> arguments = mockStatic(Arguments.class)) {
            // The mock holds only inside this try block, and the two PromiseImpl callbacks print
            // either the resolved map or the rejection arguments.
            arguments.when(Arguments::createMap).thenAnswer(invocation -> new JavaOnlyMap());
            ((MyAppVersionModule) modules.get("MyAppVersion")).getVersion(new PromiseImpl(
                    values -> System.out.println("MyAppVersion.getVersion() resolved: " + values[0]),
                    values -> System.out.println("MyAppVersion.getVersion() rejected: " + Arrays.toString(values))));
        }

        Bundle message = new Bundle();
        message.putString("gcm.notification.body", "The bus is arriving");
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
        List<Notification> before = notifications.getAllNotifications();
        PushNotification.get(app, message).onReceived();
        List<Notification> after = notifications.getAllNotifications();
        // Removing the notifications seen before the message leaves only the ones this message
        // posted, so only those are printed.
        after.removeAll(before);
        for (Notification posted : after) {
            System.out.println("push notification posted: channel " + posted.getChannelId()
                    + ", title " + posted.extras.getString(Notification.EXTRA_TITLE));
        }
    }
}
