// Stand-in for the BuildConfig that Gradle generates for react-native-notifications; the npm package lacks it.
package com.wix.reactnativenotifications;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
