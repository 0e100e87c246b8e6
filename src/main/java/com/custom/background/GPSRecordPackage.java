/*
 * Gives React Native the GPS-recording native module. Each createNativeModules call builds a new
 * GPSRecordModule bound to the given context, and createViewManagers adds no views, so the package
 * supplies one module and nothing else.
 */
package com.custom.background;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Registers GPSRecordModule with React Native. The package provides no native views.
 */
public class GPSRecordPackage implements ReactPackage {

    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new GPSRecordModule(reactContext));
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        // Arrays.asList with no arguments returns a fixed-size empty list, so a caller that tries
        // to add to it gets UnsupportedOperationException.
        return Arrays.asList();
    }
}
