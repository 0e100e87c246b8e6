/*
 * Serves as the Application that React Native and react-native-notifications query.
 * getReactNativeHost returns one host, created with the application, whose package list names the
 * two native packages. getPushNotification wraps each incoming push bundle in a
 * MyPushNotification.
 */
package com.obdara;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.custom.background.GPSRecordPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.melmevan.myappversion.MyAppVersionReactPackage;
import com.melmevan.notification.MyPushNotification;
import com.wix.reactnativenotifications.core.AppLaunchHelper;
import com.wix.reactnativenotifications.core.AppLifecycleFacade;
import com.wix.reactnativenotifications.core.JsIOHelper;
import com.wix.reactnativenotifications.core.notification.INotificationsApplication;
import com.wix.reactnativenotifications.core.notification.IPushNotification;

import java.util.Arrays;
import java.util.List;

/**
 * The app's start: hands its native packages to React Native and MyPushNotification to
 * react-native-notifications.
 */
public class MainApplication extends Application implements ReactApplication, INotificationsApplication {

    /**
     * The host is created once per Application instance and returned by every getReactNativeHost
     * call, so React Native reads the same package list each time it asks.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Developer support follows the build type and is on only when BuildConfig.DEBUG is
            // true.
            return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // This list decides which native modules JavaScript can reach, and a package left out
            // of it registers none of its modules.
            return Arrays.<ReactPackage>asList(
                    new MyAppVersionReactPackage(),
                    new GPSRecordPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public IPushNotification getPushNotification(Context context, Bundle bundle, AppLifecycleFacade facade, AppLaunchHelper defaultAppLaunchHelper) {
        // Each call, and so each received message, gets a new JsIOHelper and MyPushNotification,
        // with the library's default launch helper passed through unchanged.
        return new MyPushNotification(context, bundle, facade, defaultAppLaunchHelper, new JsIOHelper());
    }
}
