/*
 * Gives JavaScript, under the name MyAppVersion, the app's version name, version code and package
 * name, read from the package manager and delivered through a promise.
 */
package com.melmevan.myappversion;

import android.content.pm.PackageManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import javax.annotation.Nonnull;

public class MyAppVersionModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;

    public MyAppVersionModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void getVersion(Promise promise) {
        try {
            WritableMap params = Arguments.createMap();
            PackageManager pm = reactContext.getPackageManager();
            String pkg = reactContext.getPackageName();

            // Flag 0 asks for no extra package details; versionName is null when the manifest sets
            // none.
            params.putString("appVersion", pm.getPackageInfo(pkg, 0).versionName);
            // The integer versionCode is turned into a string by concatenation, so JavaScript gets
            // every field as a string.
            params.putString("buildVersion", "" + pm.getPackageInfo(pkg, 0).versionCode);
            params.putString("bundleIdentifier", pkg);

            promise.resolve(params);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The exception message is passed as the rejection code.
            promise.reject(e.getMessage(), e);
        }
    }

    @Nonnull
    @Override
    public String getName() {
        return "MyAppVersion";
    }
}
