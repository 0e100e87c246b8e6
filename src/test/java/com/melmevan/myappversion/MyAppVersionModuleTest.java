/*
 * Tests MyAppVersionModule, found by its JavaScript name in the app's packages. Its getVersion
 * promise must resolve with the version name, build version and application id, and must never be
 * rejected. Arguments.createMap is mocked only inside the try block, so any map the module creates
 * during getVersion is a JavaOnlyMap that the JVM can read back.
 */
package com.melmevan.myappversion;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.obdara.AppHost;
import com.obdara.BuildConfig;
import com.obdara.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyAppVersionModuleTest {

    @Test
    public void getVersionResolvesTheInstalledVersion() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        MyAppVersionModule module = (MyAppVersionModule) AppHost.modules(app, new ReactApplicationContext(app)).get("MyAppVersion");
        Promise promise = mock(Promise.class);

        // WritableNativeMap needs React Native's native library; JavaOnlyMap stands in for it.
        try (MockedStatic<Arguments> arguments = mockStatic(Arguments.class)) {
            arguments.when(Arguments::createMap).thenAnswer(invocation -> new JavaOnlyMap());
            module.getVersion(promise);
        }

        ArgumentCaptor<ReadableMap> result = ArgumentCaptor.forClass(ReadableMap.class);
        // The captor takes the argument of resolve so its three keys can be compared, and verify
        // fails unless resolve ran exactly once.
        verify(promise).resolve(result.capture());
        verify(promise, never()).reject(any(String.class), any(Throwable.class));
        assertEquals(BuildConfig.VERSION_NAME, result.getValue().getString("appVersion"));
        // The expected build version is a fixed literal here and is not read from BuildConfig.
        assertEquals("22090101", result.getValue().getString("buildVersion"));
        assertEquals(BuildConfig.APPLICATION_ID, result.getValue().getString("bundleIdentifier"));
    }
}
