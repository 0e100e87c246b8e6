/*
 * Exposes to React Native JavaScript, under the name GPSRecord, a start call and a stop call for
 * the background GPS recording service. start first stops any service launched earlier through the
 * static intent. It then launches a fresh service only when at least one location permission is
 * granted, and stop simply stops it. The context and intent are static, so every instance of the
 * module shares them, and stop finds the intent created by the last start.
 */
package com.custom.background;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class GPSRecordModule extends ReactContextBaseJavaModule {
    private static final String TAG = "GPSRecordModule";
    public static final int GPS_PERMISSION = 1000;

    private static ReactApplicationContext reactContext;   // Apply static context to class
    /**
     * Set only by startRecord and stays null until the first start, so calling stop before any
     * start does nothing.
     */
    private static Intent gpsRecordServiceIntent;          // Intent Service

    public GPSRecordModule(ReactApplicationContext context)
    {
        super(context);
        this.reactContext = context;
    }

    @Override
    public String getName() {
        return "GPSRecord";
    }

    @ReactMethod
    public void start()
    {
        try {
            //stop & start
            if (gpsRecordServiceIntent != null) reactContext.stopService(gpsRecordServiceIntent);

            // On API 23 and up, the empty branch is taken when both fine and coarse location are
            // denied, so nothing is started; either permission alone is enough to start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    reactContext.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    reactContext.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            } else {
                startRecord();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @ReactMethod
    public void stop()
    {
        try {
            if (gpsRecordServiceIntent != null) {
                reactContext.stopService(gpsRecordServiceIntent);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void startRecord() {
        try {
            // On Android 8 and up the launched service must call startForeground, which it does in
            // its onCreate.
            gpsRecordServiceIntent = new Intent(reactContext.getApplicationContext(), GPSRecordService.class);
            // Call Service
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                reactContext.startForegroundService(gpsRecordServiceIntent);
            } else {
                reactContext.startService(gpsRecordServiceIntent);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
