/*
 * Records the device position to a text file on a background worker until the service is stopped.
 * onCreate shows a foreground notification on Android 8 and up, then registers a listener for GPS
 * updates that keeps the newest fix it sees. onHandleIntent loops on the worker thread, asking the
 * listener for a fix about every 2 seconds and appending it as a line of time, latitude, longitude
 * and accuracy to gps.txt. onDestroy clears the shared volatile flag that ends the loop and
 * removes the listener.
 */
package com.custom.background;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.obdara.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GPSRecordService extends IntentService {
    /**************************************************************
     * Local variable
     **************************************************************/
    private final String TAG = "GPSRecordWorker";   // Log tag
    public final String NOTIFICATION_CHANNEL_ID = "GPSRecord"; // set channel ID
    /**
     * Sleep between checks of the stop flag; it also sets how finely the record timer is checked,
     * so records come at least 2000 ms apart and roughly up to 500 ms later than that.
     */
    private final int listenStopInterval = 500; //millisecond
    private final int recordInterval = 2000;

    private LocationManager mLocationManager = null; // Location Manager
    private MyLocationListener mLocationListener = null; // Location listener
    /**
     * Written by onDestroy on the main thread and read by the worker loop; volatile so the loop
     * sees the change and exits.
     */
    private volatile boolean isContinue = true;
    /**
     * Time of the last record attempt; null makes the first loop pass record at once.
     */
    private Date lastRecordTime = null;

    /**************************************************************
     * Constructor
     **************************************************************/
    public GPSRecordService() {
        super("GPSRecordService");
    }
    /**************************************************************
     * Override
     **************************************************************/
    @Override
    public void onCreate() {
        super.onCreate();

        // Create channel to show notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName  = getString(R.string.gpsRecordNotificationTitle);

            NotificationChannel notificationChannel =
                    new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification notification =
                    new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                            .setContentTitle(getString(R.string.gpsRecordNotificationTitle))
                            .setSmallIcon(R.drawable.gps_icon)
                            .build();
            // A service launched with startForegroundService must call startForeground soon after,
            // or the system treats it as an error; id 1 identifies this notification.
            startForeground(1, notification);
        }

        //init gps
        mLocationManager = (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        mLocationListener = new MyLocationListener();
        // With fine permission, asks for GPS updates at most every 1000 ms or 1 m of movement. The
        // last known fix is then stored so the first record need not wait for a new fix.
        if (checkPermission()) {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1.0f, mLocationListener);
            mLocationListener.setLocation(mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Log.d(TAG, "onHandleIntent start");
            // Example: a record at 0 ms is followed by checks near 500, 1000 and 1500 ms that
            // skip, and the next record comes at the first check with 2000 ms or more elapsed. The
            // body runs at least once even if the flag is already false.
            do {

                // make sure if servial time from last record time
                if (
                        lastRecordTime == null ||
                                new Date().getTime() - lastRecordTime.getTime() >= recordInterval
                ) {
                    lastRecordTime = new Date();
                    recordGPS();
                }
                // Skipping the sleep once the flag is false lets the loop end without an extra 500
                // ms wait.
                if (isContinue) Thread.sleep(listenStopInterval);
            } while(isContinue);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            // Any exception, including an interrupted sleep, ends the loop and marks the worker
            // thread as interrupted.
            Thread.currentThread().interrupt();
        } finally {
            Log.d(TAG, "onHandleIntent end");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the worker loop at its next flag check.
        isContinue = false;
        try {
            if (mLocationListener != null) {
                try {
                    // Stops the GPS callbacks registered in onCreate.
                    mLocationManager.removeUpdates(mLocationListener);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public void recordGPS() {
        // Failures are logged here and not rethrown, so a failed file write does not end the
        // recording loop.
        try {
            Log.d(TAG, "recordGPS start");
            // Returns the cached fix, refreshed from last known locations when it is older than 60
            // s; null when no provider has a fix and nothing was cached.
            Location loc = mLocationListener.getLocation();
            if (loc != null) {
                String message = formatLocation(loc);
                Log.d(TAG, message);
                writeToFile(message);
            } else {
                Log.d(TAG, "no gps");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            Log.d(TAG, "recordGPS end");
        }
    }

    /**************************************************************
     * Private Class
     **************************************************************/
    private class MyLocationListener implements LocationListener {
        /**
         * Newest fix seen, set by GPS callbacks and by the refresh in getLocation; null until the
         * first fix.
         */
        private Location bestLocation = null;
        private final long locationExpiry = 60000; //60 seconds in milliseconds

        private MyLocationListener() {
        }

        /**
         * With no cached fix, lastUpdated is 0, so the age is far above 60 s and a refresh is
         * forced. The refresh reads the last known GPS fix and then the network fix. The network
         * fix, when there is one, wins when its time is equal or newer. The cache is cleared only
         * when neither provider has a fix. Without fine permission, the cached value is returned
         * unchanged.
         */
        public Location getLocation() {
            long lastUpdated = (bestLocation != null) ? bestLocation.getTime() : 0;

            // Example: a fix stamped 61 s ago gives an age of 61000 ms, above 60000, so a refresh
            // runs; a fix 59 s old is returned as is.
            if ((new Date().getTime() - lastUpdated) > locationExpiry) {
                if (checkPermission()) {
                    LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                    Location gpsLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    Location networkLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (gpsLocation == null && networkLocation == null) {
                        setLocation(null);
                    } else {
                        setLocation(gpsLocation);
                        if (networkLocation != null) setLocation(networkLocation);
                    }
                }
            }
            return bestLocation;
        }

        @Override
        public void onLocationChanged(Location loc) {
            // Each GPS update goes through the same newer-or-equal rule as the refresh.
            setLocation(loc);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        /**
         * Keeps the given location if there is none yet, if it is null,
         * or if it is not older than the current one.
         */
        public void setLocation(Location loc) {
            if (bestLocation == null) {
                bestLocation = loc;
                return;
            }

            if (loc == null) {
                bestLocation = loc;
                return;
            }

            // Example: with the current fix at 1000 ms, a new fix at 1500 ms gives -500 and
            // replaces it, while a new fix at 900 ms gives 100 and is dropped.
            if ((bestLocation.getTime() - loc.getTime()) <= 0) {
                bestLocation = loc;
            }
        }
    }

    /**************************************************************
     * Private function
     **************************************************************/
    private boolean checkPermission() {
        // Below API 23 permissions are granted at install, so no runtime check is made. From 23 up
        // only fine location counts; with coarse alone the module still starts the service, but no
        // updates are requested and getLocation never refreshes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private String formatLocation(Location location) {
        // The time written is the wall-clock time of writing, not the fix's own time, so a line
        // reads as time, latitude, longitude and accuracy in metres.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date resultdate = new Date(System.currentTimeMillis());
        return df.format(resultdate) + "," +
                location.getLatitude() + "," +
                location.getLongitude() + "," +
                location.getAccuracy();
    }

    private void writeToFile(String text) throws Exception {
        // Appends to gps.txt in the app's private files directory; FileWriter in append mode keeps
        // earlier lines, so the file grows with every record.
        String path = getFilesDir().getPath() + "/gps.txt";
        File gpslog = new File(path);
        if (!gpslog.exists()) gpslog.createNewFile();

        BufferedWriter bf = new BufferedWriter(new FileWriter(gpslog, true));
        try {
            bf.write(text);
            bf.newLine();
        } finally {
            try {
                // Closing flushes the buffered line; a failure to close is only logged, so any
                // exception from the write itself is the one that propagates.
                bf.close();
            } catch (Exception e1) {
                Log.e(TAG, e1.getMessage(), e1);
            }
        }
    }
}
