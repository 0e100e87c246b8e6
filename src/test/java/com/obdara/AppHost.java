/*
 * packages calls the host's protected getPackages through reflection, so tests can read the same
 * list React Native would. modules gives each returned package the supplied context and keys every
 * created module by its getName.
 */
package com.obdara;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Does React Native's part for tests: takes the app's packages from its ReactNativeHost. */
public final class AppHost {
    private AppHost() {
    }

    @SuppressWarnings("unchecked")
    public static List<ReactPackage> packages(ReactApplication app) throws Exception {
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        // setAccessible is needed because getPackages is protected on ReactNativeHost, and invoke
        // then runs MainApplication's anonymous override.
        getPackages.setAccessible(true);
        return (List<ReactPackage>) getPackages.invoke(app.getReactNativeHost());
    }

    /** The app's native modules by the name JavaScript calls them. */
    public static Map<String, NativeModule> modules(ReactApplication app, ReactApplicationContext context) throws Exception {
        Map<String, NativeModule> modules = new HashMap<>();
        for (ReactPackage reactPackage : packages(app)) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                // HashMap.put keeps the last module when two share a name, so a duplicate name
                // hides the earlier module without any error.
                modules.put(module.getName(), module);
            }
        }
        return modules;
    }
}
